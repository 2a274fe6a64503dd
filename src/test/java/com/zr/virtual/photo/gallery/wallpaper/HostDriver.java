/*
 * Two entry points that run the app under Robolectric and print what they find for a person to
 * read, with no assertions. wallpaper declares OpenGL ES 2.0 and serves the folder named by the
 * pictures system property, defaulting to the working directory. It drives the engine through
 * WallpaperHost until every picture shows, then for 10 s more, and prints each picture's wall,
 * texture, size and position along with world and camera figures. settings opens the settings
 * screen, pauses it so it saves, and prints the stored preferences.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start, as the system does it (see README): run by name, not among the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostDriver {

	/** The wallpaper over the pictures in -Dpictures, for 10 s of clock time. */
	@Test
	public void wallpaper() throws Exception {
		WallpaperHost.declareGlEs20(true);
		WallpaperHost.registerMedia(new File(System.getProperty("pictures", ".")));
		WallpaperHost host = new WallpaperHost();
		host.runUntilPicturesShown();
		// A condition that never holds makes runUntil draw frames for the whole 10000 ms of clock
		// time.
		host.runUntil(() -> false, 10000);
		for (PictureContainer cont : host.pictures()) {
			Object3D picture = cont.getPictureGraphics();
			float[] box = picture.getBoundingBox();
			SimpleVector at = picture.getTranslation();
			// Taking the larger of the x and z extents gives the width along the wall whichever
			// way the wall faces; the y extent is the height.
			System.out.printf("wall %d  %-12s %5.1f x %4.1f at (%.1f, %.1f, %.1f)%n", cont.getAssignedWall(),
					picture.getTextureName(), Math.max(box[1] - box[0], box[5] - box[4]), box[3] - box[2],
					at.x, at.y, at.z);
		}
		System.out.println("objects in the world: " + host.world().getSize());
		System.out.println("camera at " + host.world().getCamera().getPosition());
		System.out.println("frames drawn: " + host.framesDrawn());
		host.stop();
	}

	/** The settings screen, opened and paused. */
	@Test
	public void settings() {
		ActivityController<GallerySettingsActivity> controller = Robolectric
				.buildActivity(GallerySettingsActivity.class).setup();
		// Pausing is what makes the settings screen write its controls to the preferences.
		controller.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
		// Copying into a TreeMap sorts the keys, so the printout comes in the same order on every
		// run.
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs.getAll()).entrySet())
			System.out.println(entry.getKey() + " = " + entry.getValue());
	}
}
