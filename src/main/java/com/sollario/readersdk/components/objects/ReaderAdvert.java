package com.sollario.readersdk.components.objects;

import java.io.Serializable;

/**
 * An advert placed between the reader's pages; the images are urls or local paths (starting "/").
 */
public class ReaderAdvert implements Serializable {

	public int pageNumber;
	public String imageLandscape;
	public String imagePortrait;
	public String userClickUri;

}
