// Stands in for the SDK's setting of the corner the video-recording button starts in.
package com.instabug.library.invocation.util;

public enum VideoRecordingButtonCorner {
	TOP_RIGHT, TOP_LEFT, BOTTOM_LEFT, BOTTOM_RIGHT
}
