package com.sollario.readersdk.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.readersdk.widgets.EllipsizingTextView;

/**
 * Caches the row's thumbnail, name, page and summary views.
 */
class V3_SearchAdapter$ViewHolder {
	ImageView iv;
	TextView tvName;
	TextView tvPage;
	EllipsizingTextView summary;
}
