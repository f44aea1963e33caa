package com.sollario.readersdk.components;

import com.sollario.readersdk.components.objects.ReaderAdvert;

/**
 * Extendable interface
 */
public interface Listeners$ReaderAdvertInterface {
    /* Generic abstraction for use with adverts */
    public ReaderAdvert[] getAdverts();
}
