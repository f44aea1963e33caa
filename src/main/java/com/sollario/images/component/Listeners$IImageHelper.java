package com.sollario.images.component;

/**
 * Marker interface with no members, so it adds no behaviour to implementers.
 */
public interface Listeners$IImageHelper {

}
