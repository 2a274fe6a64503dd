// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * A light of a world, with a position and an rgb intensity.
 */
public class Light {
	private final SimpleVector position = new SimpleVector();
	private final SimpleVector intensity = new SimpleVector(255, 255, 255);

	public Light(World world) {
	}

	/** Copies the values. */
	public synchronized void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public synchronized void setIntensity(float r, float g, float b) {
		intensity.set(r, g, b);
	}

	/** New vector (r, g, b). */
	public synchronized SimpleVector getIntensity() {
		return new SimpleVector(intensity);
	}
}
