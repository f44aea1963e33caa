package com.instabug.library.view.annotation.recognition;

/**
 * getSide returns only TOP or BOTTOM, and equal halves give TOP.
 */
public enum Side {
	LEFT, TOP, RIGHT, BOTTOM
}
