// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * A 3D vector with public float components. jPCT axes: x right, y down, z into the screen.
 */
public class SimpleVector {
	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SimpleVector(SimpleVector other) {
		this(other.x, other.y, other.z);
	}

	public void set(SimpleVector other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** this += other (in place). */
	public void add(SimpleVector other) {
		x += other.x;
		y += other.y;
		z += other.z;
	}

	/** this -= other (in place). */
	public void sub(SimpleVector other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
	}

	/** Returns a new vector this - other. */
	public SimpleVector calcSub(SimpleVector other) {
		return new SimpleVector(x - other.x, y - other.y, z - other.z);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** Returns a new unit vector; a zero vector gives a zero copy. */
	public SimpleVector normalize() {
		float len = length();
		if (len == 0f) {
			return new SimpleVector(this);
		}
		return new SimpleVector(x / len, y / len, z / len);
	}

	/** this *= factor (in place). */
	public void scalarMul(float factor) {
		x *= factor;
		y *= factor;
		z *= factor;
	}

	public float calcDot(SimpleVector other) {
		return x * other.x + y * other.y + z * other.z;
	}

	/** Returns a new vector this x other. */
	public SimpleVector calcCross(SimpleVector o) {
		return new SimpleVector(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
	}

	/**
	 * Transforms this vector in place as a row vector by the 3x3 rotation part of the matrix:
	 * this = this * m.
	 */
	public void rotate(Matrix m) {
		float[] a = m.values;
		float nx = x * a[0] + y * a[4] + z * a[8];
		float ny = x * a[1] + y * a[5] + z * a[9];
		float nz = x * a[2] + y * a[6] + z * a[10];
		x = nx;
		y = ny;
		z = nz;
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + z + ")";
	}
}
