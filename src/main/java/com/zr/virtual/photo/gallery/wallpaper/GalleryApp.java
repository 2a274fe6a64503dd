package com.zr.virtual.photo.gallery.wallpaper;

import android.app.Application;

public class GalleryApp extends Application {
	/**
	 * Set once the settings screen's interstitial was closed, cleared when the user leaves the
	 * settings screen by back.
	 */
	public boolean _dontShowInterstitial;
}
