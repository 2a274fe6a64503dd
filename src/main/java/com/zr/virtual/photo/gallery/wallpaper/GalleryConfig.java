package com.zr.virtual.photo.gallery.wallpaper;

import java.util.ArrayList;

/**
 * The wallpaper's current settings, filled from the preferences by loadSharedPreferences.
 */
public class GalleryConfig {
	/**
	 * Width of the wall that the pictures share, in world units.
	 */
	private static final float WALL_WIDTH = 110.0f;
	/**
	 * Space left between the frames of two neighbouring pictures.
	 */
	private static final float PICTURE_GAP = 4.0f;

	public boolean allFolders = true;
	public ArrayList<String> selectedFolders = new ArrayList<String>();
	/**
	 * Milliseconds between automatic changes, 0 for never.
	 */
	public int autochangeTime;
	public int baseTextureSize;
	/**
	 * 0 to 4 picks one of Globals.FRAME_TEXTURES, 5 a random one for each picture.
	 */
	public int frameType;
	public boolean addWhiteBorder;
	public float spotExponent;
	public float spotIntensity;
	public int ambientLighting;
	public boolean addFountain;
	public int[] spotLightsColors = new int[8];
	/**
	 * Width of a frame's rim around its picture, in world units.
	 */
	public float frameWidth = 1.5f;
	/**
	 * Particles per fountain jet.
	 */
	public int particleCount = 40;

	private int _picturesPerWall = 2;

	public int getPicturesPerWall() {
		return _picturesPerWall;
	}

	public void setPicturesPerWall(int value) {
		_picturesPerWall = value;
	}

	/**
	 * The widest a picture may be so that the pictures of a wall, each with its frame on both
	 * sides and a gap between neighbours, fit side by side on the wall.
	 */
	public float getMaxImageWidth() {
		return WALL_WIDTH / _picturesPerWall - 2 * frameWidth - PICTURE_GAP;
	}
}
