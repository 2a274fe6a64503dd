package com.zr.virtual.photo.gallery.wallpaper;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.World;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Plays the system's part for the wallpaper under Robolectric: the device's OpenGL ES version, the
 * media provider, binding the service, the engine's surface and visibility, and the clock.
 */
class WallpaperHost {
	static final int WIDTH = 480, HEIGHT = 800;
	final VirtualGallerySvc service;
	final VirtualGallerySvc.VirtualGalleryEngine engine;
	/** Clock time of one frame, ms. */
	int step = 20;

	static void declareGlEs20(boolean supported) {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = supported ? 0x20000 : 0x10000;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		Shadows.shadowOf(am).setDeviceConfigurationInfo(info);
	}

	/** The media provider over the folders, with the storage permission granted. */
	static MediaStoreProvider registerMedia(File... folders) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		for (File folder : folders)
			provider.addFolder(folder);
		return provider;
	}

	/** Binds the service, creates its engine, gives it a surface and shows it. */
	WallpaperHost() {
		service = Robolectric.setupService(VirtualGallerySvc.class);
		engine = (VirtualGallerySvc.VirtualGalleryEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGB_565, WIDTH, HEIGHT);
		setVisible(true);
	}

	void setVisible(boolean visible) {
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) {
		return (T) ReflectionHelpers.getField(engine, name);
	}

	World world() {
		return field("_world");
	}

	PictureContainer[] pictures() {
		return field("_pictureContainers");
	}

	int framesDrawn() {
		FrameBuffer frameBuffer = field("_frameBuffer");
		return frameBuffer == null ? 0 : frameBuffer.getDisplayedFrames();
	}

	/** Waits in real time, at most 10 s, for another thread of the wallpaper. */
	static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(2);
		}
		return true;
	}

	boolean initializing() {
		return field("_initializing");
	}

	/** Advances the clock by one frame and, while visible, waits for the frame to be drawn. */
	void frame() throws Exception {
		await(() -> !initializing());
		int drawn = framesDrawn();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
		if (engine.isVisible())
			await(() -> framesDrawn() > drawn || initializing());
	}

	/** Runs frames until the condition holds, for at most maxMillis of clock time. */
	boolean runUntil(Callable<Boolean> condition, long maxMillis) throws Exception {
		long end = SystemClock.uptimeMillis() + maxMillis;
		while (!condition.call()) {
			if (SystemClock.uptimeMillis() > end)
				return false;
			frame();
		}
		return true;
	}

	/** Runs until every picture slot shows an opaque picture in the world. */
	boolean runUntilPicturesShown() throws Exception {
		return runUntil(() -> {
			if (pictures() == null)
				return false;
			for (PictureContainer cont : pictures()) {
				Object3D picture = cont.getPictureGraphics();
				if (cont.mode != PictureContainer.MODE_NONE || picture == null || !world().containsObject(picture)
						|| picture.getTransparency() != -1)
					return false;
			}
			return true;
		}, 30000);
	}

	/** A tap reaches the engine only while its window takes touches. */
	void tap(float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0)
			engine.onTouchEvent(event);
		event.recycle();
	}

	void stop() {
		engine.onDestroy();
	}
}
