/*
 * Fragment that hosts the WebEye activity through ActivityHostFragment, which asks
 * getActivityClass which activity to host.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class WebEyeFragment extends ActivityHostFragment {
    Object webeye;
    @Override
    protected Class<? extends Activity> getActivityClass() {
        webeye = WebEye.class;
        return WebEye.class;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only logs; super is not called and the result data is not passed on.
        Log.e("aa---------Weeye", "aa");
    }

}
