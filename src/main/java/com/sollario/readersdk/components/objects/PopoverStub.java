package com.sollario.readersdk.components.objects;

/**
 * One entry of an edition's popover list: the item's feed url and the page it belongs to.
 */
public class PopoverStub {

	public String url;
	public int parentPageNumber;

}
