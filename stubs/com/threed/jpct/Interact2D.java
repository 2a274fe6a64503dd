// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

/**
 * Screen/world conversions. FOV value f is the width of the view plane at distance 1
 * (tan(horizontal half angle) = f / 2); both screen axes use the same scale, y points down.
 */
public class Interact2D {
	private Interact2D() {
	}

	/**
	 * World-space direction (not normalized) from the camera through pixel (x, y):
	 * zAxis + xAxis * nx + yAxis * ny with nx = (x - w/2) / (w/2) * f/2 and
	 * ny = (y - h/2) / (w/2) * f/2.
	 */
	public static SimpleVector reproject2D3DWS(Camera cam, FrameBuffer fb, int x, int y) {
		float halfW = fb.getWidth() / 2f;
		float halfH = fb.getHeight() / 2f;
		float halfF = cam.getFOV() / 2f;
		float nx = (x - halfW) / halfW * halfF;
		float ny = (y - halfH) / halfW * halfF;
		SimpleVector xa = cam.getXAxis();
		SimpleVector ya = cam.getYAxis();
		SimpleVector dir = cam.getZAxis();
		dir.x += xa.x * nx + ya.x * ny;
		dir.y += xa.y * nx + ya.y * ny;
		dir.z += xa.z * nx + ya.z * ny;
		return dir;
	}

	/**
	 * Pixel (x, y) where the world point appears, z = its depth along the view direction; null
	 * if the point is not in front of the camera.
	 */
	public static SimpleVector project3D2D(Camera cam, FrameBuffer fb, SimpleVector worldPoint) {
		SimpleVector d = worldPoint.calcSub(cam.getPosition());
		float depth = d.calcDot(cam.getZAxis());
		if (depth <= 1e-6f) {
			return null;
		}
		float halfW = fb.getWidth() / 2f;
		float halfH = fb.getHeight() / 2f;
		float halfF = cam.getFOV() / 2f;
		float nx = d.calcDot(cam.getXAxis()) / depth;
		float ny = d.calcDot(cam.getYAxis()) / depth;
		return new SimpleVector(halfW + nx / halfF * halfW, halfH + ny / halfF * halfW, depth);
	}
}
