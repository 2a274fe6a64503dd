/*
 * Tests the building blocks of the wallpaper one at a time, each without a running engine: the
 * camera guide, the point-to-line distance, the screen joystick, the time-driven camera, the ad
 * banner and the list stored in preferences. Each test drives a part with fixed inputs and checks
 * the numbers that come out. The guide test reads a private field through ReflectionHelpers, and
 * the banner test advances the main looper's clock to see timed changes.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.threed.jpct.SimpleVector;
import com.zr.graphics.OverlaySprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The parts that the wallpaper rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void theCameraGuideRunsAlongItsCoursesAndTurnsAtEachEndInsideItsBox() {
		LinearCameraGuide guide = new LinearCameraGuide();
		guide.setMinX(-40);
		guide.setMaxX(40);
		guide.setMinY(-27);
		// The y bounds are given with the higher value first; the box check below accepts y from
		// -41 to -26, one unit around both bounds.
		guide.setMaxY(-40);
		guide.setMinZ(-40);
		guide.setMaxZ(40);
		guide.setSpeed(0.01f);
		// The guide's private course is read so that each position can be checked against it.
		GeomLine3D course = ReflectionHelpers.getField(guide, "_positionLine");
		// the first frame sets out at the speed the guide was built with
		guide.calculatePositions(20);
		SimpleVector last = new SimpleVector(guide.getPosition());
		SimpleVector direction = null;
		int turns = 0;
		for (int i = 0; i < 5000; i++) {
			guide.calculatePositions(20);
			SimpleVector step = guide.getPosition().calcSub(last);
			// 0.01 units a millisecond
			assertEquals(0.2f, step.length(), 0.001f);
			// A turn is counted when two consecutive step directions differ by more than about 2.6
			// degrees, the angle whose cosine is 0.999.
			if (direction != null && step.normalize().calcDot(direction) < 0.999f)
				turns++;
			direction = step.normalize();
			last.set(guide.getPosition());
			// Every position stays within one unit of the current course; the ratio written into
			// the FloatClass is not used here.
			assertTrue(course.getPointDistance(last, new FloatClass()) < 1);
			assertTrue(Math.abs(last.x) <= 41 && Math.abs(last.z) <= 41 && last.y >= -41 && last.y <= -26);
		}
		// The 5000 frames of 20 ms make 100 s, or 1000 units of travel, enough to reach an end
		// more than five times.
		assertTrue(turns > 5);
	}

	@Test
	public void aPointsDistanceIsToTheWholeLine() {
		GeomLine3D line = new GeomLine3D(new SimpleVector(0, 0, 0), new SimpleVector(2, 0, 0));
		FloatClass ratio = new FloatClass();
		// For (1, 1, 0) the foot of the perpendicular is (1, 0, 0): the distance is 1 and the
		// ratio is 1 / 2 of the segment.
		assertEquals(1, line.getPointDistance(new SimpleVector(1, 1, 0), ratio), 0.0001f);
		assertEquals(0.5f, ratio.value, 0.0001f);
		// For (6, 3, 4) the foot is (6, 0, 0), giving a ratio of 6 / 2 = 3 and a distance of
		// sqrt(9 + 16) = 5, so the line runs on past its end point.
		assertEquals(5, line.getPointDistance(new SimpleVector(6, 3, 4), ratio), 0.0001f);
		assertEquals(3, ratio.value, 0.0001f);
		// a line of no length gives 0 and leaves the ratio
		GeomLine3D point = new GeomLine3D(new SimpleVector(1, 1, 1), new SimpleVector(1, 1, 1));
		assertEquals(0, point.getPointDistance(new SimpleVector(5, 5, 5), ratio), 0);
		assertEquals(3, ratio.value, 0);
	}

	/**
	 * Builds a single-pointer event at time 0 with no meta state; the tests below pass it to
	 * processMotionEvent or onTouchEvent.
	 */
	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void theJoystickHasADeadZoneAReachAndLetsGo() {
		// reach 150 - 100 / 2 = 100 pixels around (500, 500)
		ScreenJoystick joy = new ScreenJoystick(new OverlaySprite(), 100, 150, 500, 500);
		joy.processMotionEvent(touch(MotionEvent.ACTION_DOWN, 700, 700));
		// A press at (700, 700) is about 283 px from the centre, beyond the 100 px reach, so no
		// pointer is captured.
		assertEquals(-1, joy.getTouchPointerId());

		joy.processMotionEvent(touch(MotionEvent.ACTION_DOWN, 500, 500));
		assertEquals(0, joy.getTouchPointerId());
		joy.processMotionEvent(touch(MotionEvent.ACTION_MOVE, 490, 500));
		// A point 10 px from the centre lies inside the dead zone, so the inclination stays 0.
		assertEquals(0, joy.getInclinationVectorX(), 0);
		joy.processMotionEvent(touch(MotionEvent.ACTION_MOVE, 444, 500));
		// A point 56 px left of the centre gives +0.5, so the inclination's x sign is the reverse
		// of the screen's x.
		assertEquals(0.5f, joy.getInclinationVectorX(), 0.001f);
		assertEquals(0, joy.getInclinationVectorY(), 0.001f);
		// past the reach the last value stays
		joy.processMotionEvent(touch(MotionEvent.ACTION_MOVE, 500, 300));
		assertEquals(0.5f, joy.getInclinationVectorX(), 0.001f);

		joy.processMotionEvent(touch(MotionEvent.ACTION_UP, 500, 300));
		// Lifting the finger releases the pointer and returns the inclination to 0, not to the
		// last value held.
		assertEquals(-1, joy.getTouchPointerId());
		assertEquals(0, joy.getInclinationVectorX(), 0);
	}

	@Test
	public void theTimedCameraTurnsByRateAndTimeAndMovesFlat() {
		TimeDependCamera camera = new TimeDependCamera();
		camera.setAngleSpeedY(0.001f);
		// A rate of 0.001 rad per ms over 500 ms turns the heading by 0.5 rad; only the size of x
		// is checked, not its sign.
		camera.rotateByTime(500);
		SimpleVector z = camera.getZAxis();
		assertEquals(Math.cos(0.5), z.z, 0.001);
		assertEquals(Math.sin(0.5), Math.abs(z.x), 0.001);
		// the pitch stops at straight up or down
		camera.setAngleSpeedY(0);
		camera.setAngleSpeedX(0.01f);
		// A rate of 0.01 over 1000 ms asks for 10 rad of pitch, which stops at straight up or
		// down, so |y| of the z axis is 1.
		camera.rotateByTime(1000);
		assertEquals(1, Math.abs(camera.getZAxis().y), 0.001);
		camera.setAngleSpeedX(-0.001f);
		camera.rotateByTime(1000);
		// past a full turn the heading goes on smoothly
		camera.setAngleSpeedX(0);
		camera.setCurrentAngleX(0);
		camera.setAngleSpeedY(0.001f);
		// The heading was 0.5 rad, and 399500 ms plus 1 ms at 0.001 add 399.501 rad, giving
		// 400.001 rad; the two animate calls also check the per-frame entry point.
		camera.animate(399500);
		camera.animate(1);
		assertEquals(Math.cos(400.001), camera.getZAxis().z, 0.001);
		assertEquals(Math.abs(Math.sin(400.001)), Math.abs(camera.getZAxis().x), 0.001);

		camera.setPosition(0, -30, 0);
		camera.setSpeedVector(0.002f, 0.01f);
		camera.moveByTime(1000);
		// Before storeCurrentRotationAxis has run, moveByTime leaves the position exactly where it
		// was.
		assertEquals(0, camera.getPosition().calcSub(new SimpleVector(0, -30, 0)).length(), 0);
		camera.storeCurrentRotationAxis();
		camera.moveByTime(1000);
		SimpleVector moved = camera.getPosition().calcSub(new SimpleVector(0, -30, 0));
		assertEquals(0, moved.y, 0.0001f);
		// After the axis is stored, 1000 ms at 0.002 and 0.01 per ms cover 2 and 10 units, or
		// hypot(2, 10) ≈ 10.2, with y unchanged.
		assertEquals(Math.hypot(2, 10), moved.length(), 0.01f);
	}

	@Test
	public void theAdBannerCyclesAndOpensTheShownBannersAddress() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZrAdBanner banner = new ZrAdBanner(activity);
		banner.addBannerImageResource(R.drawable.thumbnail, "http://one.example");
		banner.addBannerImageResource(R.drawable.btn_placeholder, "http://two.example");
		// Draining the looper runs the banner's posted work; the banner added last is the one
		// shown first.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_placeholder, Shadows.shadowOf(banner.getDrawable()).getCreatedFromResId());
		// After 4000 ms of looper time the first banner is shown again.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(4000, TimeUnit.MILLISECONDS);
		assertEquals(R.drawable.thumbnail, Shadows.shadowOf(banner.getDrawable()).getCreatedFromResId());

		// A press starts an activity whose data is the address of the banner shown at that moment,
		// which is the first one here.
		banner.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("http://one.example", opened.getDataString());

		// in a window it cycles, and once out of it it stops
		activity.setContentView(banner);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btn_placeholder, Shadows.shadowOf(banner.getDrawable()).getCreatedFromResId());
		((ViewGroup) banner.getParent()).removeView(banner);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(4000, TimeUnit.MILLISECONDS);
		assertEquals(R.drawable.btn_placeholder, Shadows.shadowOf(banner.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aStoredListReadsBackWithoutLeftovers() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("list", 0);
		SharedPreferencesList.writeList(prefs, Arrays.asList("/a/", "/b/", "/c/"), "k");
		assertEquals(Arrays.asList("/a/", "/b/", "/c/"), SharedPreferencesList.readList(prefs, "k"));
		SharedPreferencesList.writeList(prefs, Arrays.asList("/d/"), "k");
		assertEquals(Arrays.asList("/d/"), SharedPreferencesList.readList(prefs, "k"));
		// After the shorter list is written only two entries remain in the file, so the longer
		// list leaves nothing behind.
		assertEquals(2, prefs.getAll().size());
	}
}
