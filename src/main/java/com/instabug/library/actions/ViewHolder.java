package com.instabug.library.actions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.instabug.library.R;

/**
 * Caches a row's label and icon so recycled rows skip findViewById.
 */
class ViewHolder {
    TextView label;
    ImageView icon;

    ViewHolder(View root) {
        label = (TextView) root.findViewById(R.id.instabug_label);
        icon = (ImageView) root.findViewById(R.id.instabug_icon);
    }
}
