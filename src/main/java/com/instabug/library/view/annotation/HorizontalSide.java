/*
 * Left or right side, the type of AnnotationRect's horizontal side markers.
 */
package com.instabug.library.view.annotation;

public enum  HorizontalSide {
    LEFT, RIGHT
}
