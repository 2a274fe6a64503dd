package com.zr.virtual.photo.gallery.wallpaper;

/**
 * A float passed by reference, for methods that return a second value.
 */
public class FloatClass {
	public float value;
}
