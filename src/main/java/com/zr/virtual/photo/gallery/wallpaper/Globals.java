/*
 * Holds shared constants: the preference keys for the eight spot lights, the frame texture names,
 * lookup tables whose lengths match the settings screen's spinners, and speed and timing factors.
 */
package com.zr.virtual.photo.gallery.wallpaper;

public class Globals {
    public static final boolean SLIDEME_MODE = false;

    public static boolean _moveJoyOnLeft = false;

    public static final float ROTATION_SPEED_FACTOR = 0.0008f;
    public static final float FADE_ANIMATION_SPEED = 0.02f;
    public static final float MOVE_SPEED_FACTOR = 0.04f;

    /**
     * Eight keys, one per spot light button; index i holds light i's color.
     */
    public static final String[] SPOT_LIGHT_PREFS = {
            "spot0", "spot1", "spot2", "spot3", "spot4", "spot5", "spot6", "spot7"
    };

    public static final String[] FRAME_TEXTURES = {
            "frame1_tx",
            "frame2_tx",
            "frame3_tx",
            "frame4_tx",
            "frame5_tx"
    };

    public static final float[] SPOT_SMOOTHNESS = {
            12, 16, 20, 25, 35
    };

    public static final float[] SPOT_INTENSITY = {
            0.1f, 0.2f, 0.4f, 0.6f, 0.8f
    };

    /**
     * Milliseconds for each auto-change choice, for example 2 * 60 * 1000 = 120000 at index 3.
     */
    public static final int[] AUTOCHANGE_TIMES = {
            0, 30 * 1000, 60 * 1000, 2 * 60 * 1000, 3 * 60 * 1000, 4 * 60 * 1000,	5 * 60 * 1000,	10 * 60 * 1000
    };

    public static final int[] TEXTURE_QUALITY = {
            128, 256, 512
    };

    public static final int MIN_FRAME_TIME = 10;
    public static final int MAX_FRAME_TIME = 400;

    public static final float AREA_LIMIT = 54;
}
