package com.soldebex.pdf;

/**
 * The text selection mode specifies the way text is selected on the screen.
 */
public enum PDFViewCtrl$TextSelectionMode {

    /**
     * Structural text selection mode.
     */
    STRUCTURAL(0),
    /**
     * Rectangular text selection mode.
     */
    RECTANGULAR(1);

    private final int value;

    /**
     * STRUCTURAL is 0 and RECTANGULAR is 1. getValue returns this stored code, so reordering
     * constants leaves it unchanged.
     */
    PDFViewCtrl$TextSelectionMode(int value) {
        this.value = value;
    }

    /**
     * Returns the value of this text selection mode.
     *
     * @return the value of this text selection mode
     */
    public final int getValue() {
        return value;
    }
}
