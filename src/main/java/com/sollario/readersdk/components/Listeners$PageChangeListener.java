package com.sollario.readersdk.components;

import com.sollario.readersdk.components.objects.ReaderAdvert;

public interface Listeners$PageChangeListener {
	/**
	 * Reports the new page position with a ReaderAdvert alongside.
	 */
	void pageChangedTo(int pagePosition, ReaderAdvert advert);
}
