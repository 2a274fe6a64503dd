// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * A light with a position and an rgb intensity. It registers itself in the world given to the
 * constructor.
 */
public class Light {
	private final SimpleVector position = new SimpleVector();
	private final SimpleVector intensity = new SimpleVector(255, 255, 255);

	public Light(World world) {
		world.addLight(this);
	}

	/** Copies the values. */
	public synchronized void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	/** New copy of the position. */
	public synchronized SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	public synchronized void setIntensity(float r, float g, float b) {
		intensity.set(r, g, b);
	}

	/** New vector (r, g, b). */
	public synchronized SimpleVector getIntensity() {
		return new SimpleVector(intensity);
	}
}
