package com.zr.graphics;

/**
 * A sprite drawn over the scene at a screen position, in pixels.
 */
public class OverlaySprite {
	private int _x;
	private int _y;

	public void setPos(int x, int y) {
		_x = x;
		_y = y;
	}
}
