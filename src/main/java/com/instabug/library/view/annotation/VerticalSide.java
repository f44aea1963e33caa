/*
 * Top or bottom side, the type of AnnotationRect's vertical side markers.
 */
package com.instabug.library.view.annotation;

public enum VerticalSide {
    TOP, BOTTOM
}
