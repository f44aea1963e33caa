/*
 * Empty class with no fields or methods.
 */
package com.instabug.library.view.annotation.recognition;

public class Shape {
}
