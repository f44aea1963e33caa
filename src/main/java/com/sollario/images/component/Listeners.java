/*
 * Groups image callback interfaces: one empty, one reporting completion with an image path, or
 * failure with a string.
 */
package com.sollario.images.component;

public interface Listeners {

    public interface IImageHelper {

    }

    public interface Listener_ImageLoader {

    	void complete(String imagePath);
    	void failed(String exception);

    }
}
