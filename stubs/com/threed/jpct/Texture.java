// Stand-in for the jPCT-AE renderer, written for this project (no GL, nothing is drawn).
package com.threed.jpct;

import android.graphics.Bitmap;

/**
 * Remembers a texture's size and a copy of its pixels (read from the bitmap in the constructor;
 * the bitmap itself is not kept, callers recycle it) and its flags.
 */
public class Texture {
	private static volatile boolean mipmapDefault = true;

	private final int width;
	private final int height;
	private int[] pixels;
	private final boolean useAlpha;
	private volatile boolean filtering = true;
	private volatile boolean keepPixels = true;
	private final boolean mipmap;

	/** A null bitmap gives a 16x16 texture. */
	public Texture(Bitmap bitmap) {
		this(bitmap, false);
	}

	/** A null bitmap gives a 16x16 texture. */
	public Texture(Bitmap bitmap, boolean useAlpha) {
		this(bitmap == null ? 16 : bitmap.getWidth(), bitmap == null ? 16 : bitmap.getHeight(), useAlpha);
		if (bitmap != null) {
			pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		}
	}

	/** A plain placeholder of the given size. */
	public Texture(int width, int height) {
		this(width, height, false);
	}

	private Texture(int width, int height, boolean useAlpha) {
		this.width = width;
		this.height = height;
		this.useAlpha = useAlpha;
		this.mipmap = mipmapDefault;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The colour (ARGB) at (x, y); 0 for a texture made without a bitmap. */
	public int getPixel(int x, int y) {
		return pixels == null ? 0 : pixels[y * width + x];
	}

	public void setFiltering(boolean on) {
		filtering = on;
	}

	public void keepPixelData(boolean keep) {
		keepPixels = keep;
	}

	/** Default for textures created afterwards. */
	public static void defaultToMipmapping(boolean on) {
		mipmapDefault = on;
	}
}
