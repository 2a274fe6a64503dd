package com.zr.virtual.photo.gallery.wallpaper;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.File;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VirtualGallerySvc extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new VirtualGalleryEngine();
	}

	public class VirtualGalleryEngine extends GLEngine implements Renderer,
			SharedPreferences.OnSharedPreferenceChangeListener {

		// picture container modes:
		// 0 - passive, 1 - fade-in, 2 - fade-out, 3 - waiting for fade-out,
		// 4 - loaded, waiting to be added to the world

		// picture's container object, used as part of picture model
		private PictureContainer[] _pictureContainers;

		// camera guide object
		private LinearCameraGuide _cameraGuide;

		// how much time elapsed from last auto change to next, using to count
		// time, when we can to changes
		private int _elapsedTimeCounter;

		/* objects to work with OpenGL and another... */
		private TimeDependCamera _camera;
		private World _world;
		private GLSLShader _spotLightShader, _gouraudShader, _phongShader;
		private FrameBuffer _frameBuffer;
		private Object3D[] _wallObjects;
		private SpotLight[] _spotLights;
		private ExecutorService _loaderExecutor; // executor for texture loading
		private GalleryConfig _galleryConfig; // current config
		// object, holds current settings,
		// chosen folders, etc
		private Random _randGen; // pseudo-random generator
		// init params
		private volatile boolean _initializing;
		private boolean _changingSurface;
		private int _surfaceW, _surfaceH;
		private boolean _isDirty;
		// containers waiting for the loading thread
		private ConcurrentLinkedQueue<PictureContainer> _loadQueue;
		private ReentrantLock _renderLocker; // lock for blocking extra render
		private long _lastFrameTime;
		private boolean _gl20Failed;
		// worker thread for initialization
		private Thread _reinitThread;
		// fountain
		private Particle[] _particles, _particles2;
		/**
		 * Speeds are in units per ms. The horizontal speed is 0.003 to 0.005 in a random
		 * direction. The vertical speed is -0.04 to -0.045, which is upward because y points down.
		 */
		private float MIN_LINEAR_SPEED = 0.003f, LINEAR_SPEED_VAR = 0.002f, VSPEED_VAR = -0.005f, MIN_VSPEED = -0.04f;
		private float PARTICLE_G = 0.00009f;
		private SimpleVector PARTICLE_START = new SimpleVector(-39.0f, -12.1f, 38.2f);
		private SimpleVector PARTICLE_START2 = new SimpleVector(40.3f, -12.1f, -40.3f);

		// joysticks
		private ScreenJoystick _sprayJoy, _moveJoy;

		// flag, which shows, when retexturing can be started
		private boolean _startToLoad = false;

		// loader thread, here loading pictures from sdcard
		private Runnable _textureLoaderThreadProc = new Runnable() {
			// Each run loads one container. It reschedules itself while the queue is non-empty,
			// and fade-out endings submit extra runs, so several runs can overlap. poll() hands
			// each container to only one run. If loading fails, the container keeps its current
			// mode with no picture and the chain goes on with the next one.
			@Override
			public void run() {
				if (_initializing)
					return;
				PictureContainer cont = _loadQueue.poll();
				if (cont == null)
					return;
				try {
					try {
						PictureTextureInfo texInfo = getTextureFromFile(getRandomImageFilePath(), cont.getTextureName());
						if (texInfo == null)
							return;
						buildPictureObject(cont, texInfo);
					} catch (Exception e) {
						return;
					}
					// picture starts invisible and waits to be added to the world
					cont.currentTransparency = 0;
					cont.animationTime = 0;
					cont.getPictureGraphics().setTransparency(0);
					cont.getPictureBorder().setTransparency(0);
					// Only MODE_RECREATED is set here. The render thread adds the objects to the world,
					// so world changes stay on the GL thread.
					cont.mode = PictureContainer.MODE_RECREATED;
				} finally {
					// continue with the next queued container, whether this one loaded or not
					if (_loadQueue.size() > 0)
						_loaderExecutor.execute(_textureLoaderThreadProc);
				}
			}
		};

		private final String BASE_TEXTURE_NAME = "picutreTex";

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// If this check fails, the engine's fields stay unset and the render callbacks return
			// early on _gl20Failed.
			if (!detectOpenGLES20()) {
				_gl20Failed = true;
				// if we are on lower device, so let's notify user
				Toast.makeText(getApplicationContext(), "Unfortunately your device doesn't support OpenGL ES 2.0",
						Toast.LENGTH_LONG).show();
				return;
			}

			// set render parametres
			setEGLConfigChooser(5, 6, 5, 0, 16, 0);
			// a tap on a photo swaps it (see onTouchEvent)
			setTouchEventsEnabled(true);

			/**
			 * Init vars
			 */
			_renderLocker = new ReentrantLock(true);
			_loadQueue = new ConcurrentLinkedQueue<PictureContainer>();
			_changingSurface = false;
			_initializing = false;
			_world = new World();
			_wallObjects = new Object3D[4];
			_spotLights = new SpotLight[8];
			_galleryConfig = new GalleryConfig();
			_randGen = new Random();
			createCameraGuide();
			// create executor
			_loaderExecutor = Executors.newCachedThreadPool();
			// listen for settings changes
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(
					getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE);

			prefs.registerOnSharedPreferenceChangeListener(this);

			// This must run before any Texture is created in loadTextures.
			Texture.defaultToMipmapping(false);

			// running render's thread
			try {
				// This starts the GL thread. A RuntimeException here marks OpenGL ES 2.0 as
				// unusable.
				setRenderer(this);
				_gl20Failed = false;
			} catch (RuntimeException e) {
				_gl20Failed = true;
				Toast.makeText(getApplicationContext(), "Unfortunately your device doesn't support OpenGL ES 2.0",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Keeps the guided camera within ±54 on x and z, the same bounds executeCamera clamps to.
		 */
		private void createCameraGuide() {
			_cameraGuide = new LinearCameraGuide();
			_cameraGuide.setMaxX(Globals.AREA_LIMIT);
			_cameraGuide.setMinX(-Globals.AREA_LIMIT);
			_cameraGuide.setMaxZ(Globals.AREA_LIMIT);
			_cameraGuide.setMinZ(-Globals.AREA_LIMIT);
			_cameraGuide.setMaxY(-40.0f);
			_cameraGuide.setMinY(-27.0f);
			_cameraGuide.setSpeed(0.01f);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// minimal time between frames, ms
			long limit = Globals.MIN_FRAME_TIME;
			// curTime is the number of ms since the last drawn frame. Frames closer together than
			// 10 ms are skipped.
			long curTime = SystemClock.uptimeMillis() - _lastFrameTime;
			if (curTime < limit || _initializing || _gl20Failed)
				return;
			// we make time-dependence to look like on fast devices wallpaper
			// worked on the same speed
			int elapsedTime;
			// Clamping to 400 ms means that after a stall or a hidden period, animations jump at
			// most 400 ms in one frame.
			if (curTime > Globals.MAX_FRAME_TIME) {
				curTime = Globals.MAX_FRAME_TIME;
				elapsedTime = Globals.MAX_FRAME_TIME;
			} else
				// how much time elapsed since last frame
				elapsedTime = (int) curTime;
			_lastFrameTime = SystemClock.uptimeMillis();

			// prevent extra changing textures from more than two threads
			if (_initializing)
				return;
			// The lock is held through the update and the draw, so reinitialize cannot clear the
			// world or textures in the middle of a frame.
			_renderLocker.lock();
			// auto change pictures after configured time
			if (_galleryConfig.autochangeTime > 0) {
				_elapsedTimeCounter += elapsedTime;
				// if counted time is equal or longer than changing
				if (_elapsedTimeCounter > _galleryConfig.autochangeTime) {
					// offset fade-out every picture for lesser CPU init
					for (int i = 0; i < _pictureContainers.length; i++) {
						// This staggers the fade-outs by 700 ms per container. With 3 pictures per
						// wall there are 12 containers, so the last one starts 7.7 s after the
						// trigger.
						_pictureContainers[i].toPlayFadeOutCounter = i * 700;
						_pictureContainers[i].mode = PictureContainer.MODE_COUNT_DELAY;
					}
					// reset timer
					_elapsedTimeCounter = 0;
				}
			}
			// set camera position
			setCameraPositionFromGuide(curTime);

			// animate to fade-in/fade-out pictures
			animateFadeInOut(elapsedTime);
			// animate particles
			if (_galleryConfig.addFountain)
				animateParticles(elapsedTime);
			// render scene as usual
			_frameBuffer.clear();
			_world.renderScene(_frameBuffer);
			_world.draw(_frameBuffer);
			_frameBuffer.display();
			_renderLocker.unlock();

			// reinitialize sets this flag. The first loader run is started from the render thread
			// after a full frame has been drawn.
			if (_startToLoad) {
				_loaderExecutor.execute(_textureLoaderThreadProc);
				_startToLoad = false;
			}
		}

		/**
		 * Container state machine. Transparency grows by 0.02 per ms, so a fade-in reaches 16
		 * after 800 ms, and a fade-out runs from 16 down to 0 in the same time.
		 */
		private void animateFadeInOut(int elapsedTime) {
			// animate all currently visible pictures
			for (PictureContainer cont : _pictureContainers) {
				switch (cont.mode) {
				// if it's passive, do nothing
				case PictureContainer.MODE_NONE:
					break;
				// if it's fade-in, increase their transparency
				case PictureContainer.MODE_PLAY_ENTER_SEQUENCE:
					cont.animationTime += elapsedTime;
					float newTransp = cont.animationTime * Globals.FADE_ANIMATION_SPEED;
					// if it's fade-in is ending, so leave it passive
					if (newTransp >= 16.0f) {
						// set flag to passive
						cont.mode = PictureContainer.MODE_NONE;
						cont.animationTime = 0;
						// A transparency of -1 makes the picture opaque once the fade-in is done.
						newTransp = -1;
					}
					// calculate current object transparency (linear)
					cont.currentTransparency = (int) newTransp;
					Object3D graphics = cont.getPictureGraphics();
					Object3D border = cont.getPictureBorder();
					// Graphics are null for a container that never received a picture; the border
					// is set together with the graphics.
					if (graphics != null) {
						graphics.setTransparency(cont.currentTransparency);
						border.setTransparency(cont.currentTransparency);
					}
					break;
				// if it's fade-out, decrease their transparency and then, if
				// fade-out is ending, add new picture
				case PictureContainer.MODE_PLAY_EXIT_SEQUENCE:
					cont.animationTime += elapsedTime;
					float newTransparency = 16.0f - cont.animationTime * Globals.FADE_ANIMATION_SPEED;
					// if it's last value
					if (newTransparency < 0) {
						// set new mode
						cont.mode = PictureContainer.MODE_NONE;
						cont.animationTime = 0;
						// remove old objects and queue the container for a new
						// picture
						Object3D g = cont.getPictureGraphics();
						Object3D b = cont.getPictureBorder();
						try {
							if (g != null) {
								_world.removeObject(g);
								g.clearObject();
							}
							if (b != null) {
								_world.removeObject(b);
								b.clearObject();
							}
						} catch (Exception e) {
						}
						// The container stays in MODE_NONE with no objects until the loader moves it
						// to MODE_RECREATED.
						_loadQueue.add(cont);
						_loaderExecutor.execute(_textureLoaderThreadProc);
					} else {
						cont.currentTransparency = (int) newTransparency;
						Object3D graphics2 = cont.getPictureGraphics();
						Object3D border2 = cont.getPictureBorder();
						if (graphics2 != null) {
							graphics2.setTransparency(cont.currentTransparency);
							border2.setTransparency(cont.currentTransparency);
						}
					}
					break;

				// The objects enter the world fully transparent, and the next frame starts their
				// fade-in from 0.
				case PictureContainer.MODE_RECREATED:
					_world.addObject(cont.getPictureGraphics());
					_world.addObject(cont.getPictureBorder());
					cont.mode = PictureContainer.MODE_PLAY_ENTER_SEQUENCE;
					break;

				// There is no break because this is the last case. The mode switches to
				// MODE_PLAY_EXIT_SEQUENCE once the stagger delay set in onDrawFrame runs out.
				case PictureContainer.MODE_COUNT_DELAY:
					cont.toPlayFadeOutCounter -= elapsedTime;
					if (cont.toPlayFadeOutCounter <= 0)
						cont.mode = PictureContainer.MODE_PLAY_EXIT_SEQUENCE;

				}
			}
		}

		/**
		 * _initializing stays true until the started reinitialize finishes, which blocks drawing,
		 * loading and touch picking until then. The queue is cleared so no loader run works on the
		 * old scene.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// skip while surface is already being changed
			if (_changingSurface || _gl20Failed)
				return;
			_changingSurface = true;
			// try to stop all changing textures
			_initializing = true;
			// clear queue
			_loadQueue.clear();
			_renderLocker.lock();
			// remember width and height
			_surfaceW = width;
			_surfaceH = height;
			// and re-create frame buffer with new width and height
			if (_frameBuffer != null)
				_frameBuffer.dispose();
			// The frame buffer is rebuilt while holding the lock, because the render thread draws
			// into it.
			_frameBuffer = new FrameBuffer(_surfaceW, _surfaceH);
			// start scene initialization
			_reinitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					reinitialize();
				}
			});
			// reinitialize takes the same fair lock once this thread unlocks it.
			_reinitThread.start();
			_renderLocker.unlock();
			_changingSurface = false;
		}

		/**
		 * The model must contain at least 8 objects. createScene uses 0-3 as walls, 4 as the
		 * floor, 5 and 7 as fountain frames and 6 as the ceiling.
		 */
		private void loadObjects() {
			// load objects from 3ds file
			Object3D[] walls = null;
			try {
				InputStream is = getResources().openRawResource(R.raw.walls1);
				walls = Loader.load3DS(is, 1);
				is.close();
			} catch (Exception e) {
			}

			// disable transparency for every object
			int size = walls.length;

			for (int i = 0; i < size; i++) {
				walls[i].setTransparency(-1);
			}
			_wallObjects = walls;
		}

		private void loadShaders() {
			_spotLightShader = loadShader(R.raw.spot_light_vp, R.raw.spot_light_fp);
			_phongShader = loadShader(R.raw.phong_vp, R.raw.phong_fp);
			_gouraudShader = loadShader(R.raw.simple_gouraud_vp, R.raw.simple_gouraud_fp);
		}

		private void createScene() {
			// create spot lights
			createSpotLights();
			_world.setAmbientLight(_galleryConfig.ambientLighting, _galleryConfig.ambientLighting,
					_galleryConfig.ambientLighting);
			// assign render hook to wall.
			for (int i = 0; i < 4; ++i) {
				_wallObjects[i].setTexture("walls_tx");
				_wallObjects[i].setShader(_spotLightShader);
				_world.addObject(_wallObjects[i]);
				_wallObjects[i].setRenderHook(new SpotRenderHook(LIGHT_OFFSETS[i]));
			}
			// assign floor object
			_wallObjects[4].setTexture("floor_tx");
			_wallObjects[4].setShader(_phongShader);
			_world.addObject(_wallObjects[4]);

			if (_galleryConfig.addFountain) {
				_wallObjects[5].setTexture("frame2_tx");
				_wallObjects[5].setShader(_phongShader);
				_wallObjects[5].calcNormals();
				_wallObjects[5].setTransparency(-1);
				_world.addObject(_wallObjects[5]);
				
				_wallObjects[7].setTexture("frame2_tx");
				_wallObjects[7].setShader(_phongShader);
				_wallObjects[7].calcNormals();
				_wallObjects[7].setTransparency(-1);
				_world.addObject(_wallObjects[7]);
			}
			
			// assign ceiling object
			_wallObjects[6].setTexture("ceil_tx");
			_wallObjects[6].setShader(_gouraudShader);
			_wallObjects[6].calcNormals();
			_wallObjects[6].setTransparency(-1);
			_world.addObject(_wallObjects[6]);

			// put camera in position
			prepareCamera();
		}

		/**
		 * prepareCamera installs the world camera. setCameraPositionFromGuide overrides its
		 * position and target every frame.
		 */
		private void prepareCamera() {
			_camera = new TimeDependCamera();
			_world.setCameraTo(_camera);
			_camera.rotateY(1);
			_camera.rotateX(1);
			_camera.setPosition(0.0f, -32.0f, -35.0f);
			// The limits are set before the FOV so that 1.7 falls within them.
			_camera.setFOVLimits(0.1f, 5.0f);
			_camera.setFOV(1.7f);
		}

		/**
		 * Returns null if decoding throws, and the stream is closed in every case.
		 */
		private Bitmap getRawBitmapFromRes(int resid) {
			InputStream is = getApplicationContext().getResources().openRawResource(resid);
			try {
				return BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				return null;
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		private GLSLShader loadShader(int vertex, int fragment) {
			InputStream vs = getApplicationContext().getResources().openRawResource(vertex);
			String vsSource = Loader.loadTextFile(vs);

			InputStream is = getApplicationContext().getResources().openRawResource(fragment);
			String fsSource = Loader.loadTextFile(is);
			// create shader
			GLSLShader shader = new GLSLShader(vsSource, fsSource);

			try {
				vs.close();
				is.close();
			} catch (Exception e) {
			}

			return shader;
		}

		/**
		 * Picture slots are registered by name only. This lets the loader's containsTexture check
		 * pass and replaceTexture swap in the photo, and it requires the containers to be created
		 * first.
		 */
		private void loadTextures() {
			// load texture manager instance for using in filling textures by
			// bitmap
			TextureManager textureManager = TextureManager.getInstance();
			// load textures from res folders
			String[] textures = new String[] { "frame1_tx", "frame2_tx", "frame3_tx", "frame4_tx", "frame5_tx",
					"floor_tx", "particle_tx", "ceil_tx" };
			// add textures to Jpct-GL
			textureManager.addTexture("walls_tx", new Texture(getRawBitmapFromRes(R.raw.wall_small_tx)));

			textureManager.addTexture("winter_tx", new Texture(getRawBitmapFromRes(R.raw.winter_tx)));

			textureManager.addTexture("background_tx", new Texture(getRawBitmapFromRes(R.raw.background_tx)));

			for (String texture : textures) {
				Texture tex = new Texture(getRawBitmapFromAssets("textures/" + texture + ".png"), true);
				tex.setFiltering(true);
				textureManager.addTexture(texture, tex);
			}
			// add nonloaded picture-based textures
			for (PictureContainer cont : _pictureContainers) {
				textureManager.addTexture(cont.getTextureName());
			}
		}

		/**
		 * A ray is cast from the touch point, up to 500 units. Only a hit on picture graphics
		 * counts. Only a passive picture starts a fade-out, so a tap cannot restart a fade that is
		 * already running.
		 */
		private void processPickup(MotionEvent event) {
			SimpleVector tempDirection = Interact2D.reproject2D3DWS(_camera, _frameBuffer, (int) event.getX(),
					(int) event.getY()).normalize();
			Object[] res = this._world.calcMinDistanceAndObject3D(_camera.getPosition(), tempDirection, 500);

			// if we have picked
			if (res != null) {
				// search through pictureContainers and convert object3d to
				// picturecontainer
				Object3D picked = (Object3D) (res[1]);
				PictureContainer cached = null;
				for (PictureContainer pic : _pictureContainers) {
					if (pic.getPictureGraphics() == picked) {
						cached = pic;
						break;
					}
				}
				// if we found it, so set animation direction on fade-out
				if (cached != null) {
					if (cached.mode == PictureContainer.MODE_NONE) {
						cached.animationTime = 0;
						cached.mode = PictureContainer.MODE_PLAY_EXIT_SEQUENCE;
					}
				}
			}
		}

		/**
		 * Process joysticks touch events. Returns true if some joystick touched
		 * and you needn't to process event in scene generally
		 */
		private boolean processJoysticks(MotionEvent motionEvent) {
			// first of all, let's pass touch events to them
			_sprayJoy.processMotionEvent(motionEvent);
			_moveJoy.processMotionEvent(motionEvent);
			// then test the state of each joystick
			// if movement joystick is moved
			if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				if (_moveJoy.getTouchPointerId() != MotionEvent.INVALID_POINTER_ID) {
					float speedX = _moveJoy.getInclinationVectorX() * Globals.MOVE_SPEED_FACTOR;
					float speedY = _moveJoy.getInclinationVectorY() * Globals.MOVE_SPEED_FACTOR;
					_camera.setSpeedVector(speedX, speedY);
				}
				if (_sprayJoy.getTouchPointerId() != MotionEvent.INVALID_POINTER_ID) {
					_camera.setAngleSpeedX(_sprayJoy.getInclinationVectorY() * Globals.ROTATION_SPEED_FACTOR);
					_camera.setAngleSpeedY(_sprayJoy.getInclinationVectorX() * Globals.ROTATION_SPEED_FACTOR);
				}
			}
			// and after that prepare graphical state
			boolean touched = false;
			// if some joystick's are touched, fill result flag
			if (_sprayJoy.getTouchPointerId() != MotionEvent.INVALID_POINTER_ID
					|| _moveJoy.getTouchPointerId() != MotionEvent.INVALID_POINTER_ID) {
				touched = true;
			} else {
				// nullify rotary speeds
				_camera.setAngleSpeedX(0);
				_camera.setAngleSpeedY(0);
				_camera.setSpeedVector(0, 0);
				_camera.storeCurrentRotationAxis();
				touched = false;
			}

			_sprayJoy.updateSprite();
			_moveJoy.updateSprite();

			return touched;
		}

		SimpleVector _tempPosition = new SimpleVector();

		/**
		 * The position is written back only when it was clamped to the ±54 room bounds.
		 */
		private void executeCamera(int elapsedTime) {
			// move it to new position
			_camera.moveByTime(elapsedTime);
			// check bounding
			boolean lookBack = false;
			_camera.getPosition(_tempPosition);
			if (_tempPosition.x > Globals.AREA_LIMIT) {
				_tempPosition.x = Globals.AREA_LIMIT;
				lookBack = true;
			}
			if (_tempPosition.x < -Globals.AREA_LIMIT) {
				_tempPosition.x = -Globals.AREA_LIMIT;
				lookBack = true;
			}
			if (_tempPosition.z > Globals.AREA_LIMIT) {
				_tempPosition.z = Globals.AREA_LIMIT;
				lookBack = true;
			}
			if (_tempPosition.z < -Globals.AREA_LIMIT) {
				_tempPosition.z = -Globals.AREA_LIMIT;
				lookBack = true;
			}
			if (lookBack)
				_camera.setPosition(_tempPosition);
			// process camera rotation
			_camera.rotateByTime(elapsedTime);
		}

		private void createSpotLights() {
			// create spot lights

			_spotLights[0] = new SpotLight(_world);
			_spotLights[0].setIntensity(160, 160, 160);
			_spotLights[0].setPosition(new SimpleVector(-25.0f, -50.0f, -40.0f));
			_spotLights[0].setSpotDirection(0, 0.7f, -1);

			_spotLights[1] = new SpotLight(_world);
			_spotLights[1].setIntensity(200, 200, 200);
			_spotLights[1].setPosition(new SimpleVector(25.0f, -50.0f, -40.0f));
			_spotLights[1].setSpotDirection(0, 0.7f, -1);

			_spotLights[2] = new SpotLight(_world);
			_spotLights[2].setIntensity(200, 200, 200);
			_spotLights[2].setPosition(new SimpleVector(40.0f, -50.0f, -25.0f));
			_spotLights[2].setSpotDirection(1, 0.7f, 0);

			_spotLights[3] = new SpotLight(_world);
			_spotLights[3].setIntensity(255, 255, 255);
			_spotLights[3].setPosition(new SimpleVector(40.0f, -50.0f, 25.0f));
			_spotLights[3].setSpotDirection(1, 0.7f, 0);

			_spotLights[4] = new SpotLight(_world);
			_spotLights[4].setIntensity(180, 180, 180);
			_spotLights[4].setPosition(new SimpleVector(-25.0f, -50.0f, 40.0f));
			_spotLights[4].setSpotDirection(0, 0.7f, 1);

			_spotLights[5] = new SpotLight(_world);
			_spotLights[5].setIntensity(180, 180, 180);
			_spotLights[5].setPosition(new SimpleVector(25.0f, -50.0f, 40.0f));
			_spotLights[5].setSpotDirection(0, 0.7f, 1);

			_spotLights[6] = new SpotLight(_world);
			_spotLights[6].setIntensity(255, 255, 255);
			_spotLights[6].setPosition(new SimpleVector(-40.0f, -50.0f, -25.0f));
			_spotLights[6].setSpotDirection(-1, 0.7f, 0);

			_spotLights[7] = new SpotLight(_world);
			_spotLights[7].setIntensity(255, 255, 255);
			_spotLights[7].setPosition(new SimpleVector(-40.0f, -50.0f, 25.0f));
			_spotLights[7].setSpotDirection(-1, 0.7f, 0);

			// apply configured colors
			for (int i = 0; i < 8; i++) {
				// This unpacks the RGB bytes and ignores alpha. For example, 0xFF3366CC gives
				// r=51, g=102, b=204. These values replace the fixed intensities set above.
				int r = (_galleryConfig.spotLightsColors[i] >> 16) & 0xff;
				int g = (_galleryConfig.spotLightsColors[i] >> 8) & 0xff;
				int b = _galleryConfig.spotLightsColors[i] & 0xff;
				_spotLights[i].setIntensity(r, g, b);
			}
		}

		// index of the first of two spot lights used by each wall
		private final int LIGHT_OFFSETS[] = { 4, 0, 2, 6 };

		// render hook to enable specific spotlight for wall
		class SpotRenderHook implements IRenderHook {
			private int offset;

			public SpotRenderHook(int offset) {
				this.offset = offset;
			}

			@Override
			public void beforeRendering(int pass) {
				_spotLightShader.setUniform("lightSpotDir0", _spotLights[offset].getSpotDirection());
				_spotLightShader.setUniform("lightSpotDir1", _spotLights[offset + 1].getSpotDirection());
				_spotLightShader.setUniform("startLight", offset);
				_spotLightShader.setUniform("lightDiffuse0", _spotLights[offset].getIntensity());
				_spotLightShader.setUniform("lightDiffuse1", _spotLights[offset + 1].getIntensity());
				_spotLightShader.setUniform("spotExponent", _galleryConfig.spotExponent);
				_spotLightShader.setUniform("spotIntensity", _galleryConfig.spotIntensity);
			}

			@Override
			public void setCurrentObject3D(Object3D object) {

			}

			@Override
			public void setTransparency(float transparency) {

			}

			@Override
			public void afterRendering(int pass) {

			}

			@Override
			public void onDispose() {

			}

			@Override
			public boolean repeatRendering() {
				return false;
			}
		}

		/**
		 * Indexed by assigned wall. Wall 0 at z=59 uses lights 4 and 5 at z=40, wall 1 at z=-59
		 * uses 0 and 1, wall 2 at x=59 uses 2 and 3, and wall 3 at x=-59 uses 6 and 7.
		 */
		private final int OBJECT_LIGHT_OFFSETS[] = { 4, 0, 2, 6 };

		/**
		 * Recreate pictures container according with current picture count per
		 * wall config
		 */

		private void createPictureContainers() {
			// get current picture count on every wall
			int currentWallCount = _galleryConfig.getPicturesPerWall();
			float step = 110.0f / currentWallCount;
			float half = step - 110.0f;
			float firstN, currentPos;
			firstN = half / 2;
			// clean up old containers
			if (_pictureContainers != null) {
				for (PictureContainer cont : _pictureContainers) {
					cont.disposeObjects();
				}
			}
			// initialize containers accoring to current picture count
			_pictureContainers = new PictureContainer[currentWallCount * 4];
			for (int i = 0; i < _pictureContainers.length; ++i) {
				_pictureContainers[i] = new PictureContainer();
				// Slot texture names follow the container index, for example picutreTex0,
				// picutreTex1, and so on.
				_pictureContainers[i].setTextureName(BASE_TEXTURE_NAME + Integer.toString(i));
			}

			// set containers to each wall
			for (int j = 0; j < currentWallCount; j++) {
				currentPos = j * step + firstN;
				_pictureContainers[j].setRotationAngleY(0);
				_pictureContainers[j].setPicturePosition(currentPos, -30.0f, 59.0f);
				_pictureContainers[j].setAssignedWall(PictureContainer.FRONT_WALL);
				_pictureContainers[j + currentWallCount].setRotationAngleY(0);
				_pictureContainers[j + currentWallCount].setPicturePosition(59.0f, -30.0f, currentPos);
				_pictureContainers[j + currentWallCount].setAssignedWall(PictureContainer.RIGHT_WALL);
				_pictureContainers[j + currentWallCount * 2].setRotationAngleY(0);
				_pictureContainers[j + currentWallCount * 2].setPicturePosition(-59.0f, -30.0f, currentPos);
				_pictureContainers[j + currentWallCount * 2].setAssignedWall(PictureContainer.LEFT_WALL);
				_pictureContainers[j + currentWallCount * 3].setRotationAngleY(0);
				_pictureContainers[j + currentWallCount * 3].setPicturePosition(currentPos, -30.0f, -59.0f);
				_pictureContainers[j + currentWallCount * 3].setAssignedWall(PictureContainer.BACK_WALL);
			}
		}

		/**
		 * Create graphics and border objects for current bitmap.
		 */
		private void buildPictureObject(PictureContainer cont, PictureTextureInfo texInfo) {
			// first: create graphics
			float[] texCoord = null;
			float[] vertexCoord = null;
			int[] indices = null;

			float horScale = _galleryConfig.getMaxImageWidth() / 35.0f;
			float bitmapScale = (float) texInfo._origWidth / texInfo._origHeight;
			float scaleCoef;
			if (horScale < bitmapScale)
				scaleCoef = 0.5f * (_galleryConfig.getMaxImageWidth() / texInfo._origWidth);
			else
				scaleCoef = 0.5f * (35.0f / texInfo._origHeight);
			float x = texInfo._origWidth * scaleCoef;
			float y = texInfo._origHeight * scaleCoef;
			int assignedWall = cont.getAssignedWall();
			switch (assignedWall) {
			case PictureContainer.FRONT_WALL:
				// Culling is on, so the winding decides which side is visible. Walls 1 and 3 use
				// reversed winding with mirrored u so the image still reads correctly.
				indices = new int[] { 0, 3, 2, 2, 1, 0 };
				vertexCoord = new float[] { -x, -y, 0, x, -y, 0, x, y, 0, -x, y, 0 };
				texCoord = new float[] { 0, 0, 1, 0, 1, 1, 0, 1 };
				break;
			case PictureContainer.BACK_WALL:
				indices = new int[] { 0, 2, 3, 0, 1, 2 };
				vertexCoord = new float[] { -x, -y, 0, x, -y, 0, x, y, 0, -x, y, 0 };
				texCoord = new float[] { 1, 0, 0, 0, 0, 1, 1, 1 };
				break;
			case PictureContainer.RIGHT_WALL:
				indices = new int[] { 0, 3, 2, 2, 1, 0 };
				vertexCoord = new float[] { 0, -y, x, 0, -y, -x, 0, y, -x, 0, y, x };
				texCoord = new float[] { 0, 0, 1, 0, 1, 1, 0, 1 };
				break;
			case PictureContainer.LEFT_WALL:
				indices = new int[] { 0, 2, 3, 0, 1, 2 };
				vertexCoord = new float[] { 0, -y, x, 0, -y, -x, 0, y, -x, 0, y, x };
				texCoord = new float[] { 1, 0, 0, 0, 0, 1, 1, 1 };
				break;
			default:
				indices = new int[] { 0, 3, 2, 2, 1, 0 };
				vertexCoord = new float[] { -x, -y, 0, x, -y, 0, x, y, 0, -x, y, 0 };
				texCoord = null;
				break;
			}

			Object3D newObj = new Object3D(vertexCoord, texCoord, indices, TextureManager.getInstance().getTextureID(
					texInfo._textureName));
			newObj.setShader(_spotLightShader);
			newObj.setCulling(true);
			newObj.setRenderHook(new SpotRenderHook(OBJECT_LIGHT_OFFSETS[cont.getAssignedWall()]));
			newObj.translate(cont.getPicturePosition());
			// This makes the picture hittable by the ray in processPickup. The border sets no
			// collision mode, so taps on the frame do not select a picture.
			newObj.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
			newObj.build();

			Object3D border = createBorder(x, y, cont.getAssignedWall());
			border.translate(cont.getPicturePosition());
			border.setShader(_spotLightShader);
			border.setRenderHook(new SpotRenderHook(OBJECT_LIGHT_OFFSETS[cont.getAssignedWall()]));
			border.build();

			// save border object to container
			cont.setPictureBorder(border);

			cont.setPictureGraphics(newObj);
			cont.setTextureName(texInfo._textureName);
		}

		/**
		 * There are 16 vertices in four rings of four corners. Ring 0 is the inner edge at depth
		 * 1, ring 1 the inner edge at -0.6, ring 2 the outer edge at -1 and ring 3 the outer edge
		 * at 1; the outer rings are grown by frameWidth. Each adjacent ring pair is joined by 8
		 * triangles, so 3 bands times 8 triangles times 3 gives 72 indices.
		 */
		private Object3D createBorder(float x, float y, int wall) {
			float x_ = x + _galleryConfig.frameWidth;
			float y_ = y + _galleryConfig.frameWidth;
			// texture coordinates of the border
			float[] texCoord = new float[] { 0.0f, 0.0f, 0.0f, 0.25f, 0.0f, 0.5f, 0.0f, 0.75f, // first line, left triangle
					0.25f, 0.0f, 0.25f, 0.25f, 0.25f, 0.5f, 0.25f, 0.75f, // first line, right triangle
					0.75f, 0.0f, 0.75f, 0.25f, 0.75f, 0.5f, 0.75f, 0.75f, // second line, left triangle
					1.0f, 0.0f, 1.0f, 0.25f, 1.0f, 0.5f, 1.0f, 0.75f // second line, right triangle
			};

			// now create vertex coords

			float[] vertexCoord = null;

			if (wall == PictureContainer.FRONT_WALL) {
				vertexCoord = new float[48];
				vertexCoord[0] = -x;
				vertexCoord[1] = -y;
				vertexCoord[2] = 1;
				vertexCoord[3] = x;
				vertexCoord[4] = -y;
				vertexCoord[5] = 1;
				vertexCoord[6] = x;
				vertexCoord[7] = y;
				vertexCoord[8] = 1;
				vertexCoord[9] = -x;
				vertexCoord[10] = y;
				vertexCoord[11] = 1;

				vertexCoord[12] = -x;
				vertexCoord[13] = -y;
				vertexCoord[14] = -0.6f;
				vertexCoord[15] = x;
				vertexCoord[16] = -y;
				vertexCoord[17] = -0.6f;
				vertexCoord[18] = x;
				vertexCoord[19] = y;
				vertexCoord[20] = -0.6f;
				vertexCoord[21] = -x;
				vertexCoord[22] = y;
				vertexCoord[23] = -0.6f;

				vertexCoord[24] = -x_;
				vertexCoord[25] = -y_;
				vertexCoord[26] = -1;
				vertexCoord[27] = x_;
				vertexCoord[28] = -y_;
				vertexCoord[29] = -1;
				vertexCoord[30] = x_;
				vertexCoord[31] = y_;
				vertexCoord[32] = -1;
				vertexCoord[33] = -x_;
				vertexCoord[34] = y_;
				vertexCoord[35] = -1;

				vertexCoord[36] = -x_;
				vertexCoord[37] = -y_;
				vertexCoord[38] = 1;
				vertexCoord[39] = x_;
				vertexCoord[40] = -y_;
				vertexCoord[41] = 1;
				vertexCoord[42] = x_;
				vertexCoord[43] = y_;
				vertexCoord[44] = 1;
				vertexCoord[45] = -x_;
				vertexCoord[46] = y_;
				vertexCoord[47] = 1;
			}

			if (wall == PictureContainer.BACK_WALL) {
				vertexCoord = new float[48];
				vertexCoord[0] = -x;
				vertexCoord[1] = -y;
				vertexCoord[2] = -1;
				vertexCoord[3] = x;
				vertexCoord[4] = -y;
				vertexCoord[5] = -1;
				vertexCoord[6] = x;
				vertexCoord[7] = y;
				vertexCoord[8] = -1;
				vertexCoord[9] = -x;
				vertexCoord[10] = y;
				vertexCoord[11] = -1;

				vertexCoord[12] = -x;
				vertexCoord[13] = -y;
				vertexCoord[14] = 0.6f;
				vertexCoord[15] = x;
				vertexCoord[16] = -y;
				vertexCoord[17] = 0.6f;
				vertexCoord[18] = x;
				vertexCoord[19] = y;
				vertexCoord[20] = 0.6f;
				vertexCoord[21] = -x;
				vertexCoord[22] = y;
				vertexCoord[23] = 0.6f;

				vertexCoord[24] = -x_;
				vertexCoord[25] = -y_;
				vertexCoord[26] = 1;
				vertexCoord[27] = x_;
				vertexCoord[28] = -y_;
				vertexCoord[29] = 1;
				vertexCoord[30] = x_;
				vertexCoord[31] = y_;
				vertexCoord[32] = 1;
				vertexCoord[33] = -x_;
				vertexCoord[34] = y_;
				vertexCoord[35] = 1;

				vertexCoord[36] = -x_;
				vertexCoord[37] = -y_;
				vertexCoord[38] = -1;
				vertexCoord[39] = x_;
				vertexCoord[40] = -y_;
				vertexCoord[41] = -1;
				vertexCoord[42] = x_;
				vertexCoord[43] = y_;
				vertexCoord[44] = -1;
				vertexCoord[45] = -x_;
				vertexCoord[46] = y_;
				vertexCoord[47] = -1;
			}

			if (wall == PictureContainer.RIGHT_WALL) {
				vertexCoord = new float[48];
				vertexCoord[0] = 1;
				vertexCoord[1] = -y;
				vertexCoord[2] = -x;
				vertexCoord[3] = 1;
				vertexCoord[4] = -y;
				vertexCoord[5] = x;
				vertexCoord[6] = 1;
				vertexCoord[7] = y;
				vertexCoord[8] = x;
				vertexCoord[9] = 1;
				vertexCoord[10] = y;
				vertexCoord[11] = -x;

				vertexCoord[12] = -0.6f;
				vertexCoord[13] = -y;
				vertexCoord[14] = -x;
				vertexCoord[15] = -0.6f;
				vertexCoord[16] = -y;
				vertexCoord[17] = x;
				vertexCoord[18] = -0.6f;
				vertexCoord[19] = y;
				vertexCoord[20] = x;
				vertexCoord[21] = -0.6f;
				vertexCoord[22] = y;
				vertexCoord[23] = -x;

				vertexCoord[24] = -1;
				vertexCoord[25] = -y_;
				vertexCoord[26] = -x_;
				vertexCoord[27] = -1;
				vertexCoord[28] = -y_;
				vertexCoord[29] = x_;
				vertexCoord[30] = -1;
				vertexCoord[31] = y_;
				vertexCoord[32] = x_;
				vertexCoord[33] = -1;
				vertexCoord[34] = y_;
				vertexCoord[35] = -x_;

				vertexCoord[36] = 1;
				vertexCoord[37] = -y_;
				vertexCoord[38] = -x_;
				vertexCoord[39] = 1;
				vertexCoord[40] = -y_;
				vertexCoord[41] = x_;
				vertexCoord[42] = 1;
				vertexCoord[43] = y_;
				vertexCoord[44] = x_;
				vertexCoord[45] = 1;
				vertexCoord[46] = y_;
				vertexCoord[47] = -x_;
			}

			if (wall == PictureContainer.LEFT_WALL) {
				vertexCoord = new float[48];
				vertexCoord[0] = -1;
				vertexCoord[1] = -y;
				vertexCoord[2] = -x;
				vertexCoord[3] = -1;
				vertexCoord[4] = -y;
				vertexCoord[5] = x;
				vertexCoord[6] = -1;
				vertexCoord[7] = y;
				vertexCoord[8] = x;
				vertexCoord[9] = -1;
				vertexCoord[10] = y;
				vertexCoord[11] = -x;

				vertexCoord[12] = 0.6f;
				vertexCoord[13] = -y;
				vertexCoord[14] = -x;
				vertexCoord[15] = 0.6f;
				vertexCoord[16] = -y;
				vertexCoord[17] = x;
				vertexCoord[18] = 0.6f;
				vertexCoord[19] = y;
				vertexCoord[20] = x;
				vertexCoord[21] = 0.6f;
				vertexCoord[22] = y;
				vertexCoord[23] = -x;

				vertexCoord[24] = 1;
				vertexCoord[25] = -y_;
				vertexCoord[26] = -x_;
				vertexCoord[27] = 1;
				vertexCoord[28] = -y_;
				vertexCoord[29] = x_;
				vertexCoord[30] = 1;
				vertexCoord[31] = y_;
				vertexCoord[32] = x_;
				vertexCoord[33] = 1;
				vertexCoord[34] = y_;
				vertexCoord[35] = -x_;

				vertexCoord[36] = -1;
				vertexCoord[37] = -y_;
				vertexCoord[38] = -x_;
				vertexCoord[39] = -1;
				vertexCoord[40] = -y_;
				vertexCoord[41] = x_;
				vertexCoord[42] = -1;
				vertexCoord[43] = y_;
				vertexCoord[44] = x_;
				vertexCoord[45] = -1;
				vertexCoord[46] = y_;
				vertexCoord[47] = -x_;
			}

			// and create indices array
			int[] indices = new int[72];
			int count = 0;
			if (wall == PictureContainer.FRONT_WALL || wall == PictureContainer.LEFT_WALL) {

				for (int i = 0; i < 4; ++i) {

					indices[count++] = i;
					indices[count++] = i + 5;
					// The last corner of a ring wraps back to its first vertex (for example, 8
					// becomes 4) to close the loop.
					if (indices[count - 1] >= 8)
						indices[count - 1] = 4;
					indices[count++] = i + 4;

					indices[count++] = i;
					indices[count++] = (i + 1) % 4;
					indices[count++] = i + 5;
					if (indices[count - 1] >= 8)
						indices[count - 1] = 4;

					indices[count++] = i + 4;
					indices[count++] = i + 9;
					if (indices[count - 1] >= 12)
						indices[count - 1] = 8;
					indices[count++] = i + 8;

					indices[count++] = i + 4;
					indices[count++] = i + 5;
					if (indices[count - 1] >= 8)
						indices[count - 1] = 4;
					indices[count++] = i + 9;
					if (indices[count - 1] >= 12)
						indices[count - 1] = 8;

					indices[count++] = i + 8;
					indices[count++] = i + 13;
					if (indices[count - 1] >= 16)
						indices[count - 1] = 12;
					indices[count++] = i + 12;

					indices[count++] = i + 8;
					indices[count++] = i + 9;
					if (indices[count - 1] >= 12)
						indices[count - 1] = 8;
					indices[count++] = i + 13;
					if (indices[count - 1] >= 16)
						indices[count - 1] = 12;
				}
			}

			// Same bands as above with reversed winding, because these walls face the other way
			// under culling.
			if (wall == PictureContainer.BACK_WALL || wall == PictureContainer.RIGHT_WALL) {
				for (int i = 0; i < 4; ++i) {

					indices[count++] = i + 5;
					if (indices[count - 1] >= 8)
						indices[count - 1] = 4;
					indices[count++] = i;
					indices[count++] = i + 4;

					indices[count++] = (i + 1) % 4;
					indices[count++] = i;
					indices[count++] = i + 5;
					if (indices[count - 1] >= 8)
						indices[count - 1] = 4;

					indices[count++] = i + 9;
					if (indices[count - 1] >= 12)
						indices[count - 1] = 8;
					indices[count++] = i + 4;
					indices[count++] = i + 8;

					indices[count++] = i + 5;
					if (indices[count - 1] >= 8)
						indices[count - 1] = 4;
					indices[count++] = i + 4;
					indices[count++] = i + 9;
					if (indices[count - 1] >= 12)
						indices[count - 1] = 8;

					indices[count++] = i + 13;
					if (indices[count - 1] >= 16)
						indices[count - 1] = 12;
					indices[count++] = i + 8;
					indices[count++] = i + 12;

					indices[count++] = i + 9;
					if (indices[count - 1] >= 12)
						indices[count - 1] = 8;
					indices[count++] = i + 8;
					indices[count++] = i + 13;
					if (indices[count - 1] >= 16)
						indices[count - 1] = 12;
				}
			}

			// frame type 5 means a random frame
			int index = _galleryConfig.frameType;
			// Frame type 5 picks a random frame from 0 to 4 each time a border is built, so
			// pictures can differ.
			if (_galleryConfig.frameType == 5) {
				index = _randGen.nextInt(5);
			}
			return new Object3D(vertexCoord, texCoord, indices, TextureManager.getInstance()
					.getTextureID(Globals.FRAME_TEXTURES[index]));
		}

		/* Texture and Photos handling */
		/**
		 * Get bitmap from assets
		 */

		private Bitmap getRawBitmapFromAssets(String name) {
			InputStream is = null;
			Bitmap bitmap = null;
			try {
				is = getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(is);
				return bitmap;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			return bitmap;
		}

		/**
		 * Get raw image from path
		 */
		private PictureTextureInfo getTextureFromFile(String path, String textureName) throws Exception {

			PictureTextureInfo texInfo = new PictureTextureInfo();
			Texture tex = null;
			Bitmap bitmap = null;
			Bitmap scaledBitmap = null;

			try {
				try {
					if (path == "") {
						// no picture found, use the placeholder
						bitmap = getFailedBitmap();
					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// get proper decoder
						calculateBitmapSamplesize(path, options, _galleryConfig.baseTextureSize);
						bitmap = BitmapFactory.decodeFile(path, options);
						// a file that can't be decoded shows the placeholder too
						if (bitmap == null)
							bitmap = getFailedBitmap();

						// rotate according to EXIF orientation
						File imageFile = new File(path);
						ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);
						Bitmap bmRotated = null;
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90: {
							Matrix matrix = new Matrix();
							matrix.postRotate(90);
							// A 90 or 270 degree rotation swaps width and height. The source
							// bitmap is recycled and the rotated one replaces it.
							bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							bitmap.recycle();
							break;
						}
						case ExifInterface.ORIENTATION_ROTATE_180: {
							Matrix matrix = new Matrix();
							matrix.postRotate(180);
							bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							bitmap.recycle();
							break;
						}
						case ExifInterface.ORIENTATION_ROTATE_270: {
							Matrix matrix = new Matrix();
							matrix.postRotate(270);
							bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
									matrix, true);
							bitmap.recycle();
							break;
						}
						default: {
							bmRotated = bitmap;
							break;
						}
						}
						bitmap = bmRotated;
					}

					// scale low-resolution pictures to full-screen for better
					// quality
					if (!_galleryConfig.addWhiteBorder) {
						// The picture is stretched to a square. buildPictureObject restores the
						// aspect ratio through the quad's size.
						scaledBitmap = Bitmap.createScaledBitmap(bitmap, _galleryConfig.baseTextureSize,
								_galleryConfig.baseTextureSize, true);
					} else {
						float addon = 0.09f;
						addon *= _galleryConfig.baseTextureSize;
						float scale_x, scale_y;
						if (bitmap.getWidth() > bitmap.getHeight()) {
							float scale = (float) _galleryConfig.baseTextureSize / bitmap.getWidth();
							scale_x = _galleryConfig.baseTextureSize;
							scale_y = bitmap.getHeight() * scale;
						} else {
							float scale = (float) _galleryConfig.baseTextureSize / bitmap.getHeight();
							scale_x = bitmap.getWidth() * scale;
							scale_y = _galleryConfig.baseTextureSize;
						}

						// Margins are scaled against the drawn extent so they look equal once the
						// quad stretches the square back. For size 512 and a 1024x512 bitmap,
						// addon is 46.08, scale_x is 512 and scale_y is 256. That gives addX
						// 46.08, addY 92.16 and the rect (46.08, 92.16, 465.92, 419.84).
						float addX = addon * _galleryConfig.baseTextureSize / scale_x;
						float addY = addon * _galleryConfig.baseTextureSize / scale_y;
						RectF pictureRect = new RectF(addX, addY, _galleryConfig.baseTextureSize - addX,
								_galleryConfig.baseTextureSize - addY);
						scaledBitmap = Bitmap.createBitmap(_galleryConfig.baseTextureSize,
								_galleryConfig.baseTextureSize, Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas(scaledBitmap);
						cv.drawColor(0xFFFFFFFF);
						cv.drawBitmap(bitmap, null, pictureRect, null);
					}

					texInfo._origWidth = bitmap.getWidth();
					texInfo._origHeight = bitmap.getHeight();

					tex = new Texture(scaledBitmap);
					tex.keepPixelData(false);
				} catch (OutOfMemoryError e) {
					// not enough memory, use the placeholder instead
					bitmap = getFailedBitmap();
					tex = new Texture(bitmap);
					tex.keepPixelData(false);
					texInfo._origWidth = bitmap.getWidth();
					texInfo._origHeight = bitmap.getHeight();
				}
			} catch (OutOfMemoryError e) {
				return null;
			} finally {
				// Both bitmaps are recycled on every path, including the null return.
				if (bitmap != null)
					bitmap.recycle();
				if (scaledBitmap != null)
					scaledBitmap.recycle();

			}
			
			try {
				TextureManager textureManager = TextureManager.getInstance();
				if (!textureManager.containsTexture(textureName))
					return null;
				// This swaps out the name-only placeholder that loadTextures registered for this
				// slot.
				textureManager.replaceTexture(textureName, tex);

				texInfo._textureName = textureName;
				return texInfo;

			} catch (OutOfMemoryError ex) {
				return null;
			}

		}

		/**
		 * Get bitmap, which will be performed, if original bitmap wasn't found
		 * 
		 * @return
		 */
		private Bitmap getFailedBitmap() {
			Bitmap result = null;
			InputStream is = getApplicationContext().getResources().openRawResource(R.raw.failed);
			try {
				result = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
			}
			return result;
		}

		/**
		 * Get random image filepath from MediaStore, according with current
		 * config
		 * 
		 * @return string path, empty string if there are no images in current
		 *         folders
		 */
		private String getRandomImageFilePath() {
			String[] columns = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				String selection = "";
				String[] selectionArgs = null;
				if (!_galleryConfig.allFolders) {
					selection = "_data like(?)";
					selectionArgs = new String[] { _galleryConfig.selectedFolders.get(_randGen
							.nextInt(_galleryConfig.selectedFolders.size())) + "%" };
				}
				Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver resolver = getContentResolver();
				cursor = resolver.query(images, columns, selection, selectionArgs, null);
				if (cursor.getCount() == 0)
					return "";
				cursor.moveToPosition(_randGen.nextInt(cursor.getCount()));
				return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		/**
		 * Create particles for particle engine.
		 */
		private void createParticles() {
			// first step - create one polygon and duplicate it
			// set size
			float x = 0.35f;
			float y = 0.35f;

			float[] vertexCoord = new float[] { -x, -y, 0, x, -y, 0, x, y, 0, -x, y, 0 };

			float[] texCoord = new float[] { 0, 0, 1, 0, 1, 1, 0, 1 };
			int[] indices = new int[] { 0, 3, 2, 2, 1, 0 };

			Object3D newObj = new Object3D(vertexCoord, texCoord, indices, TextureManager.getInstance().getTextureID(
					"particle_tx"));

			// now create particle arrays and clone created before object to it
			_particles = new Particle[_galleryConfig.particleCount];
			_particles2 = new Particle[_galleryConfig.particleCount];
			for (int i = 0; i < _galleryConfig.particleCount; ++i) {
				_particles[i] = new Particle();
				_particles[i].particleGraphics = newObj.cloneObject();
				_particles[i].particleGraphics.setLighting(Object3D.LIGHTING_NO_LIGHTS);
				_particles[i].particleGraphics.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
				_particles[i].particleGraphics.setTransparency(16);
				_particles[i].particleGraphics.setBillboarding(true);
				_particles[i].particleGraphics.translate(i - 5, -30.0f, -2);
				_particles[i].delayTime = _randGen.nextInt(1000);
				_world.addObject(_particles[i].particleGraphics);
				// create particle
				prepareParticle(_particles[i]);

				_particles2[i] = new Particle();
				_particles2[i].particleGraphics = newObj.cloneObject();
				_particles2[i].particleGraphics.setLighting(Object3D.LIGHTING_NO_LIGHTS);
				_particles2[i].particleGraphics.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
				_particles2[i].particleGraphics.setTransparency(16);
				_particles2[i].particleGraphics.setBillboarding(true);
				_particles2[i].particleGraphics.translate(i - 5, -30.0f, -2);
				_particles2[i].delayTime = _randGen.nextInt(1000);
				_world.addObject(_particles2[i].particleGraphics);
				prepareParticle2(_particles2[i]);
			}
		}

		/**
		 * Prepares a particle to react like a new one
		 */
		private void prepareParticle(Particle particle) {
			// put the graphics to start position
			particle.particleGraphics.clearTranslation();
			particle.particleGraphics.translate(PARTICLE_START);
			// set current position to start
			particle.currentPosition.set(PARTICLE_START);
			particle.lifeTime = 0;
			// fill particle dependable data like linear speed and vertical
			// speed
			float linearSpeed = MIN_LINEAR_SPEED + _randGen.nextFloat() * LINEAR_SPEED_VAR;
			double angle = _randGen.nextFloat() * (float) Math.PI * 2.0f;
			float x = (linearSpeed * ((float) Math.sin(angle)));
			float z = (linearSpeed * ((float) Math.cos(angle)));
			float y = MIN_VSPEED + _randGen.nextFloat() * VSPEED_VAR;
			particle.speedVec.set(x, y, z);
		}

		private void prepareParticle2(Particle particle) {
			// put the graphics to start position
			particle.particleGraphics.clearTranslation();
			particle.particleGraphics.translate(PARTICLE_START2);
			// set current position to start
			particle.currentPosition.set(PARTICLE_START2);
			particle.lifeTime = 0;
			// fill particle dependable data like linear speed and vertical
			// speed
			float linearSpeed = MIN_LINEAR_SPEED + _randGen.nextFloat() * LINEAR_SPEED_VAR;
			double angle = _randGen.nextFloat() * (float) Math.PI * 2.0f;
			float x = (linearSpeed * ((float) Math.sin(angle)));
			float z = (linearSpeed * ((float) Math.cos(angle)));
			float y = MIN_VSPEED + _randGen.nextFloat() * VSPEED_VAR;
			particle.speedVec.set(x, y, z);
		}

		private SimpleVector tmpParticleVec = new SimpleVector();

		/**
		 * Animates particles on the stage
		 */
		private void animateParticles(int elapsedTime) {
			// animate each particle
			for (Particle particle : _particles) {
				if (particle.delayTime > 0) {
					particle.delayTime -= elapsedTime;
				} else {
					particle.lifeTime += elapsedTime;
					float lifeTime = particle.lifeTime;
					// calculate position
					tmpParticleVec.x = PARTICLE_START.x + particle.speedVec.x * lifeTime;
					tmpParticleVec.z = PARTICLE_START.z + particle.speedVec.z * lifeTime;
					tmpParticleVec.y = PARTICLE_START.y + particle.speedVec.y * lifeTime + PARTICLE_G * lifeTime
							* lifeTime * 0.5f;
					particle.currentPosition.set(tmpParticleVec);
					// determine, what we must to do - prepare particle, or move
					// particle
					if (particle.currentPosition.y > -14.0f && particle.lifeTime > 300) {
						prepareParticle(particle);
					} else {
						// move particle
						particle.particleGraphics.clearTranslation();
						particle.particleGraphics.translate(particle.currentPosition);
					}
				}
			}

			for (Particle particle : _particles2) {
				if (particle.delayTime > 0) {
					particle.delayTime -= elapsedTime;
				} else {
					particle.lifeTime += elapsedTime;
					float lifeTime = particle.lifeTime;
					// calculate position
					tmpParticleVec.x = PARTICLE_START2.x + particle.speedVec.x * lifeTime;
					tmpParticleVec.z = PARTICLE_START2.z + particle.speedVec.z * lifeTime;
					tmpParticleVec.y = PARTICLE_START2.y + particle.speedVec.y * lifeTime + PARTICLE_G * lifeTime
							* lifeTime * 0.5f;
					particle.currentPosition.set(tmpParticleVec);
					// determine, what we must to do - prepare particle, or move
					// particle
					if (particle.currentPosition.y > -14.0f && particle.lifeTime > 300) {
						prepareParticle2(particle);
					} else {
						// move particle
						particle.particleGraphics.clearTranslation();
						particle.particleGraphics.translate(particle.currentPosition);
					}
				}
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		}

		/**
		 * here we detect, if current hardware support OpenGL ES 2.0 or not
		 * 
		 * @return true if it's supported
		 */
		private boolean detectOpenGLES20() {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			return (info.reqGlEsVersion >= 0x20000);
		}

		/**
		 * Only the "SET" key in the signaling file triggers a reload, and it is ignored while a
		 * reinit is running. While hidden, the change is deferred through _isDirty until the
		 * wallpaper becomes visible.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!"SET".equals(key))
				return;
			if (_initializing)
				return;
			if (!isVisible()) {
				_isDirty = true;
				return;
			}
			Thread thr = new Thread(new Runnable() {
				@Override
				public void run() {
					reinitialize();
				}
			});
			thr.start();
		}

		/**
		 * Reload shared preferences, absolutely overdraw all scene and prepare
		 * for new OpenGL issues
		 */
		private void reinitialize() {

			synchronized (TextureManager.getInstance()) {
				// prevent render thread from applying extra commands
				_initializing = true;
				_loadQueue.clear();
				// block render thread
				_renderLocker.lock();

				_world.removeAll();
				// After the flush, a loader run still holding an old container fails
				// containsTexture in getTextureFromFile and returns null instead of writing into
				// the new scene.
				TextureManager.getInstance().flush();

				_elapsedTimeCounter = 0;
				// re-read shared preferences
				loadSharedPreferences();
				// re-create picture containers
				createPictureContainers();
				// re-add textures to engine
				loadTextures();
				// re-create objects
				loadObjects();

				loadShaders();

				if (_galleryConfig.addFountain)
					createParticles();

				createScene();

				// This keeps the time spent initializing from counting as frame time; such a gap
				// would otherwise be clamped to a 400 ms step.
				_lastFrameTime = SystemClock.uptimeMillis();
				// in the end release render thread, and call loader thread
				_renderLocker.unlock();
				for (int i = 0; i < _pictureContainers.length; i++) {
					_loadQueue.add(_pictureContainers[i]);
				}

				_initializing = false;
				_startToLoad = true;
			}
		}

		/**
		 * Takes settings from preferences object
		 */
		private void loadSharedPreferences() {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// then read data from main shared preferences
			_galleryConfig.allFolders = settings.getBoolean(getString(R.string.ALL_FOLDERS_PREFS), true);
			if (!_galleryConfig.allFolders) {
				// read list and put it to selected folders
				SharedPreferences selFolders = getSharedPreferences(getString(R.string.SELECTED_FOLDERS_PREFS),
						MODE_PRIVATE);
				_galleryConfig.selectedFolders = SharedPreferencesList.readList(selFolders, "k");
			}

			// fill current autochange
			int curAutoChange = settings.getInt(getString(R.string.AUTOCHANGE_PREFS), 3);
			// AUTOCHANGE_TIMES values are compared with ms totals in onDrawFrame, and a value of 0
			// or less disables auto change.
			_galleryConfig.autochangeTime = Globals.AUTOCHANGE_TIMES[curAutoChange];
			// set texture quality
			int curTexQuality = settings.getInt(getString(R.string.TEXTURE_QUALITY_PREFS), 1);
			_galleryConfig.baseTextureSize = Globals.TEXTURE_QUALITY[curTexQuality];
			// set per_wall_pic
			// add +2 because offset positions starts from 2 values
			int picturePerWall = settings.getInt(getString(R.string.PICTURES_PER_WALL_PREFS), 0) + 2;
			_galleryConfig.setPicturesPerWall(picturePerWall);
			// define frame
			_galleryConfig.frameType = settings.getInt(getString(R.string.FRAME_TYPE_PREFS), 0);
			// image inset
			_galleryConfig.addWhiteBorder = settings.getBoolean(getString(R.string.WHITE_BORDER_PREFS), true);
			// spot smooth and intensity
			_galleryConfig.spotExponent = Globals.SPOT_SMOOTHNESS[settings.getInt(
					getString(R.string.SPOT_SMOOTH_PREFS), 2)];
			_galleryConfig.spotIntensity = Globals.SPOT_INTENSITY[4 - settings.getInt(
					getString(R.string.SPOT_INTENSITY_PREFS), 2)];
			// ambient light and fountain
			_galleryConfig.ambientLighting = settings.getInt(getString(R.string.AMBIENT_LIGHT_PREFS), 120);
			_galleryConfig.addFountain = settings.getBoolean(getString(R.string.ADD_FOUNTAIN_PREFS), true);

			for (int i = 0; i < 8; i++)
				_galleryConfig.spotLightsColors[i] = settings.getInt(Globals.SPOT_LIGHT_PREFS[i], 0xFFa0a0a0);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// render continuously
				setRenderMode(RENDERMODE_CONTINUOUSLY);
				// apply settings changed while hidden
				if (_isDirty) {
					_isDirty = false;
					Thread thr = new Thread(new Runnable() {
						@Override
						public void run() {
							reinitialize();
						}
					});
					thr.start();
				}
			} else {
				// render only on request
				setRenderMode(RENDERMODE_WHEN_DIRTY);
			}
		}

		/**
		 * While initializing, events go to the base engine. Otherwise only ACTION_DOWN is used,
		 * for picking.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (_initializing) {
				super.onTouchEvent(event);
				return;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				processPickup(event);
			}
		}

		// vars, used in setCameraPositionFromGuide
		private SimpleVector _vec = new SimpleVector();

		/**
		 * Drives the world's camera with the clamped frame time. The guide sets both the position
		 * and the look-at target.
		 */
		private void setCameraPositionFromGuide(long timeDelta) {
			Camera cam = _world.getCamera();
			_cameraGuide.calculatePositions(timeDelta);
			_vec.set(_cameraGuide.getPosition());
			cam.setPosition(_vec);
			_vec.set(_cameraGuide.getTarget());
			cam.lookAt(_vec);
		}

		/**
		 * First a bounds-only decode, then the sample size is taken from the shorter side, so that
		 * side stays near the limit. For 4000x3000 with a limit of 512, the value is
		 * round(3000/512) = 6. The decoder rounds this down to a power of two, 4, which gives
		 * 1000x750.
		 */
		private void calculateBitmapSamplesize(String imagePath, BitmapFactory.Options options, int limitation) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;
			int srcHeight = options.outHeight;
			int srcWidth = options.outWidth;
			int inSampleSize = 1;

			if (srcHeight > limitation || srcWidth > limitation) {
				if (srcWidth > srcHeight) {
					inSampleSize = Math.round((float) srcHeight / (float) limitation);
				} else {
					inSampleSize = Math.round((float) srcWidth / (float) limitation);
				}
			}
			options.inSampleSize = inSampleSize;
		}
	}
}
