/*
 * Shows the wallpaper's settings screen and keeps it in step with the default SharedPreferences.
 * onStart copies the stored values into the controls through loadPreferences, and onPause writes
 * them back through savePreferences, then flips a boolean in a separate signaling preferences
 * file. Spinner choices are stored as item positions, not labels. Folder choice goes through
 * SelectFolderDialog, which is filled from MediaStore, and its checked entries are kept in a
 * separate preferences file under the list key "k". Each of eight spot light buttons opens a color
 * picker whose chosen color is committed at once under that light's key, and a banner and an
 * interstitial ad are loaded as well.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class GallerySettingsActivity extends FragmentActivity implements SelectFolderDialog.IDialogEventReceiver, AmbilWarnaDialog.OnAmbilWarnaListener {

    /**
     * Created once in onCreate and reused for every folder selection, so its adapter holds the
     * folder list between showings.
     */
    private SelectFolderDialog _folderDialog;
    private SharedPreferences _defaultPreferences;
    private AdView _adView;
    private InterstitialAd _interstitial;
    /**
     * Index of the spot light whose picker is open. It is set on a button click and read by onOk
     * to choose the preference key, and it stays 0 until a button is clicked.
     */
    private int _selectedSpotLight;
    /**
     * Request code sent with the storage permission request.
     */
    final int REQ_PERMISSION = 321;

    /**
     * Position i pairs with Globals.SPOT_LIGHT_PREFS[i], so both arrays must stay eight long and
     * in the same order; prepareControls loops over exactly eight.
     */
    private int[] SPOT_LIGHT_BUTTONS = {
            R.id.btnLight0, R.id.btnLight1, R.id.btnLight2, R.id.btnLight3,
            R.id.btnLight4, R.id.btnLight5, R.id.btnLight6, R.id.btnLight7
    };

    /**
     * Click handler bound to one spot light index; it opens a color picker seeded with that
     * light's stored color.
     */
    private class SpotLightButtonClick implements View.OnClickListener {

        private int _lightId;

        public SpotLightButtonClick(int lightId) {
            _lightId = lightId;
        }

        @Override
        public void onClick(View v) {
            // Recorded before the dialog opens because onOk receives only the color, not the light
            // it belongs to.
            _selectedSpotLight = _lightId;

            // A light with no stored color starts the picker at mid gray, rgb(160, 160, 160).
            int color = _defaultPreferences.getInt(Globals.SPOT_LIGHT_PREFS[_lightId], Color.rgb(160, 160, 160));

            AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(GallerySettingsActivity.this, color, GallerySettingsActivity.this);
            colorPicker.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched first, because the spot light handlers and the load and save methods all read
        // it.
        _defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.settings_activity);

        // Asks for storage read access up front. The request is asynchronous, so the MediaStore
        // query in fillSelectedFoldersAdapter can still run without access and relies on its
        // SecurityException catch.
        checkPermission();

        // Must exist before the radio button handlers run, as both of them use its adapter.
        _folderDialog = SelectFolderDialog.create(this);

        prepareControls();

        // Look up the AdView as a resource and load a request.
        _adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        _adView.loadAd(adRequest);


        // Create an interstitial advertise, set listener and start loading.
        _interstitial = new InterstitialAd(this);
        _interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create an ad listener to show the interstitial as soon as it is loaded.
        _interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The application-wide flag keeps the interstitial from showing again once it has
                // been closed, until onBackPressed clears the flag.
                if (!((GalleryApp) getApplication())._dontShowInterstitial) {
                    _interstitial.show();
                }
            }

            @Override
            public void onAdClosed() {
                ((GalleryApp) getApplication())._dontShowInterstitial = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        // Loading starts only after the listener is set, so onAdLoaded is in place when the ad
        // arrives.
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        _interstitial.loadAd(interstitialRequest);

    }

    private void prepareControls() {
        ((Button) findViewById(R.id.btnAbout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create custom about dialog
                LayoutInflater inflater = getLayoutInflater();

                new AlertDialog.Builder(GallerySettingsActivity.this)
                        .setTitle(getString(R.string.app_name))
                        .setView(inflater.inflate(R.layout.about_dlg, null))
                        .create().show();
            }
        });

        ((Button) findViewById(R.id.btnPrivacyPolicy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GallerySettingsActivity.this, PolicyViewActivity.class);
                startActivity(i);
            }
        });
        ((ImageView) findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zr.virtual.photo.gallery"));
                startActivity(i);
            }
        });
        ((RadioButton) findViewById(R.id.rbSelectedFolders)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Folder choices live in their own preferences file, not in the default one that
                // holds the other settings.
                SharedPreferences prefs = GallerySettingsActivity.this.getSharedPreferences(GallerySettingsActivity.this.getString(R.string.SELECTED_FOLDERS_PREFS), MODE_PRIVATE);

                _folderDialog.setDialogEventReceiver(GallerySettingsActivity.this);
                // Refilled from MediaStore on every click, so newly added folders appear and
                // earlier choices are rechecked from the stored list.
                fillSelectedFoldersAdapter(prefs, _folderDialog.getSelectedFoldersAdapter());

                FragmentManager fm = getSupportFragmentManager();
                _folderDialog.show(fm, "folder_select_dlg");

            }
        });

        ((RadioButton) findViewById(R.id.rbAllFolders)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences prefs = GallerySettingsActivity.this.getSharedPreferences(GallerySettingsActivity.this.getString(R.string.SELECTED_FOLDERS_PREFS), MODE_PRIVATE);
                // Clearing the adapter first means storeSelectedFolders finds no checked items, so
                // choosing all folders passes an empty list to writeList under "k".
                _folderDialog.getSelectedFoldersAdapter().clear();
                storeSelectedFolders(prefs, _folderDialog.getSelectedFoldersAdapter());
            }
        });


        // Eight labels in the same order as the eight entries of Globals.AUTOCHANGE_TIMES, so
        // stored position 2 ("1 minute") pairs with 60000 ms.
        ArrayAdapter timeAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeAdapter.add("Never");
        timeAdapter.add("30 seconds");
        timeAdapter.add("1 minute");
        timeAdapter.add("2 minutes");
        timeAdapter.add("3 minutes");
        timeAdapter.add("4 minutes");
        timeAdapter.add("5 minutes");
        timeAdapter.add("10 minutes");

        ((Spinner) findViewById(R.id.spinAutochange)).setAdapter(timeAdapter);

        // Three entries, as many as Globals.TEXTURE_QUALITY holds (128, 256, 512).
        ArrayAdapter qualityAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        qualityAdapter.add(getString(R.string.low));
        qualityAdapter.add(getString(R.string.med));
        qualityAdapter.add(getString(R.string.high));

        ((Spinner) findViewById(R.id.spinQuality)).setAdapter(qualityAdapter);

        // Labels start at 2, so the stored position is the label minus two: position 0 means two
        // pictures and position 3 means five.
        ArrayAdapter picPerWallAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        picPerWallAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        picPerWallAdapter.add("2");
        picPerWallAdapter.add("3");
        picPerWallAdapter.add("4");
        picPerWallAdapter.add("5");

        ((Spinner) findViewById(R.id.spinPicPerWall)).setAdapter(picPerWallAdapter);

        // Positions 0 to 4 are named frame colors and position 5 is the random choice.
        ArrayAdapter typeAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeAdapter.add(getString(R.string.orange));
        typeAdapter.add(getString(R.string.silver));
        typeAdapter.add(getString(R.string.brown));
        typeAdapter.add(getString(R.string.gold));
        typeAdapter.add(getString(R.string.blue));
        typeAdapter.add(getString(R.string.random));

        ((Spinner) findViewById(R.id.spinFrameType)).setAdapter(typeAdapter);

        // Five positions, as many as Globals.SPOT_SMOOTHNESS holds; the intensity spinner below
        // uses the same labels and matches the five entries of Globals.SPOT_INTENSITY.
        ArrayAdapter spotLightSmoothAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        spotLightSmoothAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spotLightSmoothAdapter.add("1");
        spotLightSmoothAdapter.add("2");
        spotLightSmoothAdapter.add("3");
        spotLightSmoothAdapter.add("4");
        spotLightSmoothAdapter.add("5");

        ((Spinner) findViewById(R.id.spinSpotLightSmoothness)).setAdapter(spotLightSmoothAdapter);

        ArrayAdapter spotLightIntensityAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        spotLightIntensityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spotLightIntensityAdapter.add("1");
        spotLightIntensityAdapter.add("2");
        spotLightIntensityAdapter.add("3");
        spotLightIntensityAdapter.add("4");
        spotLightIntensityAdapter.add("5");

        ((Spinner) findViewById(R.id.spinSpotLightIntensity)).setAdapter(spotLightIntensityAdapter);

        ((SeekBar) findViewById(R.id.sbAmbientLevel)).setMax(200);

        // Each handler captures its own index i, so a click knows which light to edit.
        for (int i = 0; i < 8; i++) {
            ((ImageButton) findViewById(SPOT_LIGHT_BUTTONS[i])).setOnClickListener(
                    new SpotLightButtonClick(i));
        }

    }

    /**
     * Runs from onStart, after onCreate has filled the spinners, so each stored position has an
     * item to select. When a key is absent the defaults are all folders, position 3 ("2 minutes"),
     * quality position 1, two pictures per wall, the first frame, no border, middle smoothness and
     * intensity, ambient 120 of 200, and the fountain on.
     */
    private void loadPreferences() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgFolders);
        if (_defaultPreferences.getBoolean(getString(R.string.ALL_FOLDERS_PREFS), true)) {
            radioGroup.check(R.id.rbAllFolders);
        } else {
            radioGroup.check(R.id.rbSelectedFolders);
        }

        ((Spinner) findViewById(R.id.spinAutochange)).setSelection(_defaultPreferences.getInt(getString(R.string.AUTOCHANGE_PREFS), 3));
        ((Spinner) findViewById(R.id.spinQuality)).setSelection(_defaultPreferences.getInt(getString(R.string.TEXTURE_QUALITY_PREFS), 1));
        ((Spinner) findViewById(R.id.spinPicPerWall)).setSelection(_defaultPreferences.getInt(getString(R.string.PICTURES_PER_WALL_PREFS), 0));
        ((Spinner) findViewById(R.id.spinFrameType)).setSelection(_defaultPreferences.getInt(getString(R.string.FRAME_TYPE_PREFS), 0));

        ((CheckBox) findViewById(R.id.chkEnableBorder)).setChecked(_defaultPreferences.getBoolean(getString(R.string.WHITE_BORDER_PREFS), false));

        ((Spinner) findViewById(R.id.spinSpotLightSmoothness)).setSelection(_defaultPreferences.getInt(getString(R.string.SPOT_SMOOTH_PREFS), 2));
        ((Spinner) findViewById(R.id.spinSpotLightIntensity)).setSelection(_defaultPreferences.getInt(getString(R.string.SPOT_INTENSITY_PREFS), 2));
        ((SeekBar) findViewById(R.id.sbAmbientLevel)).setProgress(_defaultPreferences.getInt(getString(R.string.AMBIENT_LIGHT_PREFS), 120));

        ((CheckBox) findViewById(R.id.chkAddFountain)).setChecked(_defaultPreferences.getBoolean(getString(R.string.ADD_FOUNTAIN_PREFS), true));
    }

    /**
     * Runs on every onPause, so leaving the screen in any way saves it. All values are read
     * straight from the controls, not from fields.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = _defaultPreferences.edit();


        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgFolders);
        // Any other state, including no button checked (id -1), stores false.
        if (radioGroup.getCheckedRadioButtonId() == R.id.rbAllFolders) {
            editor.putBoolean(getString(R.string.ALL_FOLDERS_PREFS), true);
        } else {
            editor.putBoolean(getString(R.string.ALL_FOLDERS_PREFS), false);
        }


        // Positions are stored rather than labels, so reordering any adapter's entries changes the
        // meaning of values already saved.
        int selectedItem = ((Spinner) findViewById(R.id.spinAutochange)).getSelectedItemPosition();
        editor.putInt(getString(R.string.AUTOCHANGE_PREFS), selectedItem);

        selectedItem = ((Spinner) findViewById(R.id.spinQuality)).getSelectedItemPosition();
        editor.putInt(getString(R.string.TEXTURE_QUALITY_PREFS), selectedItem);

        selectedItem = ((Spinner) findViewById(R.id.spinPicPerWall)).getSelectedItemPosition();
        editor.putInt(getString(R.string.PICTURES_PER_WALL_PREFS), selectedItem);

        selectedItem = ((Spinner) findViewById(R.id.spinFrameType)).getSelectedItemPosition();
        editor.putInt(getString(R.string.FRAME_TYPE_PREFS), selectedItem);

        CheckBox chkEnableBorder = (CheckBox) findViewById(R.id.chkEnableBorder);
        editor.putBoolean(getString(R.string.WHITE_BORDER_PREFS), chkEnableBorder.isChecked());

        selectedItem = ((Spinner) findViewById(R.id.spinSpotLightSmoothness)).getSelectedItemPosition();
        editor.putInt(getString(R.string.SPOT_SMOOTH_PREFS), selectedItem);

        selectedItem = ((Spinner) findViewById(R.id.spinSpotLightIntensity)).getSelectedItemPosition();
        editor.putInt(getString(R.string.SPOT_INTENSITY_PREFS), selectedItem);

        int ambient = ((SeekBar) findViewById(R.id.sbAmbientLevel)).getProgress();
        editor.putInt(getString(R.string.AMBIENT_LIGHT_PREFS), ambient);

        CheckBox chkAddFountain = (CheckBox) findViewById(R.id.chkAddFountain);
        editor.putBoolean(getString(R.string.ADD_FOUNTAIN_PREFS), chkAddFountain.isChecked());

        // commit writes synchronously, so the settings are on disk before the signal below is
        // flipped.
        editor.commit();

        // Toggle the signaling flag so listeners notice the settings changed
        SharedPreferences spf = getApplicationContext().getSharedPreferences(
                getString(R.string.SIGNALING_PREFS_NAME), MODE_PRIVATE);
        // Only the change matters, not the value: the first save finds the default true and writes
        // false, and the next save writes true.
        boolean initialValue = spf.getBoolean("SET", true);

        SharedPreferences.Editor spEditor = spf.edit();
        spEditor.putBoolean("SET", !initialValue);
        spEditor.commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        loadPreferences();
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Lists one entry per image directory found by MediaStore, checked if its path is in the list
     * stored under "k". A refused query (no storage permission), a null or an empty result returns
     * early and leaves the adapter as it was.
     */
    private void fillSelectedFoldersAdapter(SharedPreferences prefs, CheckedListViewAdapter selectedFoldersAdapter) {
        Cursor cursor;
        String projection[] = {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA
        };

        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
        } catch (SecurityException e) {
            return;
        }

        if (cursor == null) {
            return;
        }

        if (cursor.moveToFirst() == false) {
            cursor.close();
            return;
        }

        int colNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int colDataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        ArrayList<String> processedFolders = new ArrayList<String>();
        // A folder is checked only when its path matches an entry here exactly, including the
        // trailing slash.
        ArrayList<String> checkedFolders = SharedPreferencesList.readList(prefs, "k");

        selectedFoldersAdapter.clear();
        processedFolders.clear();
        do {
            String bucketName = cursor.getString(colNameIndex);
            String dataFilePath = cursor.getString(colDataIndex);
            // Cuts off the file name but keeps the trailing slash, so /sdcard/DCIM/Camera/a.jpg
            // becomes /sdcard/DCIM/Camera/; a path with no slash becomes empty.
            dataFilePath = dataFilePath.substring(0, dataFilePath.lastIndexOf('/') + 1);

            // Rows are deduplicated by folder path, not by bucket name, so two folders that share
            // a display name both appear; the first row seen supplies the name.
            if (!processedFolders.contains(dataFilePath)) {
                processedFolders.add(dataFilePath);
                selectedFoldersAdapter.addItem(bucketName, dataFilePath, checkedFolders.contains(dataFilePath));
            }
        } while (cursor.moveToNext());

        cursor.close();
    }

    /**
     * Collects the itemSmallText of each checked item in the dialog's adapter and passes that list
     * to writeList under "k", the key that fillSelectedFoldersAdapter reads back.
     */
    private void storeSelectedFolders(SharedPreferences prefs, CheckedListViewAdapter selectedFoldersAdapter) {
        CheckedListViewAdapter folders = _folderDialog.getSelectedFoldersAdapter();
        ArrayList<CheckedListViewAdapter.ItemContainer> itemList = folders.getItemList();
        ArrayList<String> checkedFolders = new ArrayList<String>();
        for (CheckedListViewAdapter.ItemContainer item : itemList) {
            if (item.itemChecked) {
                checkedFolders.add(item.itemSmallText);
            }
        }
        SharedPreferencesList.writeList(prefs, checkedFolders, "k");
    }

    /**
     * Saves the dialog's checked folders to the folder preferences file when the user confirms the
     * dialog.
     */
    @Override
    public void onDialogOk(SelectFolderDialog selectFolderDlg) {
        SharedPreferences prefs = GallerySettingsActivity.this.getSharedPreferences(GallerySettingsActivity.this.getString(R.string.SELECTED_FOLDERS_PREFS), MODE_PRIVATE);
        storeSelectedFolders(prefs, _folderDialog.getSelectedFoldersAdapter());
    }

    /**
     * Stores the color for the light recorded in SpotLightButtonClick and commits it at once; the
     * signaling flag is flipped only later, when onPause runs savePreferences.
     */
    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        SharedPreferences.Editor editor = _defaultPreferences.edit();
        editor.putInt(Globals.SPOT_LIGHT_PREFS[_selectedSpotLight], color);
        editor.commit();
    }

    /**
     * Does nothing, so the stored color stays unchanged.
     */
    @Override
    public void onCancel(AmbilWarnaDialog dialog) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clearing the flag lets the next opening of this screen show an interstitial again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((GalleryApp) getApplication())._dontShowInterstitial = false;
    }

    private void checkPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQ_PERMISSION);
        }
    }
}
