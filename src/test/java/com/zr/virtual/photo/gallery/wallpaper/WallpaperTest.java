/*
 * Runs the whole wallpaper engine through WallpaperHost over single-colour JPEGs written at test
 * time into a temporary folder. setUp turns the white border off and declares OpenGL ES 2.0, so
 * every test starts from the same settings, and each test sets its own preferences before starting
 * the host. tearDown destroys any engine a test made. Helpers write images, start the host and
 * wait until every picture shows, find a picture's texture and measure its mesh. The tests read
 * the engine's private state through WallpaperHost.field.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The wallpaper as the system runs it, over pictures made here and served by the media stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * The three colours differ by far more than 12 in at least two channels, so sameColour never
	 * mistakes one for another.
	 */
	static final int RED = 0xFFC81E1E, BLUE = 0xFF1E3CC8, GREEN = 0xFF1EC83C;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	SharedPreferences prefs;
	WallpaperHost host;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("white_border", false).commit();
		WallpaperHost.declareGlEs20(true);
	}

	@After
	public void tearDown() {
		if (host != null)
			host.stop();
	}

	/** A JPEG of one colour, with an EXIF orientation when given. */
	File image(String folder, String name, int width, int height, int argb, int orientation) throws Exception {
		File dir = new File(temp.getRoot(), folder);
		dir.mkdirs();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				img.setRGB(x, y, argb);
		File file = new File(dir, name);
		ImageIO.write(img, "jpg", file);
		// An orientation of 0 writes no EXIF tag.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			exif.saveAttributes();
		}
		// Returns the folder, not the file, because registerMedia and start take folders.
		return dir;
	}

	WallpaperHost start(File... folders) throws Exception {
		WallpaperHost.registerMedia(folders);
		host = new WallpaperHost();
		// The test fails unless every slot shows an opaque picture within 30 s of clock time.
		assertTrue(host.runUntilPicturesShown());
		return host;
	}

	static Texture texture(Object3D obj) {
		return TextureManager.getInstance().getTexture(obj.getTextureName());
	}

	static boolean sameColour(int expected, int actual) {
		// Shifts of 0, 8 and 16 compare the blue, green and red bytes and ignore alpha; 12 allows
		// for the colour shift that JPEG compression brings.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 12)
				return false;
		return true;
	}

	static int centre(Texture tex) {
		return tex.getPixel(tex.getWidth() / 2, tex.getHeight() / 2);
	}

	/** Width along the wall and height of an object's mesh. */
	static float[] size(Object3D obj) {
		float[] box = obj.getBoundingBox();
		return new float[] { Math.max(box[1] - box[0], box[5] - box[4]), box[3] - box[2] };
	}

	@Test
	public void startsTheRoomWithItsLightsAndFountains() throws Exception {
		// The colour for spot 5 reaches the light as intensities, with its green byte 0x66 and its
		// blue byte 0xCC; light 4 keeps 0xa0 from its default.
		prefs.edit().putInt("spot5", 0xFF3366CC).commit();
		start(image("a", "1.jpg", 40, 30, RED, 0));

		World world = host.world();
		Object3D[] room = host.field("_wallObjects");
		// The expected texture of each room object, in _wallObjects order; indices 5 and 7 are the
		// two that are left out of the world when the fountains are off.
		String[] textures = { "walls_tx", "walls_tx", "walls_tx", "walls_tx", "floor_tx", "frame2_tx", "ceil_tx",
				"frame2_tx" };
		for (int i = 0; i < textures.length; i++) {
			assertTrue(world.containsObject(room[i]));
			assertEquals(textures[i], room[i].getTextureName());
		}
		// The default is two pictures a wall on four walls, giving 8 slots.
		assertEquals(8, host.pictures().length);
		int particles = 0;
		for (Object3D obj : Collections.list(world.getObjects()))
			if ("particle_tx".equals(obj.getTextureName()))
				particles++;
		// Two fountains, each with particleCount particles.
		assertEquals(2 * new GalleryConfig().particleCount, particles);

		SpotLight[] lights = host.field("_spotLights");
		assertEquals(0x66, (int) lights[5].getIntensity().y);
		assertEquals(0xCC, (int) lights[5].getIntensity().z);
		assertEquals(0xa0, (int) lights[4].getIntensity().x);
		assertTrue(host.framesDrawn() > 0);
	}

	@Test
	public void leavesOutTheFountainsWhenTheyAreOff() throws Exception {
		prefs.edit().putBoolean("add_fountain", false).commit();
		start(image("a", "1.jpg", 40, 30, RED, 0));
		Object3D[] room = host.field("_wallObjects");
		assertFalse(host.world().containsObject(room[5]));
		assertFalse(host.world().containsObject(room[7]));
		assertNull(host.field("_particles"));
	}

	@Test
	public void withoutOpenGlEs20ShowsAToastAndRendersNothing() {
		WallpaperHost.declareGlEs20(false);
		host = new WallpaperHost();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Unfortunately your device doesn't support OpenGL ES 2.0", ShadowToast.getTextOfLatestToast());
		assertNull(host.field("_world"));
		assertEquals(0, host.framesDrawn());
	}

	@Test
	public void photosFitTheirWallShareInTheChosenFrameAndFadeIn() throws Exception {
		// five pictures a wall, gold frames
		prefs.edit().putInt("pictures_per_wall", 3).putInt("frame_type", 3).commit();
		WallpaperHost.registerMedia(image("a", "wide.jpg", 80, 20, RED, 0), image("b", "tall.jpg", 20, 40, BLUE, 0));
		host = new WallpaperHost();
		// The first wait asks for a picture that is in its enter sequence with some transparency
		// already set, so the fade itself is seen and not only its end.
		assertTrue(host.runUntil(() -> {
			for (PictureContainer cont : host.pictures() == null ? new PictureContainer[0] : host.pictures())
				if (cont.mode == PictureContainer.MODE_PLAY_ENTER_SEQUENCE && cont.currentTransparency > 0)
					return true;
			return false;
		}, 10000));
		assertTrue(host.runUntilPicturesShown());

		PictureContainer[] pictures = host.pictures();
		// Position 3 means 5 pictures a wall, and 4 walls make 20 slots.
		assertEquals(20, pictures.length);
		float frameWidth = new GalleryConfig().frameWidth;
		for (int i = 0; i < pictures.length; i++) {
			Object3D picture = pictures[i].getPictureGraphics();
			float[] size = size(picture);
			boolean wide = sameColour(RED, centre(texture(picture)));
			// The 80 × 20 photo keeps a ratio of 4 and the 20 × 40 photo a ratio of 0.5.
			assertEquals(wide ? 4 : 0.5f, size[0] / size[1], 0.01f);
			assertTrue(size[1] <= 35.01f);
			// Frame type 3 maps to the frame4_tx texture.
			assertEquals("frame4_tx", pictures[i].getPictureBorder().getTextureName());
			// neighbouring frames on a wall, 5 a wall, do not overlap and stay on the wall
			float[] frame = size(pictures[i].getPictureBorder());
			// The frame is the picture plus frameWidth on each side: 2 × 1.5 = 3 units wider.
			assertEquals(size[0] + 2 * frameWidth, frame[0], 0.01f);
			// With 5 a wall, getMaxImageWidth gives 110 / 5 - 3 - 4 = 15, so a frame is at most 18
			// units, under the 22-unit share of each picture.
			assertTrue(frame[0] < 110f / 5);
		}
	}

	@Test
	public void theWhiteBorderFramesThePhotoInsideItsTexture() throws Exception {
		prefs.edit().putBoolean("white_border", true).commit();
		start(image("a", "1.jpg", 40, 20, GREEN, 0));
		Texture tex = texture(host.pictures()[0].getPictureGraphics());
		assertEquals(256, tex.getWidth());
		// The corner pixel (2, 2) is white, so the border lies inside the texture, while the
		// centre keeps the photo's colour.
		assertEquals(0xFFFFFFFF, tex.getPixel(2, 2));
		assertTrue(sameColour(GREEN, centre(tex)));
	}

	@Test
	public void anExifRotatedPhotoComesOutTurned() throws Exception {
		start(image("a", "1.jpg", 40, 20, GREEN, ExifInterface.ORIENTATION_ROTATE_90));
		// Every slot shows the one photo; the 40 × 20 image turned by 90 degrees has a ratio of
		// 0.5.
		float[] size = size(host.pictures()[3].getPictureGraphics());
		assertEquals(0.5f, size[0] / size[1], 0.01f);
	}

	@Test
	public void withoutImagesTheFailedPlaceholderIsShown() throws Exception {
		File empty = temp.newFolder("empty");
		start(empty);
		for (PictureContainer cont : host.pictures()) {
			float[] size = size(cont.getPictureGraphics());
			// The placeholder has a 64 : 48 ratio, and its centre equals RED exactly, with no
			// tolerance.
			assertEquals(64f / 48f, size[0] / size[1], 0.01f);
			assertEquals(0xFFC81E1E, centre(texture(cont.getPictureGraphics())));
		}
	}

	@Test
	public void aBrokenPictureShowsThePlaceholderAndHoldsUpNoOther() throws Exception {
		File broken = temp.newFolder("broken");
		// The .jpg file holds text, so decoding fails; start still has to finish, which shows that
		// no slot waits on the failed picture.
		Files.write(new File(broken, "1.jpg").toPath(), "not a picture".getBytes());
		start(broken);
		for (PictureContainer cont : host.pictures())
			assertEquals(0xFFC81E1E, centre(texture(cont.getPictureGraphics())));
	}

	@Test
	public void selectedFoldersAloneGiveThePhotos() throws Exception {
		File a = image("a", "1.jpg", 40, 20, RED, 0);
		File b = image("b", "1.jpg", 40, 20, BLUE, 0);
		// Both folders are registered, but with all_folders off only b's path is stored, so only
		// blue may show.
		prefs.edit().putBoolean("all_folders", false).commit();
		SharedPreferencesList.writeList(RuntimeEnvironment.getApplication().getSharedPreferences("selected_folders", 0),
				Arrays.asList(b.getAbsolutePath() + "/"), "k");
		start(a, b);
		for (PictureContainer cont : host.pictures())
			assertTrue(sameColour(BLUE, centre(texture(cont.getPictureGraphics()))));
	}

	@Test
	public void afterTheSetTimeEveryPhotoChangesInTurn() throws Exception {
		prefs.edit().putInt("autochange", 1).commit();
		start(image("a", "1.jpg", 40, 20, RED, 0));
		// Frames of 200 ms cover the long waits below in fewer steps.
		host.step = 200;
		Set<Object3D> first = new HashSet<Object3D>();
		for (PictureContainer cont : host.pictures())
			first.add(cont.getPictureGraphics());
		PictureContainer[] pictures = host.pictures();
		host.runUntil(() -> false, 25000);
		assertTrue(first.contains(pictures[0].getPictureGraphics()));
		assertEquals(PictureContainer.MODE_NONE, pictures[0].mode);
		// The first slot keeps its first picture and sits idle through 25 s of clock time, then
		// starts its exit within the next 6 s.
		assertTrue(host.runUntil(() -> pictures[0].mode == PictureContainer.MODE_PLAY_EXIT_SEQUENCE, 6000));
		// staggered: the last one still waits its turn
		assertEquals(PictureContainer.MODE_COUNT_DELAY, pictures[7].mode);
		assertTrue(host.runUntil(() -> {
			for (PictureContainer cont : pictures)
				if (first.contains(cont.getPictureGraphics()) || cont.getPictureGraphics().getTransparency() != -1)
					return false;
			return true;
		}, 10000));
	}

	@Test
	public void neverKeepsThePhotos() throws Exception {
		prefs.edit().putInt("autochange", 0).commit();
		start(image("a", "1.jpg", 40, 20, RED, 0));
		host.step = 400;
		Object3D picture = host.pictures()[0].getPictureGraphics();
		host.runUntil(() -> false, 40000);
		assertSame(picture, host.pictures()[0].getPictureGraphics());
		// With autochange at position 0 the same object is still shown, and fully opaque, after 40
		// s of clock time.
		assertEquals(-1, picture.getTransparency());
	}

	/** The first picture that stands on the screen, with its pixel. */
	int[] onScreen(float dy) {
		// Each picture's centre is shifted by dy along y and projected; the first one that lands
		// strictly inside the 480 × 800 screen is returned with its pixel, or null if none does or
		// if the projection fails.
		for (int i = 0; i < host.pictures().length; i++) {
			SimpleVector at = host.pictures()[i].getPictureGraphics().getTranslation();
			at.y += dy;
			SimpleVector px = Interact2D.project3D2D(host.world().getCamera(), host.field("_frameBuffer"), at);
			if (px != null && px.x > 0 && px.x < WallpaperHost.WIDTH && px.y > 0 && px.y < WallpaperHost.HEIGHT)
				return new int[] { i, (int) px.x, (int) px.y };
		}
		return null;
	}

	@Test
	public void aTapOnAPhotoSwapsItAndOnTheBareWallChangesNothing() throws Exception {
		start(image("a", "1.jpg", 40, 20, RED, 0));
		int[] wall;
		// A shift of 26 is more than half of the 35-unit maximum height of a picture, so the point
		// lies on the wall beside it; frames run until the moving camera shows one.
		while ((wall = onScreen(-26)) == null)
			host.frame();
		host.tap(wall[1], wall[2]);
		for (PictureContainer cont : host.pictures())
			assertEquals(PictureContainer.MODE_NONE, cont.mode);

		// This runs in the same frame as the wall tap, so with no shift the point hits that
		// picture's centre.
		int[] hit = onScreen(0);
		PictureContainer tapped = host.pictures()[hit[0]];
		Object3D before = tapped.getPictureGraphics();
		host.tap(hit[1], hit[2]);
		assertEquals(PictureContainer.MODE_PLAY_EXIT_SEQUENCE, tapped.mode);
		assertTrue(host.runUntilPicturesShown());
		assertNotSame(before, tapped.getPictureGraphics());
		// The swapped-out picture object is removed from the world, not just hidden.
		assertFalse(host.world().containsObject(before));
	}

	@Test
	public void theCameraToursTheRoomTowardsTheGuidesTarget() throws Exception {
		start(image("a", "1.jpg", 40, 20, RED, 0));
		LinearCameraGuide guide = host.field("_cameraGuide");
		SimpleVector start = host.world().getCamera().getPosition();
		for (int i = 0; i < 200; i++) {
			host.frame();
			SimpleVector at = host.world().getCamera().getPosition();
			// Every frame the camera stays within |x| and |z| up to 54.1 and y from -40.1 to
			// -26.9.
			assertTrue(Math.abs(at.x) <= 54.1f && Math.abs(at.z) <= 54.1f && at.y <= -26.9f && at.y >= -40.1f);
			SimpleVector look = guide.getTarget().calcSub(at).normalize();
			// A dot product of 1 means the camera's z axis points straight at the guide's target
			// in every frame.
			assertEquals(1, look.calcDot(host.world().getCamera().getZAxis()), 0.001f);
		}
		// After 200 frames of 20 ms, or 4 s, the camera has moved more than one unit.
		assertTrue(host.world().getCamera().getPosition().calcSub(start).length() > 1);
	}

	@Test
	public void savedSettingsRebuildTheVisibleWallpaperAndWaitWhileHidden() throws Exception {
		start(image("a", "1.jpg", 40, 20, RED, 0));
		save(1);
		// Position 1 means 3 pictures a wall, or 12 slots, and the visible engine rebuilds to
		// that.
		assertTrue(host.runUntil(() -> host.pictures().length == 12, 5000));
		assertTrue(host.runUntilPicturesShown());

		host.setVisible(false);
		save(2);
		// While hidden, the slot count stays 12 after 200 ms of real time; the rebuild to 16
		// slots, for position 2, happens only once the engine is visible again.
		Thread.sleep(200);
		assertEquals(12, host.pictures().length);
		host.setVisible(true);
		assertTrue(host.runUntil(() -> host.pictures().length == 16, 5000));
		assertTrue(host.runUntilPicturesShown());
	}

	/** Picks pictures per wall on the settings screen and leaves it. */
	void save(int picturesPerWallPosition) {
		ActivityController<GallerySettingsActivity> settings = Robolectric.buildActivity(GallerySettingsActivity.class)
				.setup();
		((Spinner) settings.get().findViewById(R.id.spinPicPerWall)).setSelection(picturesPerWallPosition);
		// Pausing saves the choice and flips the signal flag, and draining the looper delivers
		// that change to the running engine.
		settings.pause();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
