package com.instabug.library.view.annotation.recognition;

/**
 * NONE means no template fit. LINE and ARROW both come from the arrow match.
 */
public enum ShapeType {
    ARROW,
    RECT,
    OVAL,
    LINE,
    NONE,
}
