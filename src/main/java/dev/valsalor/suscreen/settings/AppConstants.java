package dev.valsalor.suscreen.settings;

/**
 * Shared preference keys and the run-time flags that the service, the screens and the
 * animation share.
 */
public class AppConstants {
    /**
     * The pro purchase's preference key. The files name it in several ways; all of them are this
     * one key, so a purchase saved under one name unlocks every check.
     */
    public static final String PRO_KEY = "Pro";
    /**
     * Every alias must stay equal to PRO_KEY. Giving one its own string would split the purchase
     * across two keys.
     */
    public static final String PRO_PURCHASED = PRO_KEY;
    public static final String KEY_PRO_PURCHASED = PRO_KEY;
    public static final String KEY_PRO_VERSION = PRO_KEY;
    public static final String PREMIUM_UNLOCKED = PRO_KEY;
    public static final String PURCHASE_KEY = PRO_KEY;
    public static final String pref_purchased = PRO_KEY;

    /**
     * Static run-time flags. They live only in this process and read false again after it
     * restarts.
     */
    public static boolean noticeShown = false;
    public static boolean doubleTapScreenOffActive = false;
    public static boolean statusBarTapActive = false;
    public static boolean nonFullScreenActive = false;

    /**
     * True while AnimActivity plays a preview, so that it does not lock the screen; a real
     * screen-off sets it false before it starts the animation.
     */
    public static boolean animPreviewActive = false;
}
