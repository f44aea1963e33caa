// Stands in for the SDK's state enum (what the SDK is doing between screens).
package com.instabug.library;

public enum InstabugState {
	ENABLED, RECORDING_VIDEO, TAKING_SCREENSHOT, IMPORTING_IMAGE_FROM_GALLERY_FOR_BUG
}
