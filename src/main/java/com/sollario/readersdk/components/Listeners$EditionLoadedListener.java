package com.sollario.readersdk.components;

import com.sollario.readersdk.components.objects.EditionStub;

/**
 * Receives the edition once it has been loaded.
 */
public interface Listeners$EditionLoadedListener {
    /**
     * Single-method interface, so implementations can be lambdas where supported.
     */
    void editionLoaded(EditionStub editionStub);
}
