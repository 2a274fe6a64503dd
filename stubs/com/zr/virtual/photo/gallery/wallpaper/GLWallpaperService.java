/*
 * Stand-in for the open GLWallpaperService live-wallpaper library, which no registry serves. It
 * drives no device GL surface and makes no EGL context: one render thread per engine calls the
 * Renderer as a GL thread would, with null GL10 and EGLConfig arguments.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	public class GLEngine extends Engine {
		public static final int RENDERMODE_WHEN_DIRTY = 0;
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private final Object _lock = new Object();
		private Renderer _renderer;
		private Thread _thread;
		private int[] _eglConfig;
		private int _renderMode = RENDERMODE_CONTINUOUSLY;
		private boolean _hasSurface, _surfaceCreated, _sizeChanged, _renderRequested, _done;
		private int _width, _height;

		/**
		 * Keeps the requested red, green, blue, alpha, depth and stencil sizes.
		 */
		public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
			_eglConfig = new int[] { red, green, blue, alpha, depth, stencil };
		}

		/**
		 * Starts the render thread; call once.
		 */
		public void setRenderer(Renderer renderer) {
			if (_thread != null)
				throw new IllegalStateException("setRenderer has already been called");
			_renderer = renderer;
			_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					renderLoop();
				}
			}, "GLThread");
			_thread.start();
		}

		/**
		 * RENDERMODE_WHEN_DIRTY renders once per requestRender or surface change,
		 * RENDERMODE_CONTINUOUSLY renders again and again.
		 */
		public void setRenderMode(int renderMode) {
			synchronized (_lock) {
				_renderMode = renderMode;
				_lock.notifyAll();
			}
		}

		public void requestRender() {
			synchronized (_lock) {
				_renderRequested = true;
				_lock.notifyAll();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			synchronized (_lock) {
				_hasSurface = true;
				_surfaceCreated = true;
				_lock.notifyAll();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			synchronized (_lock) {
				_width = width;
				_height = height;
				_sizeChanged = true;
				_lock.notifyAll();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			synchronized (_lock) {
				_hasSurface = false;
				_lock.notifyAll();
			}
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			synchronized (_lock) {
				_done = true;
				_lock.notifyAll();
			}
			if (_thread != null && _thread != Thread.currentThread()) {
				try {
					_thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			super.onDestroy();
		}

		private void renderLoop() {
			while (true) {
				boolean created, changed, continuous;
				int width, height;
				synchronized (_lock) {
					// as a GL thread, it draws only once the surface has a size
					while (!_done && !(_hasSurface && _width > 0 && (_surfaceCreated || _sizeChanged || _renderRequested
							|| _renderMode == RENDERMODE_CONTINUOUSLY))) {
						try {
							_lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (_done)
						return;
					created = _surfaceCreated;
					changed = _sizeChanged;
					width = _width;
					height = _height;
					continuous = _renderMode == RENDERMODE_CONTINUOUSLY;
					_surfaceCreated = false;
					_sizeChanged = false;
					_renderRequested = false;
				}
				if (created)
					_renderer.onSurfaceCreated(null, null);
				if (changed)
					_renderer.onSurfaceChanged(null, width, height);
				_renderer.onDrawFrame(null);
				if (continuous) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}
}
