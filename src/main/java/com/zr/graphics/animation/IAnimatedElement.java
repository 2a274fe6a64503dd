package com.zr.graphics.animation;

/**
 * An element that moves with time, identified by an id.
 */
public interface IAnimatedElement {
	String getId();

	void setId(String id);

	/**
	 * Advances the element by the given number of milliseconds.
	 */
	void animate(int millis);
}
