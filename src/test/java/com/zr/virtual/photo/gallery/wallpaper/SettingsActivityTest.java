/*
 * Tests GallerySettingsActivity under Robolectric, each on a fresh activity. They cover its
 * defaults, how stored values fill the controls and are written back on pause, and the signal flag
 * kept in a separate preferences file. They also cover the folder dialog and the folders it
 * stores, the per-light colour picker, the about, rating and policy screens, and the one-time
 * interstitial. setUp gets the two preference files the activity uses. open builds the activity
 * and drains the main looper, so posted work such as showing the interstitial has run before a
 * test looks.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The settings screen, as the wallpaper picker opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * SPINNERS and SPINNER_KEYS are parallel arrays that pair each spinner with the preference key
	 * it saves to, so their order must match.
	 */
	static final int[] SPINNERS = { R.id.spinAutochange, R.id.spinQuality, R.id.spinPicPerWall, R.id.spinFrameType,
			R.id.spinSpotLightSmoothness, R.id.spinSpotLightIntensity };
	static final String[] SPINNER_KEYS = { "autochange", "texture_quality", "pictures_per_wall", "frame_type",
			"spot_smoothness", "spot_intensity" };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs;
	SharedPreferences folders;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		folders = app.getSharedPreferences("selected_folders", Context.MODE_PRIVATE);
	}

	GallerySettingsActivity open() {
		GallerySettingsActivity activity = Robolectric.buildActivity(GallerySettingsActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static int[] spinnerPositions(GallerySettingsActivity activity) {
		int[] positions = new int[SPINNERS.length];
		for (int i = 0; i < SPINNERS.length; i++)
			positions[i] = ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItemPosition();
		return positions;
	}

	static boolean checked(GallerySettingsActivity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void opensWithTheDefaults() {
		GallerySettingsActivity activity = open();
		assertEquals(R.id.rbAllFolders, ((RadioGroup) activity.findViewById(R.id.rgFolders)).getCheckedRadioButtonId());
		// These are the default positions of the six spinners, listed in SPINNERS order.
		assertTrue(Arrays.equals(new int[] { 3, 1, 0, 0, 2, 2 }, spinnerPositions(activity)));
		assertFalse(checked(activity, R.id.chkEnableBorder));
		assertTrue(checked(activity, R.id.chkAddFountain));
		SeekBar ambient = activity.findViewById(R.id.sbAmbientLevel);
		assertEquals(120, ambient.getProgress());
		assertEquals(200, ambient.getMax());
		// Six entries: positions 0 to 4 pick a fixed frame and 5 a random one, matching the range
		// of GalleryConfig.frameType.
		assertEquals(6, ((Spinner) activity.findViewById(R.id.spinFrameType)).getCount());
	}

	@Test
	public void showsStoredValuesAndSavesEachControlOnPause() {
		SharedPreferences.Editor editor = prefs.edit().putBoolean("all_folders", false)
				.putBoolean("white_border", true).putBoolean("add_fountain", false).putInt("ambient_light", 40);
		// The stored values are spinner positions, and the controls show them unchanged.
		int[] stored = { 7, 2, 3, 5, 4, 0 };
		for (int i = 0; i < SPINNERS.length; i++)
			editor.putInt(SPINNER_KEYS[i], stored[i]);
		// commit writes synchronously, so the activity built next reads these values.
		editor.commit();

		ActivityController<GallerySettingsActivity> controller = Robolectric
				.buildActivity(GallerySettingsActivity.class).setup();
		GallerySettingsActivity activity = controller.get();
		assertEquals(R.id.rbSelectedFolders,
				((RadioGroup) activity.findViewById(R.id.rgFolders)).getCheckedRadioButtonId());
		assertTrue(Arrays.equals(stored, spinnerPositions(activity)));
		assertTrue(checked(activity, R.id.chkEnableBorder));
		assertFalse(checked(activity, R.id.chkAddFountain));
		assertEquals(40, ((SeekBar) activity.findViewById(R.id.sbAmbientLevel)).getProgress());

		((RadioGroup) activity.findViewById(R.id.rgFolders)).check(R.id.rbAllFolders);
		int[] chosen = { 1, 0, 2, 4, 3, 1 };
		for (int i = 0; i < SPINNERS.length; i++)
			((Spinner) activity.findViewById(SPINNERS[i])).setSelection(chosen[i]);
		((CheckBox) activity.findViewById(R.id.chkEnableBorder)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.chkAddFountain)).setChecked(true);
		((SeekBar) activity.findViewById(R.id.sbAmbientLevel)).setProgress(180);
		// Nothing is written until this pause, which stores every control at once.
		controller.pause();

		assertTrue(prefs.getBoolean("all_folders", false));
		for (int i = 0; i < SPINNERS.length; i++)
			assertEquals(chosen[i], prefs.getInt(SPINNER_KEYS[i], -1));
		assertFalse(prefs.getBoolean("white_border", true));
		assertTrue(prefs.getBoolean("add_fountain", false));
		assertEquals(180, prefs.getInt("ambient_light", -1));
		// the wallpaper's signal flips on every save
		SharedPreferences signal = app.getSharedPreferences("settings_signal", Context.MODE_PRIVATE);
		// The first save leaves SET false, and the save after resume sets it to true.
		assertFalse(signal.getBoolean("SET", true));
		controller.resume().pause();
		assertTrue(signal.getBoolean("SET", false));
	}

	@Test
	public void selectedFoldersListsEachImageFolderOnceAndStoresTheCheckedOnes() throws Exception {
		File a = temp.newFolder("Camera"), b = temp.newFolder("Holiday");
		for (File file : new File[] { new File(a, "1.jpg"), new File(a, "2.png"), new File(b, "3.jpg") })
			file.createNewFile();
		// registerMedia grants the storage permission and adds the temporary root to the media
		// provider that the dialog reads.
		WallpaperHost.registerMedia(temp.getRoot());
		// Folder paths carry a trailing slash, in the same form as the adapter's small text.
		String pathA = a.getAbsolutePath() + "/", pathB = b.getAbsolutePath() + "/";
		// Only Camera is stored beforehand, so it alone should open ticked.
		SharedPreferencesList.writeList(folders, Collections.singletonList(pathA), "k");

		GallerySettingsActivity activity = open();
		activity.findViewById(R.id.rbSelectedFolders).performClick();
		idle();
		SelectFolderDialog dialog = (SelectFolderDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("folder_select_dlg");
		CheckedListViewAdapter adapter = dialog.getSelectedFoldersAdapter();
		// Two rows, though Camera holds two pictures: each folder is listed once.
		assertEquals(2, adapter.getCount());
		for (CheckedListViewAdapter.ItemContainer item : adapter.getItemList()) {
			boolean isA = item.itemSmallText.equals(pathA);
			assertEquals(isA ? "Camera" : "Holiday", item.itemText);
			assertEquals(isA ? pathA : pathB, item.itemSmallText);
			assertEquals(isA, item.itemChecked);
		}
		// the user ticks the other folder and presses OK
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		// This picks the row that is not yet ticked. getView with a null view builds a fresh row
		// bound to that item, and clicking its box writes the tick into the item through the
		// listener.
		int other = adapter.getItemList().get(0).itemChecked ? 1 : 0;
		View row = adapter.getView(other, null, new ListView(activity));
		row.findViewById(R.id.itemChecked).performClick();
		// OK passes the dialog to its receiver, which reads the adapter's items and stores the
		// ticked paths.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, SharedPreferencesList.readList(folders, "k").size());
		assertTrue(SharedPreferencesList.readList(folders, "k").containsAll(Arrays.asList(pathA, pathB)));

		((RadioButton) activity.findViewById(R.id.rbAllFolders)).performClick();
		// Choosing all folders empties the stored folder list.
		assertTrue(SharedPreferencesList.readList(folders, "k").isEmpty());

		// with the storage permission denied the dialog opens on an empty list
		Shadows.shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity.findViewById(R.id.rbSelectedFolders).performClick();
		idle();
		// The fragment found earlier is shown again, and its adapter is refilled empty.
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void aLightButtonOpensThePickerOnItsColourAndOkStoresItForThatLightOnly() {
		// Light 3 has a stored colour, and the picker opens on it, so pressing OK stores the same
		// value back.
		prefs.edit().putInt("spot3", 0xFF0000FF).commit();
		GallerySettingsActivity activity = open();
		for (int button : new int[] { R.id.btnLight3, R.id.btnLight6 }) {
			activity.findViewById(button).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(0xFF0000FF, prefs.getInt("spot3", 0));
		// Light 6 had nothing stored, so the value saved is the one the picker opened on.
		assertEquals(0xFFA0A0A0, prefs.getInt("spot6", 0));
		// The other lights stay absent, so OK writes only the light whose button opened the
		// picker.
		for (int light : new int[] { 0, 1, 2, 4, 5, 7 })
			assertFalse(prefs.contains(Globals.SPOT_LIGHT_PREFS[light]));
	}

	@Test
	public void aboutRateAndPrivacyPolicy() throws Exception {
		GallerySettingsActivity activity = open();
		activity.findViewById(R.id.btnAbout).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.app_name), Shadows.shadowOf(about).getTitle());

		activity.findViewById(R.id.imageButton1).performClick();
		Intent rate = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate button starts a view intent on the store page of the app's package.
		assertEquals("market://details?id=com.zr.virtual.photo.gallery", rate.getDataString());

		activity.findViewById(R.id.btnPrivacyPolicy).performClick();
		Intent policyIntent = Shadows.shadowOf(activity).getNextStartedActivity();
		// The policy screen is built from the same intent that the settings screen started.
		PolicyViewActivity policy = Robolectric.buildActivity(PolicyViewActivity.class, policyIntent).setup().get();
		WebView web = policy.findViewById(R.id.policyWebView);
		assertEquals("file:///android_asset/privacy_policy.html", Shadows.shadowOf(web).getLastLoadedUrl());
		// The page's asset must exist and be non-empty, as the web view only records the URL it
		// was given.
		assertTrue(policy.getAssets().open("privacy_policy.html").available() > 0);
		policy.findViewById(R.id.btnClosePolicy).performClick();
		assertTrue(policy.isFinishing());
	}

	@Test
	public void theInterstitialShowsOnceUntilSettingsAreLeftByBack() {
		open();
		// Opening the settings screen shows the interstitial, which is the latest dialog.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		idle();

		GallerySettingsActivity again = open();
		// No new dialog appears, as GalleryApp's _dontShowInterstitial was set when the first was
		// closed.
		assertTrue(ShadowDialog.getLatestDialog() == ad);
		again.onBackPressed();

		open();
		// Leaving by back cleared the flag, so the next opening shows a new interstitial.
		assertTrue(ShadowDialog.getLatestDialog() != ad);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
