package com.sollario.utilities;

public class Consts {

	/** Turns on the debug logging of the image and download helpers. */
	public static boolean isDebug = false;

}
