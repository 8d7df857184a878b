/*
 * Drives the main screen under Robolectric as a user would, one test per job. The jobs are the
 * start toggle and feature switches, the rows that open feature screens, the animation, speed,
 * sound and language pickers, the menu's links, uninstall, purchase and ads. Its static helpers
 * are reused by MainScreenRulesTest: open() and admin() build a resumed MainActivity and clear
 * what its start launched, and next() and dialog() read what the last action opened. Preferences,
 * running services and system managers are set through Robolectric shadows before the screen
 * starts.
 */
package dev.valsalor.suscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.ads.InterstitialAd;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Receiver.Device_Admin;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/** The main screen's jobs, one test each, as a person does them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    // ~ helpers, shared with MainScreenRulesTest ~
    static Application app() {
        // Robolectric gives each test a fresh application, so preferences written through it do
        // not carry over from one test to the next.
        return RuntimeEnvironment.getApplication();
    }

    static PreferenceHelper prefs() {
        return new PreferenceHelper(app());
    }

    /** Starts the main screen and forgets what its start opened. */
    static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing both queues matters because a start without the device admin launches
        // ActivityQuickSetup. Without the clear, later next() calls would return that launch
        // instead of what the test did.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearStartedServices();
        return c;
    }

    /** The main screen with the device admin granted. */
    static MainActivity admin() {
        // The flag must be saved before the screen starts, since its resume checks it; without it,
        // quick setup opens and the start toggle saves nothing.
        prefs().setBoolean("DeviceAdmin", true);
        return open().get();
    }

    static Intent next() {
        // Robolectric removes each intent it returns, so successive calls walk through the
        // launches in order and return null once none are left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String nextScreen() {
        Intent intent = next();
        // Guarded so that an empty queue yields null instead of a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static Dialog dialog() {
        // This is the most recently shown dialog, so tap() must come after the action that opens
        // the dialog it means.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the latest dialog. */
    static void tap(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Taps row pos of a list, as the list's touch does. */
    static void pick(ListView list, int pos) {
        // The adapter builds the row's view, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    static void running(boolean on) {
        // An empty list means SuperService is not running; the screen's resume reads this list to
        // set the start toggle.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        if (on) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), SuperService.class);
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    static DevicePolicyManager dpm() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    static boolean locked() {
        return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    static void idleFor(long ms) {
        // Advances the paused main looper's clock, running the tasks posted with delays that fall
        // due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands the billing stand-in in for the bind IAPActivity makes. */
    static StandInBillingService billing() {
        // Robolectric hands this object to a bind whose intent equals this one, so the action and
        // package must match exactly what IAPActivity binds with.
        StandInBillingService service = new StandInBillingService(app());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), service);
        return service;
    }

    /** Lets an installed app of the given package answer the intent. */
    static void answers(Intent intent, String pkg) {
        // The package manager resolves the intent to this entry, and the package is also set on
        // applicationInfo; the feedback tests read the package from the launched component.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static Field slot(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the owner's own class, not its
        // superclasses; setAccessible opens private ones such as adManager.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object field(Object owner, String name) throws Exception {
        return slot(owner, name).get(owner);
    }

    @After
    public void endPreview() {
        // The flag is static, so Robolectric does not reset it between tests, and a preview that
        // sets it would leave it set for the next test.
        AppConstants.animPreviewActive = false;
    }

    // ~ the jobs ~

    @Test
    public void startToggleRunsTheServiceAndFollowsItOnResume() {
        prefs().setBoolean("DeviceAdmin", true);
        ActivityController<MainActivity> c = open();
        ToggleButton toggle = c.get().findViewById(R.id.toggle_start);
        toggle.performClick();
        assertTrue(prefs().getBoolean2("toggle_start"));
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        toggle.performClick();
        assertFalse(prefs().getBoolean2("toggle_start"));
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // On resume the toggle follows whether SuperService is among the running services, not the
        // saved flag. When the service is not running, the saved flag is also rewritten to false.
        running(true);
        c.pause().resume();
        assertTrue(toggle.isChecked());
        running(false);
        c.pause().resume();
        assertFalse(toggle.isChecked());
        assertFalse(prefs().getBoolean2("toggle_start"));
    }

    @Test
    public void featureSwitchesSaveTheStateSetTheLabelAndRestartTheService() {
        // Pro and the overlay permission are granted first; without Pro, the double-tap switch
        // opens the purchase screen and stays off instead.
        prefs().setBoolean(AppConstants.PRO_KEY, true);
        ShadowSettings.setCanDrawOverlays(true);
        // The service is reported running, so the resume checks the start toggle, and each switch
        // change then stops and starts SuperService.
        running(true);
        MainActivity a = admin();
        int[] switches = {R.id.swc_shakeCustom, R.id.swc_proximityCustom, R.id.swc_pocketCustom,
                R.id.swc_smartCoverCustom, R.id.swc_doubleTapOffCustom, R.id.swc_doubleTapStatusBarCustom};
        int[] labels = {R.id.tv_shakeDetail, R.id.tv_proximityDetail, R.id.tv_pocketDetail,
                R.id.tv_smartCoverDetail, R.id.tv_doubleTapOffDetail, R.id.tv_doubleTapStatusBarDetail};
        String[] keys = {"toggle_shake", "toggle_proximity", "toggle_pocket", "toggle_smartCover",
                "toggle_doubleTapScreenOff", "toggle_doubleTapStatusBar"};
        for (int i = 0; i < switches.length; i++) {
            // Each switch starts from a fresh off state and is clicked twice, first on and then
            // off, and both clicks record a stop and a start of the service.
            for (boolean on : new boolean[] {true, false}) {
                click(a, switches[i]);
                assertEquals(keys[i], on, prefs().getBoolean2(keys[i]));
                assertEquals(keys[i], on ? "On" : "Off", text(a, labels[i]));
                assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
                assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
            }
        }
    }

    @Test
    public void rowsOpenTheFeatureScreens() {
        MainActivity a = admin();
        int[] rows = {R.id.layout_shake, R.id.layout_proximity, R.id.layout_pocket, R.id.layout_smartCover,
                R.id.layout_doubleTapOff, R.id.layout_doubleTapStatusBar, R.id.layout_moreSetting,
                R.id.bt_moreSetting, R.id.layout_timer, R.id.layout_language};
        Class<?>[] screens = {ShakeSensorActivity.class, ProximitySensorActivity.class, PocketSensorActivity.class,
                SmartCoverActivity.class, DoubleTapScreenOffActivity.class, DoubleTapStatusBarActivity.class,
                MoreSettingActivity.class, MoreSettingActivity.class, TimePickerOnOff.class, ActivityLanguage.class};
        // Both the moreSetting row and its bt_moreSetting button open MoreSettingActivity; next()
        // pops each launch, so every click is checked alone.
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            assertEquals(screens[i].getName(), nextScreen());
        }
    }

    @Test
    public void animationDialogSavesThePickAndSetsTheLabel() {
        MainActivity a = admin();
        click(a, R.id.layout_animOff);
        Dialog d = dialog();
        // Row 2 of the animation list is "CRT horizontal". The pick saves both the name and the
        // position, updates the label and dismisses the dialog.
        pick((ListView) d.findViewById(R.id.lv_anim), 2);
        assertEquals("CRT horizontal", prefs().getString2("animScreenOffDetail"));
        assertEquals(2, prefs().getInt2("animPosition"));
        assertEquals("CRT horizontal", text(a, R.id.tv_animOffDetail));
        assertFalse(d.isShowing());
    }

    @Test
    public void speedBarSavesOnReleaseAndPreviewPlaysWithoutLocking() throws Exception {
        MainActivity a = admin();
        SeekBar bar = a.findViewById(R.id.seekBar_animOffSpeed);
        // setProgress only moves the label, which shows progress plus 100, so 250 reads "350". The
        // value is saved only on onStopTrackingTouch, which is called here by hand because no
        // touch happens.
        bar.setProgress(250);
        assertEquals("350", text(a, R.id.tv_animOffSpeed));
        assertEquals(0, prefs().getInt2("seekBar_animOffSpeed"));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(250, prefs().getInt2("seekBar_animOffSpeed"));

        // A nonzero animPosition is needed before the preview launches anything, as the rules test
        // shows.
        prefs().setInt("animPosition", 3);
        click(a, R.id.bt_animOffPreView);
        Intent preview = next();
        assertEquals(AnimActivity.class.getName(), preview.getComponent().getClassName());
        AnimActivity anim = Robolectric.buildActivity(AnimActivity.class, preview).setup().get();
        // Waits the saved speed of 250 plus 900 ms. By then the preview activity is finishing, and
        // because it is a preview the screen stays unlocked.
        idleFor(250 + 900);
        assertTrue(anim.isFinishing());
        assertFalse(locked());
    }

    @Test
    public void soundDialogsSaveThePickAndThePlayButtonsPlayIt() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Robolectric's MediaPlayer shadow refuses a data source it has no media info for, so
        // every source gets an empty one. The create listener records each player the screen
        // makes, in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity a = admin();
        click(a, R.id.layout_soundOn);
        pick((ListView) dialog().findViewById(R.id.lv_soundOn), 3);
        click(a, R.id.layout_soundOff);
        pick((ListView) dialog().findViewById(R.id.lv_soundOff), 5);
        assertEquals("Sound 3", prefs().getString2("soundOnDetail"));
        assertEquals(3, prefs().getInt2("soundOnPosition"));
        assertEquals("Sound 3", text(a, R.id.tv_soundOnDetail));
        assertEquals("Sound 5", prefs().getString2("soundOffDetail"));
        assertEquals(5, prefs().getInt2("soundOffPosition"));
        assertEquals("Sound 5", text(a, R.id.tv_soundOffDetail));

        // Each play button creates a player from the saved position's raw resource: position 3
        // gives R.raw.s3 and position 5 gives R.raw.s5.
        click(a, R.id.bt_soundOnCustom);
        click(a, R.id.bt_soundOffCustom);
        assertEquals(2, players.size());
        assertEquals(R.raw.s3, players.get(0).getSourceResId());
        assertEquals(R.raw.s5, players.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void languagePickIsAppliedByTheMainScreensDialog() {
        // Row 3 of the language list is German; picking it saves the name, sets iSelectLang and
        // finishes the picker.
        ActivityLanguage language = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        pick((ListView) language.findViewById(R.id.lv_language), 3);
        assertTrue(language.isFinishing());
        assertEquals("German", prefs().getString2("languageDetail"));
        assertTrue(prefs().getBoolean2("iSelectLang"));

        MainActivity a = admin();
        // With iSelectLang set, the newly opened main screen shows a dialog. Its bt_upgradePro
        // button saves the code "de", clears the flag, finishes the screen and relaunches
        // MainActivity.
        tap(R.id.bt_upgradePro);
        assertEquals("de", prefs().getString2("langCodeSelect"));
        assertFalse(prefs().getBoolean2("iSelectLang"));
        assertTrue(a.isFinishing());
        Intent relaunch = next();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity b = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals("German", text(b, R.id.tv_languageDetail));
        // The relaunched screen applies the saved code to its own resources' locale.
        assertEquals("de", b.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Default, picked later, brings back the device's language.
        pick((ListView) Robolectric.buildActivity(ActivityLanguage.class).setup().get().findViewById(R.id.lv_language), 0);
        admin();
        tap(R.id.bt_upgradePro);
        MainActivity c = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        // Robolectric's default locale is English, so "en" shows that the saved pick no longer
        // overrides it.
        assertEquals("en", c.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void menuRowsOpenUpgradeShareMoreAppsFeedbackAndAbout() {
        // Gmail is made to answer mailto; the rating test shows that another mail app is not used
        // for feedback.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        answers(mail, "com.google.android.gm");
        MainActivity a = admin();
        click(a, R.id.ibt_menu);
        tap(R.id.layout_upgrade);
        assertEquals(IAPActivity.class.getName(), nextScreen());

        // The same menu dialog opens from ibt_menu, from bt_menu and from the options menu; each
        // opening is a new dialog, which tap() then reaches.
        click(a, R.id.bt_menu);
        tap(R.id.layout_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser, and the ACTION_SEND intent travels as the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=dev.valsalor.suscreen"));

        a.openOptionsMenu();
        tap(R.id.layout_moreApp);
        assertEquals("market://developer?id=ExampleDeveloper", next().getDataString());

        click(a, R.id.ibt_menu);
        tap(R.id.layout_feedback);
        Intent feedback = next();
        assertEquals("com.google.android.gm", feedback.getComponent().getPackageName());
        assertEquals("Feedback on Smart Screen", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        click(a, R.id.ibt_menu);
        tap(R.id.layout_about);
        String about = ((TextView) dialog().findViewById(R.id.tv_dialog_message)).getText().toString();
        // Matched by a pattern because the six-digit number and the OS name in parentheses are not
        // fixed text.
        assertTrue(about, about.matches("Version 1\\.0 \\(\\d{6}\\)\n Android OS: 35 \\(.+\\)"));
    }

    @Test
    public void uninstallOkRemovesTheDeviceAdminAndOpensDelete() {
        MainActivity a = admin();
        ComponentName admin = new ComponentName(a, Device_Admin.class);
        // The admin is made active in the shadow policy manager so that its removal can be seen;
        // bt_upgradePro is the confirm button of the uninstall dialog.
        shadowOf(dpm()).setActiveAdmin(admin);
        click(a, R.id.bt_uninstall);
        tap(R.id.bt_upgradePro);
        assertFalse(dpm().isAdminActive(admin));
        Intent delete = next();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:dev.valsalor.suscreen", delete.getDataString());
    }

    @Test
    public void unlockOpensThePurchaseAndABoughtProHidesAdsAndUnlock() {
        // Registered before the store screen starts, so that the screen's bind connects to this
        // service.
        billing();
        prefs().setBoolean("DeviceAdmin", true);
        ActivityController<MainActivity> c = open();
        MainActivity a = c.get();
        click(a, R.id.bt_unlock);
        Intent iap = next();
        assertEquals(IAPActivity.class.getName(), iap.getComponent().getClassName());
        IAPActivity shop = Robolectric.buildActivity(IAPActivity.class, iap).setup().get();
        // The service connection is delivered on the main looper, so the looper is idled before
        // the upgrade button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.bt_upgradePro);
        // The product is not owned yet, so the tap launches the purchase flow with request code
        // 1001. Pro stays unsaved until a result arrives.
        assertEquals(1001, shadowOf(shop).getLastIntentSenderRequest().requestCode);
        assertFalse(prefs().getBoolean2(AppConstants.PRO_KEY));

        // A RESULT_OK carrying purchase data with the product id is what saves Pro. The main
        // screen hides the banner and the unlock button only after it resumes.
        shop.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"example.smartscreen.pro\"}"));
        assertTrue(prefs().getBoolean2(AppConstants.PRO_KEY));
        c.pause().resume();
        assertEquals(View.GONE, shown(a, R.id.adView));
        assertEquals(View.GONE, shown(a, R.id.bt_unlock));
    }

    @Test
    public void bannerShowsUnlessProAndAdsRowShowsOrLoadsAnInterstitial() throws Exception {
        MainActivity a = admin();
        assertEquals(View.VISIBLE, shown(a, R.id.adView));
        // adManager and its interstitialAd are private, so they are read through reflection.
        Object ads = field(a, "adManager");
        Object first = field(ads, "interstitialAd");
        click(a, R.id.layout_ads_news);
        // While the ad is not loaded, the row replaces it with a new one instead of showing it.
        assertNotSame(first, field(ads, "interstitialAd"));

        boolean[] showed = {false};
        // The subclass reports itself loaded and records show(), so no network ad is needed.
        InterstitialAd loaded = new InterstitialAd(a) {
            @Override public boolean isLoaded() { return true; }
            @Override public void show() { showed[0] = true; }
        };
        slot(ads, "interstitialAd").set(ads, loaded);
        click(a, R.id.layout_ads_news);
        assertTrue(showed[0]);
        // A loaded ad is shown and kept in place.
        assertEquals(loaded, field(ads, "interstitialAd"));

        prefs().setBoolean(AppConstants.PRO_KEY, true);
        // Pro, read when the screen starts, hides the banner in a newly opened screen.
        assertEquals(View.GONE, shown(open().get(), R.id.adView));
    }

    @Test
    public void smartStatusBarRowOpensItsStorePage() {
        MainActivity a = admin();
        click(a, R.id.layout_statusBarPro);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.smartstatusbar", store.getDataString());
    }

    @Test
    public void resumeWithoutAdminOrUsageAccessOpensQuickSetup() {
        // Built without open(), so the launch made by the start is kept and checked here. With no
        // device admin, quick setup gets Access set to false.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Intent setup = next();
        assertEquals(ActivityQuickSetup.class.getName(), setup.getComponent().getClassName());
        assertFalse(setup.getBooleanExtra("Access", true));

        prefs().setBoolean("DeviceAdmin", true);
        shadowOf(app()).clearNextStartedActivities();
        // Once the admin flag is saved, resume opens nothing.
        c.pause().resume();
        assertNull(next());

        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Denying usage-stats access for this app's uid and package makes the next resume open
        // quick setup again, even with the admin saved.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
                app().getPackageName(), AppOpsManager.MODE_IGNORED);
        c.pause().resume();
        assertEquals(ActivityQuickSetup.class.getName(), nextScreen());
    }
}
