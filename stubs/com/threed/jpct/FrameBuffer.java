// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * Keeps the output size and counts displayed frames; no pixels exist.
 */
public class FrameBuffer {
	private final int width;
	private final int height;
	private int displayedFrames;

	public FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** No-op. */
	public void clear() {
	}

	/** Counts one displayed frame. */
	public synchronized void display() {
		displayedFrames++;
	}

	public synchronized int getDisplayedFrames() {
		return displayedFrames;
	}

	/** No-op. */
	public void dispose() {
	}
}
