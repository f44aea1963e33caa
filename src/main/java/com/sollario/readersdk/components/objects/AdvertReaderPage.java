package com.sollario.readersdk.components.objects;

/**
 * A reader page that shows an advert instead of a PDF page.
 */
public class AdvertReaderPage extends ReaderPage {

	public ReaderAdvert readerAdvert;

}
