// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * 4x4 float matrix, row-major (values[row * 4 + col]). Vectors are ROW vectors multiplied from
 * the left: v' = v * M, so row i holds the image of basis vector i.
 * <p>
 * rotateX/Y/Z(a) compose in place as M = M * R(a): the new rotation is applied after the
 * existing transform. For a positive angle R(a) turns vectors y toward z (rotateX), z toward x
 * (rotateY) and x toward y (rotateZ).
 */
public class Matrix {
	final float[] values = new float[16];

	/** Identity matrix. */
	public Matrix() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			values[i] = (i % 5 == 0) ? 1f : 0f;
		}
	}

	public void rotateX(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		// rows: (1,0,0) (0,c,s) (0,-s,c)
		mulRotation(1, 0, 0, 0, c, s, 0, -s, c);
	}

	public void rotateY(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		// rows: (c,0,-s) (0,1,0) (s,0,c)
		mulRotation(c, 0, -s, 0, 1, 0, s, 0, c);
	}

	public void rotateZ(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		// rows: (c,s,0) (-s,c,0) (0,0,1)
		mulRotation(c, s, 0, -s, c, 0, 0, 0, 1);
	}

	/** values = values * R, R given row by row as a 3x3 block (rest of R is identity). */
	private void mulRotation(float r00, float r01, float r02, float r10, float r11, float r12,
			float r20, float r21, float r22) {
		for (int row = 0; row < 4; row++) {
			int o = row * 4;
			float a = values[o];
			float b = values[o + 1];
			float c = values[o + 2];
			values[o] = a * r00 + b * r10 + c * r20;
			values[o + 1] = a * r01 + b * r11 + c * r21;
			values[o + 2] = a * r02 + b * r12 + c * r22;
		}
	}

	float get(int row, int col) {
		return values[row * 4 + col];
	}

	void set(int row, int col, float value) {
		values[row * 4 + col] = value;
	}
}
