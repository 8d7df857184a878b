/*
 * Checks the conditions and failure paths behind the main screen's jobs, reusing the static
 * helpers of MainScreenJobsTest. It covers the device admin and Pro gates, switches that turn each
 * other off or open their screens, and service restarts tied to the start toggle. It also covers
 * the preview against a real screen-off, a purchase of a product already owned, empty saved
 * labels, and store and feedback links that fall back to web pages or need Gmail.
 */
package dev.valsalor.suscreen;

import static dev.valsalor.suscreen.MainScreenJobsTest.admin;
import static dev.valsalor.suscreen.MainScreenJobsTest.answers;
import static dev.valsalor.suscreen.MainScreenJobsTest.app;
import static dev.valsalor.suscreen.MainScreenJobsTest.billing;
import static dev.valsalor.suscreen.MainScreenJobsTest.click;
import static dev.valsalor.suscreen.MainScreenJobsTest.dpm;
import static dev.valsalor.suscreen.MainScreenJobsTest.idleFor;
import static dev.valsalor.suscreen.MainScreenJobsTest.locked;
import static dev.valsalor.suscreen.MainScreenJobsTest.next;
import static dev.valsalor.suscreen.MainScreenJobsTest.nextScreen;
import static dev.valsalor.suscreen.MainScreenJobsTest.open;
import static dev.valsalor.suscreen.MainScreenJobsTest.prefs;
import static dev.valsalor.suscreen.MainScreenJobsTest.shown;
import static dev.valsalor.suscreen.MainScreenJobsTest.tap;
import static dev.valsalor.suscreen.MainScreenJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.android.vending.billing.StandInBillingService;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.screen.ScreenOffManager;
import dev.valsalor.suscreen.settings.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
    @After
    public void endPreview() {
        // Cleared after each test because the static flag survives between Robolectric tests, and
        // previews here set it.
        AppConstants.animPreviewActive = false;
    }

    @Test
    public void startToggleWithoutDeviceAdminSavesAndStartsNothing() {
        // The DeviceAdmin flag is not saved here, so the toggle neither saves toggle_start nor
        // starts SuperService.
        MainActivity a = open().get();
        click(a, R.id.toggle_start);
        assertFalse(prefs().getBoolean2("toggle_start"));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void proximityAndSmartCoverTurnEachOtherOff() {
        MainActivity a = admin();
        CompoundButton proximity = a.findViewById(R.id.swc_proximityCustom);
        CompoundButton cover = a.findViewById(R.id.swc_smartCoverCustom);
        // Turning smart cover on unchecks proximity, saves it as false and sets its label to
        // "Off"; the reverse holds below.
        click(a, R.id.swc_proximityCustom);
        click(a, R.id.swc_smartCoverCustom);
        assertFalse(proximity.isChecked());
        assertFalse(prefs().getBoolean2("toggle_proximity"));
        assertEquals("Off", text(a, R.id.tv_proximityDetail));
        assertTrue(prefs().getBoolean2("toggle_smartCover"));

        click(a, R.id.swc_proximityCustom);
        assertFalse(cover.isChecked());
        assertFalse(prefs().getBoolean2("toggle_smartCover"));
        assertEquals("Off", text(a, R.id.tv_smartCoverDetail));
        // The switch just turned on keeps its label "On".
        assertEquals("On", text(a, R.id.tv_proximityDetail));
    }

    @Test
    public void switchTurnedOnWithNeitherOptionOpensItsScreen() {
        // chk_pocketOff is saved, so the pocket switch opens nothing when turned on. Shake and
        // proximity have no option saved, so turning them on opens their screens.
        prefs().setBoolean("chk_pocketOff", true);
        MainActivity a = admin();
        click(a, R.id.swc_shakeCustom);
        assertEquals(ShakeSensorActivity.class.getName(), nextScreen());
        click(a, R.id.swc_proximityCustom);
        assertEquals(ProximitySensorActivity.class.getName(), nextScreen());
        click(a, R.id.swc_pocketCustom);
        assertNull(next());
        // Turning shake back off opens nothing.
        click(a, R.id.swc_shakeCustom);
        assertNull(next());
    }

    @Test
    public void switchesRestartTheServiceOnlyWhileStartIsOnInTheSameVisit() {
        MainActivity a = admin();
        // Start is turned on in this visit. Its own service start is cleared, so only the switch's
        // stop and start remain in the queues.
        click(a, R.id.toggle_start);
        shadowOf(app()).clearStartedServices();
        click(a, R.id.swc_shakeCustom);
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SuperService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // With start turned off again, a switch change starts no service.
        click(a, R.id.toggle_start);
        click(a, R.id.swc_proximityCustom);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void previewNeedsAnAnimationAndARealScreenOffAfterItLocks() {
        MainActivity a = admin();
        click(a, R.id.bt_animOffPreView);
        // With animPosition unset, the preview button launches nothing.
        assertNull(next());

        prefs().setInt("animPosition", 5);
        click(a, R.id.bt_animOffPreView);
        assertEquals(AnimActivity.class.getName(), nextScreen());
        // The preview sets the static flag that keeps AnimActivity from locking the screen.
        assertTrue(AppConstants.animPreviewActive);

        // A real lockScreen clears that flag before it starts AnimActivity, as AppConstants
        // describes. So the screen is unlocked when the animation starts and locked once 900 ms
        // have passed and the activity finishes.
        new ScreenOffManager(app(), dpm()).lockScreen();
        Intent real = next();
        assertEquals(AnimActivity.class.getName(), real.getComponent().getClassName());
        AnimActivity anim = Robolectric.buildActivity(AnimActivity.class, real).setup().get();
        assertFalse(locked());
        idleFor(900);
        assertTrue(anim.isFinishing());
        assertTrue(locked());
    }

    @Test
    public void lockedJobsOpenThePurchaseScreen() {
        prefs().setBoolean(AppConstants.PRO_KEY, false);
        MainActivity a = admin();
        // Without Pro, the double-tap switch springs back unchecked, is not saved and opens
        // IAPActivity, and the unlock button stays visible.
        click(a, R.id.swc_doubleTapOffCustom);
        assertFalse(((CompoundButton) a.findViewById(R.id.swc_doubleTapOffCustom)).isChecked());
        assertFalse(prefs().getBoolean2("toggle_doubleTapScreenOff"));
        assertEquals(IAPActivity.class.getName(), nextScreen());
        assertEquals(View.VISIBLE, shown(a, R.id.bt_unlock));
    }

    @Test
    public void ownedProductSavesProWithoutThePurchaseScreenAndProHidesAdsAndUnlock() {
        StandInBillingService service = billing();
        // The billing service reports the product owned, so tapping upgrade saves Pro and shows
        // the success toast without any purchase flow.
        service.setOwned(StandInBillingService.PRODUCT_ID);
        IAPActivity shop = Robolectric.buildActivity(IAPActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.bt_upgradePro);
        assertTrue(prefs().getBoolean2(AppConstants.PRO_KEY));
        assertTrue(ShadowToast.showedCustomToast("Upgraded successfully.", R.id.tv_toast));
        assertNull(shadowOf(shop).getLastIntentSenderRequest());

        // A screen opened with Pro hides the banner and the unlock button, and its menu shows the
        // Pro row in place of the Upgrade row.
        MainActivity a = admin();
        assertEquals(View.GONE, shown(a, R.id.adView));
        assertEquals(View.GONE, shown(a, R.id.bt_unlock));
        click(a, R.id.ibt_menu);
        assertEquals(View.VISIBLE, MainScreenJobsTest.dialog().findViewById(R.id.layout_proVersion).getVisibility());
        assertEquals(View.GONE, MainScreenJobsTest.dialog().findViewById(R.id.layout_upgrade).getVisibility());
        tap(R.id.layout_proVersion);
        assertTrue(ShadowToast.showedCustomToast("Thank you for using the Pro version.", R.id.tv_toast));
    }

    @Test
    public void emptySavedDetailsShowNoneOrDefaultAndSavedOnesShowThemselves() {
        MainActivity a = admin();
        // Empty saved values show "None" for the animation and both sounds and "Default" for the
        // language, and the speed reads "100" for progress 0.
        assertEquals("None", text(a, R.id.tv_animOffDetail));
        assertEquals("None", text(a, R.id.tv_soundOnDetail));
        assertEquals("None", text(a, R.id.tv_soundOffDetail));
        assertEquals("Default", text(a, R.id.tv_languageDetail));
        assertEquals("100", text(a, R.id.tv_animOffSpeed));

        prefs().setString("animScreenOffDetail", "Zoom in");
        prefs().setString("soundOffDetail", "Sound 2");
        // The language label reads languageDetailSelect. A speed of 400 reads "500", the same
        // plus-100 rule as the seek bar.
        prefs().setString("languageDetailSelect", "Korean");
        prefs().setInt("seekBar_animOffSpeed", 400);
        MainActivity b = open().get();
        assertEquals("Zoom in", text(b, R.id.tv_animOffDetail));
        assertEquals("Sound 2", text(b, R.id.tv_soundOffDetail));
        assertEquals("Korean", text(b, R.id.tv_languageDetail));
        assertEquals("500", text(b, R.id.tv_animOffSpeed));
        assertEquals(400, ((SeekBar) b.findViewById(R.id.seekBar_animOffSpeed)).getProgress());
    }

    @Test
    public void storeLinksOpenTheWebPageWhenNoStoreAnswers() {
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for any intent
        // that nothing resolves. Only the web pages are answered here, by a browser package, so
        // each recorded launch is the screen's fallback page.
        shadowOf(app()).checkActivities(true);
        String[] pages = {"http://play.google.com/store/apps/details?id=com.example.smartstatusbar",
                "http://play.google.com/store/apps/details?id=dev.valsalor.suscreen",
                "https://play.google.com/store/apps/developer?id=ExampleDeveloper"};
        for (String page : pages) {
            answers(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), "com.example.browser");
        }
        MainActivity a = admin();
        click(a, R.id.layout_statusBarPro);
        assertEquals(pages[0], next().getDataString());
        click(a, R.id.ibt_menu);
        // In the rating dialog, bt_upgradePro is the button that opens the store page.
        tap(R.id.layout_rating);
        tap(R.id.bt_upgradePro);
        assertEquals(pages[1], next().getDataString());
        click(a, R.id.ibt_menu);
        tap(R.id.layout_moreApp);
        assertEquals(pages[2], next().getDataString());
    }

    @Test
    public void ratingGoodOpensTheStoreAndBadSendsFeedbackThroughGmailOnly() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        // A mail app other than Gmail answers mailto, and bt_canclePro then launches nothing. Once
        // Gmail answers, feedback goes to Gmail's package with the version in the text.
        answers(mail, "com.example.mail");
        MainActivity a = admin();
        click(a, R.id.ibt_menu);
        tap(R.id.layout_rating);
        tap(R.id.bt_upgradePro);
        assertEquals("market://details?id=dev.valsalor.suscreen", next().getDataString());

        click(a, R.id.ibt_menu);
        tap(R.id.layout_rating);
        tap(R.id.bt_canclePro);
        assertNull(next());

        answers(mail, "com.google.android.gm");
        click(a, R.id.ibt_menu);
        tap(R.id.layout_rating);
        tap(R.id.bt_canclePro);
        Intent gmail = next();
        assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
        assertTrue(gmail.getStringExtra(Intent.EXTRA_TEXT).contains("Version 1.0"));
    }
}
