/*
 * Base for fragments that run an activity through the fragment's LocalActivityManager and show
 * that activity's window as the fragment's view. A subclass only names the activity class;
 * onCreateView starts it under one fixed tag, and getHostedActivity looks it up by that tag.
 */
package com.obvito.WebEye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
    private static final String ACTIVITY_TAG = "hosted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Intent intent = new Intent(getActivity(), getActivityClass());
        // The host's extras (e.g. NOTI and the event of a notification) reach the hosted activity.
        intent.putExtras(getActivity().getIntent());
        final Window window = getLocalActivityManager().startActivity(
                ACTIVITY_TAG, intent);
        final View wrapper;

        // Without a window the fragment returns a null view.
        if (window != null) {
            wrapper = window.getDecorView();
        } else {
            wrapper = null;
        }

        if (wrapper != null) {
            final ViewParent parent = wrapper.getParent();

            // A view can have only one parent, so the decor view is detached from any earlier
            // container before the fragment's container adds it.
            if (parent != null) {
                ((ViewGroup) parent).removeView(wrapper);
            }

            wrapper.setVisibility(View.VISIBLE);
            wrapper.setFocusableInTouchMode(true);

            // The wrapper takes focus only when none of its children want it, so the hosted
            // activity's widgets receive input first.
            if (wrapper instanceof ViewGroup) {
                ((ViewGroup) wrapper)
                        .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return wrapper;
    }

    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }

    protected abstract Class<? extends Activity> getActivityClass();
}
