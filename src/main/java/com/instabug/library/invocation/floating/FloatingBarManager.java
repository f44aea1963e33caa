/*
 * Shows a full-width bar with a capture button at the bottom of the current activity's window and
 * removes it again on hide or on click. A click first detaches the bar and then calls the listener
 * with an empty Uri array. The visible flag and the view field are shared by addBar and removeBar,
 * so a repeated show replaces the bar instead of stacking a second one. show does nothing when no
 * current activity is tracked.
 */
package com.instabug.library.invocation.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.invocation.a_2;
import com.instabug.library.tracking.InstabugInternalTrackingDelegate;

public class FloatingBarManager implements FloatingDisplay {

    a_2 listener;
    private View view;
    /**
     * Set to true once the bar is added, and back to false only when removeBar actually detaches
     * it.
     */
    private boolean visible = false;

    public FloatingBarManager(a_2 listener) {
        this.listener = listener;
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimension, so the height then falls
     * back to 0.
     */
    private int getNavigationBarHeight(Resources currentResources) {
        int id = currentResources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return currentResources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private void showOn(Activity activity) {
        addBar(activity);
    }


    private void addBar(Activity activity) {
        if (visible) {
            removeBar();
        }
        // Inflated with a null root, so the bar's placement comes entirely from the params passed
        // to addContentView below.
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.instabug_floating_bar, null);

        ImageButton btn = (ImageButton) view.findViewById(R.id.instabug_btn_floating_bar);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBar();
                listener.a(new Uri[0]);
            }
        });

        Drawable drawable = com.instabug.library.util.c.a(
                ContextCompat.getDrawable(Instabug.getApplicationContext(), R.drawable.instabug_bg_white_oval)
        );
        btn.setBackgroundDrawable(drawable);
        btn.setImageResource(R.drawable.instabug_ic_capture_screenshot);

        // Full width, as tall as its content, and pinned to the bottom of the content frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        );


        Resources currentResources = activity.getResources();
        if (Build.VERSION.SDK_INT >= 21) {
            if (hasNavigationBar(currentResources)) {
                // The margin is added only when the window has no navigationBarBackground view of
                // its own; for example, a 126 px navigation bar raises bottomMargin from 0 to 126.
                if (activity.findViewById(android.R.id.navigationBarBackground) == null) {
                    params.bottomMargin += getNavigationBarHeight(currentResources);
                }
            }
        }


        activity.getWindow().addContentView(view, params);
        visible = true;
    }


    /**
     * Reads the platform's config_showNavigationBar flag; it gives false when the resource cannot
     * be found.
     */
    private boolean hasNavigationBar(Resources currentResources) {
        int id = currentResources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && currentResources.getBoolean(id);
    }

    final void removeBar() {
        // Does nothing unless the bar is marked visible and attached to a ViewGroup, so calling it
        // before show or twice in a row is harmless.
        if (visible && view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            visible = false;
        }
    }


    @Override
    public void show() {
        Activity currentActivity = InstabugInternalTrackingDelegate.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            showOn(currentActivity);
        }
    }

    @Override
    public void hide() {
        removeBar();
    }
}
