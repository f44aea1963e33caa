package com.sollario.readersdk.components.objects;

/**
 * A named section of an edition, starting at pageNumber.
 */
public class InfinityReaderSection {

	public String sectionName;
	public int pageNumber;

}
