package com.sollario.images.component;

/**
 * Callback for one image load; failure is reported as text, not as a Throwable.
 */
public interface Listeners$Listener_ImageLoader {

	void complete(String imagePath);
	void failed(String exception);

}
