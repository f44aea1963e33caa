package com.sollario.readersdk.components;

import java.util.ArrayList;

public interface Listeners$GetPageLinksListener {
    /**
     * Links arrive in a raw ArrayList. Its element type is undeclared.
     */
    void gotLinkObjects(ArrayList links);

}
