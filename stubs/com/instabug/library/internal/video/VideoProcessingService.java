// Stands in for the SDK's video processing service: only its action names are used here.
package com.instabug.library.internal.video;

public class VideoProcessingService {
	public enum Action {
		STOP
	}
}
