/*
 * Fills four text views from the intent extras adminid, adminname, adminphone and
 * restricted_access, and closes on the close button. It makes no server request of its own, so it
 * shows only what the starting screen put in the intent.
 */
package com.obvito.WebEye.kpsmodule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvito.WebEye.R;

/**
 * Shows the administrator registered for the logged-in KPS user, as ActSettings passes it
 * (adminid, adminname, adminphone, restricted_access).
 */
public class KpsAdminInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kps_admin_info);

        ((TextView) findViewById(R.id.txtKpsAdminId)).setText(getIntent().getStringExtra("adminid"));
        ((TextView) findViewById(R.id.txtKpsAdminName)).setText(getIntent().getStringExtra("adminname"));
        ((TextView) findViewById(R.id.txtKpsAdminPhone)).setText(getIntent().getStringExtra("adminphone"));
        ((TextView) findViewById(R.id.txtKpsAdminAccess)).setText(getIntent().getStringExtra("restricted_access"));
        ((Button) findViewById(R.id.btnKpsAdminClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the screen that started this one; no result is sent back.
                finish();
            }
        });
    }
}
