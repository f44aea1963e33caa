package com.sollario.readersdk.components;

import com.sollario.readersdk.components.objects.Popover;

public interface Listeners$PopoverLoadedListener {
    /**
     * Delivers the loaded popover with its section position.
     */
    void loaded(Popover popover, int sectionPosition);
}
