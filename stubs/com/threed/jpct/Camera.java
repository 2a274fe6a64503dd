// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * Camera with a world position and a back matrix. The back matrix maps world directions into
 * camera space (row vectors: c = w * back), so column k of it is the world direction of camera
 * axis k (x right, y down, z = view direction). A fresh camera sits at the origin looking along
 * +z with y down.
 * <p>
 * rotateX/Y(a) turn the camera about its own axis, in the same sense Matrix.rotateX/Y turn
 * vectors: rotateY(a &gt; 0) turns the view from z toward +x (right), rotateX(a &gt; 0) turns it
 * toward -y (up, as y points down).
 */
public class Camera {
	private Matrix back = new Matrix();
	private final SimpleVector position = new SimpleVector();
	private float fov = 1.25f;
	private float fovLower = 0.01f;
	private float fovUpper = 100f;

	public Camera() {
	}

	/** Keeps the given matrix object itself (no copy). */
	public synchronized void setBack(Matrix m) {
		back = m;
	}

	public synchronized void rotateX(float angle) {
		back.rotateX(-angle);
	}

	public synchronized void rotateY(float angle) {
		back.rotateY(-angle);
	}

	private synchronized SimpleVector axis(int col) {
		return new SimpleVector(back.get(0, col), back.get(1, col), back.get(2, col));
	}

	/** New vector: world direction of the camera's x axis (screen right). */
	public SimpleVector getXAxis() {
		return axis(0);
	}

	/** New vector: world direction of the camera's y axis (screen down). */
	public SimpleVector getYAxis() {
		return axis(1);
	}

	/** New vector: world direction the camera looks along. */
	public SimpleVector getZAxis() {
		return axis(2);
	}

	/** position += direction * speed. */
	public synchronized void moveCamera(SimpleVector direction, float speed) {
		position.x += direction.x * speed;
		position.y += direction.y * speed;
		position.z += direction.z * speed;
	}

	public synchronized void setPosition(SimpleVector pos) {
		position.set(pos);
	}

	public synchronized void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	/** Returns a new copy of the position. */
	public synchronized SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	/** Fills and returns {@code into}. */
	public synchronized SimpleVector getPosition(SimpleVector into) {
		into.set(position);
		return into;
	}

	/**
	 * Turns the camera so its z axis points at target, with its y axis as close to world +y
	 * (down) as possible. Writes into the existing back matrix object. Does nothing if target
	 * equals the position.
	 */
	public synchronized void lookAt(SimpleVector target) {
		SimpleVector z = target.calcSub(position).normalize();
		if (z.length() == 0f) {
			return;
		}
		SimpleVector down = new SimpleVector(0, 1, 0);
		SimpleVector x = down.calcCross(z);
		if (x.length() < 1e-6f) {
			// looking straight up or down: keep the current x axis direction if usable
			x = axis(0);
			x = x.calcSub(scaled(z, x.calcDot(z)));
			if (x.length() < 1e-6f) {
				x = new SimpleVector(1, 0, 0);
			}
		}
		x = x.normalize();
		SimpleVector y = z.calcCross(x).normalize();
		float[][] cols = { { x.x, x.y, x.z }, { y.x, y.y, y.z }, { z.x, z.y, z.z } };
		back.setIdentity();
		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 3; row++) {
				back.set(row, col, cols[col][row]);
			}
		}
	}

	private static SimpleVector scaled(SimpleVector v, float f) {
		return new SimpleVector(v.x * f, v.y * f, v.z * f);
	}

	public synchronized void setFOVLimits(float lower, float upper) {
		fovLower = lower;
		fovUpper = upper;
	}

	/**
	 * FOV value f is the width of the view plane at distance 1: tan(horizontal half angle) = f/2.
	 * Clamped into the FOV limits.
	 */
	public synchronized void setFOV(float value) {
		fov = Math.max(fovLower, Math.min(fovUpper, value));
	}

	public synchronized float getFOV() {
		return fov;
	}
}
