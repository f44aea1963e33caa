package com.sollario.readersdk.components;

import java.util.ArrayList;

public interface Listeners$EditionParserListener {
	/**
	 * The parsed list comes with a scroll position. Failure carries no cause.
	 */
	void editionParsed(ArrayList edtions, int scrollPosition);
	void editionParseFailed();
}
