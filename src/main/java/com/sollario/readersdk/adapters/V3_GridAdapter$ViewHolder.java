package com.sollario.readersdk.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the grid item's caption and icon views for reuse.
 */
class V3_GridAdapter$ViewHolder {
	TextView text;
 	ImageView icon;
}
