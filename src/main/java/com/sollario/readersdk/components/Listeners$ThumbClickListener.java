package com.sollario.readersdk.components;

public interface Listeners$ThumbClickListener {
	/**
	 * Receives pageNum and pageNumThumb as separate values.
	 */
	void pageClicked(int pageNum, int pageNumThumb);
}
