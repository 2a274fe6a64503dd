/*
 * A plain record of a texture name with the image's original width and height.
 */
package com.zr.virtual.photo.gallery.wallpaper;

public class PictureTextureInfo {
	public String _textureName;
	public int _origWidth;
	public int _origHeight;
}
