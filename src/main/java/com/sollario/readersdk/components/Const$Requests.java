package com.sollario.readersdk.components;

public class Const$Requests {
    /**
     * Differs from the result codes in Const$ReaderRelated.
     */
    public static final int REQUEST_INTERNAL_URI = 785;
    final Const outer;

    public Const$Requests(Const outer) {
        this.outer = outer;
    }
}
