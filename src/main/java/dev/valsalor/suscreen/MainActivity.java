/*
 * Drives the app's main settings screen: it loads saved preferences through PreferenceHelper,
 * shows them on a start toggle, six feature switches and a set of detail texts, and writes each
 * change back. When the saved start toggle is on, a feature switch change stops and starts
 * SuperService again so it rereads its settings; the start toggle itself starts or stops it. Rows
 * and buttons open feature settings screens, sound and animation dialogs, purchase, quick setup
 * and uninstall. onCreate finds views and builds intents before refreshStatus, and every resume
 * reruns the permission check and resyncs the toggle with the running service.
 */
package dev.valsalor.suscreen;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.valsalor.suscreen.Dialog.AboutDialog;
import dev.valsalor.suscreen.Dialog.AnimationDialog;
import dev.valsalor.suscreen.Dialog.SoundOffDialog;
import dev.valsalor.suscreen.Dialog.SoundOnDialog;
import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Receiver.Device_Admin;
import dev.valsalor.suscreen.Services.SuperAccessibilityService;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AdManager;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.LanguageManager;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.settings.SoundPlayer;

/**
 * Serves as both the checked-change listener for the start toggle and feature switches and the
 * click listener for rows, switches and buttons, dispatching each event on the view id.
 */
public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Mirrors of saved preferences, filled by refreshStatus; serviceEnabled is also set by the
     * start toggle and decides whether a switch change restarts the service. The chk flags record
     * whether an on or off sub-option is chosen for shake, proximity (the swipe pair) and pocket.
     */
    boolean serviceEnabled, shakeEnabled, shakeOnChecked, shakeOffChecked, proximityEnabled, swipeOnChecked, swipeOffChecked, pocketEnabled, pocketOnChecked, pocketOffChecked, smartCoverEnabled, doubleTapOffEnabled, doubleTapStatusBarEnabled, timerEnabled;
    private AdManager adManager;
    SwitchCompat swcShake, swcProximity, swcPocket, swcSmartCover, swcDoubleTapOff, swcDoubleTapStatusBar;
    ToggleButton toggleStart;
    /**
     * Built once in initIntents and reused on every click; quickSetupIntent carries Access=false,
     * unlike the one requestAccessibility builds.
     */
    Intent serviceIntent, shakeIntent, proximityIntent, pocketIntent, smartCoverIntent, doubleTapOffIntent, doubleTapStatusBarIntent, moreSettingIntent, timerIntent, iapIntent, quickSetupIntent;
    LinearLayout layoutShake, layoutProximity, layoutPocket, layoutSmartCover, layoutDoubleTapOff, layoutDoubleTapStatusBar, layoutAnimOff, layoutSoundOn, layoutSoundOff, layoutMoreSetting, layoutTimer, layoutLanguage, layoutStatusBarPro;
    ImageButton ibtMenu, btAnimOffCustom, btSoundOnCustom, btSoundOffCustom, btMoreSetting;
    /**
     * Static, so they can be reached without an instance; initViews reassigns them, so they point
     * at the views of the most recently created screen.
     */
    public static TextView tvShakeDetail, tvProximityDetail, tvPocketDetail, tvSmartCoverDetail, tvDoubleTapOffDetail, tvDoubleTapStatusBarDetail, tvAnimOffDetail, tvSoundOnDetail, tvSoundOffDetail, tvTimerDetail, tvLanguageDetail;
    AboutDialog aboutDialog;
    PreferenceHelper prefs;
    SoundOffDialog soundOffDialog;
    SoundOnDialog soundOnDialog;
    AnimationDialog animationDialog;
    RelativeLayout layoutAdsNews;
    TextView tvAnimOffSpeed;
    SeekBar seekBarAnimOffSpeed;
    Button btAnimOffPreview, btUnlock, btUninstall, btMenu;
    /**
     * Looked up in initAds; onPostResume hides it again for pro users.
     */
    AdView adView;

    /**
     * The language is applied before setContentView so the inflated layout picks up its strings;
     * if that throws, the layout loads with the current locale. Order matters below: prefs feeds
     * hideUnlockButton inside initViews, and initIntents must precede refreshStatus because
     * setChecked there can fire onCheckedChanged, which starts those intents.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageManager lang = null;
        try {
            lang = new LanguageManager(this);
            lang.applyLanguage(new PreferenceHelper(this).getString2("langCodeSelect"));
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_main);
        // ~ initial preferences, service intent and menu dialog ~
        prefs = new PreferenceHelper(this);
        serviceIntent = new Intent(this, SuperService.class);
        // Used by the top menu button; bt_menu and onCreateOptionsMenu build fresh instances
        // instead.
        aboutDialog = new AboutDialog(this);

        //  ~ initial start toggle and menu button ~
        toggleStart = (ToggleButton) findViewById(R.id.toggle_start);
        toggleStart.setOnCheckedChangeListener(this);  // ~ on toggle calling
        ibtMenu = (ImageButton) findViewById(R.id.ibt_menu);
        ibtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDialog.show();
            }
        });
        initViews();
        initIntents();
        refreshStatus();
        initAnimOffPreview();
        // The listener is already attached, so restoring a saved true fires onCheckedChanged,
        // which starts the service when DeviceAdmin is set. The explicit start below runs whether
        // or not DeviceAdmin is set; startService on a running service only delivers another start
        // command.
        toggleStart.setChecked(prefs.getBoolean2("toggle_start"));
        if (toggleStart.isChecked()) {
            startService(serviceIntent);
        }

        //  ~ initial ads
        initAds();
        initAdsNews();

        // Written by the language dialog's OK button; an empty string, as before any language has
        // been chosen, shows the default label.
        String languageDetail = prefs.getString2("languageDetailSelect");
        if (languageDetail.equals("")) {
            tvLanguageDetail.setText(getResources().getString(R.string.tv_default));
        } else {
            tvLanguageDetail.setText(languageDetail);
        }
    }

    /**
     * Scans the running-service list for an entry whose class name equals the given class's full
     * name. onPostResume uses it to sync the start toggle with the real service state rather than
     * the saved preference.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pro users get the banner hidden and no request is made; everyone else gets a fresh AdRequest
     * loaded into it. Any exception here is caught and ignored, leaving the screen without ads.
     */
    public void initAds() {
        try {
            // ~ AD initial ~
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            if (prefs.getBoolean2(AppConstants.PRO_KEY)) {
                adView.setVisibility(View.GONE);
            } else {
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The manager is created once and reused; each tap on the news banner asks it to show an ad.
     */
    public void initAdsNews() {
        layoutAdsNews = (RelativeLayout) findViewById(R.id.layout_ads_news);
        // ~ Admanager initial ~
        adManager = new AdManager(this);
        // ~ Admanager show
        layoutAdsNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adManager.showAd();
            }
        });
    }

    /**
     * Prepares the launch intents and the three dialogs once, so later clicks only call
     * startActivity or show.
     */
    public void initIntents() {
        // ~ Intent to  feature setting activity
        shakeIntent = new Intent(this, ShakeSensorActivity.class);
        proximityIntent = new Intent(this, ProximitySensorActivity.class);
        pocketIntent = new Intent(this, PocketSensorActivity.class);
        smartCoverIntent = new Intent(this, SmartCoverActivity.class);
        doubleTapOffIntent = new Intent(this, DoubleTapScreenOffActivity.class);
        doubleTapStatusBarIntent = new Intent(this, DoubleTapStatusBarActivity.class);
        moreSettingIntent = new Intent(this, MoreSettingActivity.class);
        timerIntent = new Intent(this, TimePickerOnOff.class);
        iapIntent = new Intent(this, IAPActivity.class);
        quickSetupIntent = new Intent(this, ActivityQuickSetup.class);
        // false tells quick setup this launch is not for the accessibility step;
        // requestAccessibility sends true.
        quickSetupIntent.putExtra("Access", false);

        // ~ animation/sound Dialog
        animationDialog = new AnimationDialog(this);
        soundOnDialog = new SoundOnDialog(this);
        soundOffDialog = new SoundOffDialog(this);
    }

    /**
     * Shows the saved animation name, or the None label when it is empty, and wires the speed
     * slider and preview button.
     */
    public void initAnimOffPreview() {
        String animOffDetail = prefs.getString2("animScreenOffDetail");
        if (animOffDetail.equals("")) {
            tvAnimOffDetail.setText(getResources().getString(R.string.tv_none));
        } else {
            tvAnimOffDetail.setText(animOffDetail);
        }
        // ~ initial preview about animScreenOff
        tvAnimOffSpeed = (TextView) findViewById(R.id.tv_animOffSpeed);
        seekBarAnimOffSpeed = (SeekBar) findViewById(R.id.seekBar_animOffSpeed);
        btAnimOffPreview = (Button) findViewById(R.id.bt_animOffPreView);
        // The slider stores 0 to 900 while the label shows progress plus 100, giving a shown range
        // of 100 to 1000.
        seekBarAnimOffSpeed.setMax(900);
        // ~ load saved anim speed
        int animSpeedOff = prefs.getInt2("seekBar_animOffSpeed");
        // Example: a saved 350 puts the thumb at 350 and the label at 450; an unsaved value reads
        // as 0 and shows 100, the same as 0 + 100.
        if (animSpeedOff == 0) {
            seekBarAnimOffSpeed.setProgress(0);
            tvAnimOffSpeed.setText("100");
        } else {
            seekBarAnimOffSpeed.setProgress(animSpeedOff);
            animSpeedOff += 100;
            tvAnimOffSpeed.setText("" + animSpeedOff);
        }

        seekBarAnimOffSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label changes while dragging; saving waits for the release below, so
                // one drag writes the preference once.
                tvAnimOffSpeed.setText("" + (progress + 100));  // ~set anim speed value from 100(min)
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefs.setInt("seekBar_animOffSpeed", seekBar.getProgress());  // ~ set anim speed
            }
        });

        btAnimOffPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved animPosition of 0 or less makes the button do nothing.
                if (prefs.getInt2("animPosition") > 0) {
                    AppConstants.animPreviewActive = true;  // ~ set boolean = true for you are now preview animation
                    Intent showPrevAnim = new Intent(getApplicationContext(), AnimActivity.class);
                    startActivity(showPrevAnim);
                }
            }
        });
    }

    /**
     * Saves each feature switch's new state under its toggle_ key, updates its detail text and,
     * when serviceEnabled, restarts SuperService. The start toggle instead starts or stops the
     * service. Proximity and smart cover exclude each other, and the two double-tap switches first
     * check purchase status or overlay permission.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            //~ toggle Start
            case R.id.toggle_start:
                // Turning on takes effect only when DeviceAdmin is saved true; otherwise nothing
                // is saved, the service is not started, and checkPermissions sends the user to
                // quick setup on the next resume. Turning off always saves and stops.
                if (isChecked) {
                    if (prefs.getBoolean2("DeviceAdmin")) {
                        prefs.setBoolean("toggle_start", isChecked);  // ~ saved isChecked to preference
                        serviceEnabled = isChecked;
                        startService(serviceIntent);  // ~ start service
                    }
                } else {
                    prefs.setBoolean("toggle_start", isChecked);  // ~ saved isChecked to preference
                    serviceEnabled = isChecked;
                    // serviceEnabled is updated here, so later switch changes in this session stop
                    // restarting the service.
                    stopService(serviceIntent);  // ~ stop service
                }
                break;

            case R.id.swc_shakeCustom:
                prefs.setBoolean("toggle_shake", isChecked);  // ~ saved isChecked to preference
                if (isChecked) {
                    tvShakeDetail.setText(getResources().getString(R.string.tv_on)); // ~ set status text
                } else {
                    tvShakeDetail.setText(getResources().getString(R.string.tv_off));
                }
                // The service is restarted so it re-reads the changed preference. This happens
                // only when the start toggle is on, as last saved by the toggle or read by refreshStatus.
                if (serviceEnabled) {
                    stopService(serviceIntent);  // ~ if service is running, stop service and start service
                    startService(serviceIntent);
                }
                break;

            case R.id.swc_proximityCustom:
                prefs.setBoolean("toggle_proximity", isChecked);  // ~ saved isChecked to preference
                // Turning proximity on turns smart cover off. Its preference is written first,
                // then setChecked(false) on the smart cover switch re-enters this method through
                // that case, which saves false again and may restart the service a second time.
                if (isChecked) { // uncheck SmartCover
                    if (prefs.getBoolean2("toggle_smartCover")) {
                        prefs.setBoolean("toggle_smartCover", false);
                        tvSmartCoverDetail.setText(getResources().getString(R.string.tv_off));
                        swcSmartCover.setChecked(false);
                    }
                    tvProximityDetail.setText(getResources().getString(R.string.tv_on));
                } else {
                    tvProximityDetail.setText(getResources().getString(R.string.tv_off));
                }
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;

            case R.id.swc_pocketCustom:
                prefs.setBoolean("toggle_pocket", isChecked);
                if (isChecked) {
                    tvPocketDetail.setText(getResources().getString(R.string.tv_on));
                } else {
                    tvPocketDetail.setText(getResources().getString(R.string.tv_off));
                }
                if (serviceEnabled) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;

            case R.id.swc_smartCoverCustom:
                prefs.setBoolean("toggle_smartCover", isChecked);  // ~ saved isChecked to preference
                // Mirror of the proximity case. Example: proximity on, user turns smart cover on,
                // so toggle_proximity becomes false, its text shows Off, and
                // swcProximity.setChecked(false) re-enters the proximity case with false.
                if (isChecked) {
                    // ~ uncheck Proximity
                    if (prefs.getBoolean2("toggle_proximity")) {
                        prefs.setBoolean("toggle_proximity", false);
                        tvProximityDetail.setText(getResources().getString(R.string.tv_off));
                        swcProximity.setChecked(false);
                    }
                    tvSmartCoverDetail.setText(getResources().getString(R.string.tv_on));
                } else {
                    tvSmartCoverDetail.setText(getResources().getString(R.string.tv_off));
                }
                if (serviceEnabled) {
                    stopService(serviceIntent);  // ~ if service is running, stop service and start service
                    startService(serviceIntent);
                }
                break;

            case R.id.swc_doubleTapOffCustom:
                if (prefs.getBoolean2(AppConstants.PRO_KEY)) {  // ~ if you are pro user, double tap screen off will works else it will be redirected to purchase this featured
                    // From API 23 on, turning it on checks the overlay permission first. Without
                    // it, quick setup opens and the preference stays unchanged while the switch
                    // still shows the new state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // ~ overlay permission is checked from android 6.0 (API 23) on
                        if (isChecked && !Settings.canDrawOverlays(this)) { // ~ check permission of show overlays before turning on
                            startActivity(quickSetupIntent);
                        } else {
                            prefs.setBoolean("toggle_doubleTapScreenOff", isChecked);  // ~ saved isChecked to preference
                            if (isChecked) {
                                // Opens quick setup at the accessibility step only when needed;
                                // see requestAccessibility.
                                requestAccessibility();
                                tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_on));
                            } else {
                                tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_off));
                            }
                            if (serviceEnabled) {
                                stopService(serviceIntent);  // ~ if service is running, stop service and start service
                                startService(serviceIntent);
                            }
                        }
                    } else {
                        // Below API 23 no overlay check applies, so the change is saved directly.
                        prefs.setBoolean("toggle_doubleTapScreenOff", isChecked);  // ~ saved isChecked to preference
                        if (isChecked) {
                            tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_on));
                            requestAccessibility();
                        } else {
                            tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_off));
                        }
                        if (serviceEnabled) {
                            stopService(serviceIntent);  // ~ if service is running, stop service and start service
                            startService(serviceIntent);
                        }
                    }
                } else {
                    // Non-pro users never change the preference: the switch is forced back off and
                    // the purchase screen opens.
                    swcDoubleTapOff.setChecked(false);  // ~ set toggle to false
                    startActivity(iapIntent);
                }
                break;

            case R.id.swc_doubleTapStatusBarCustom:
                // The same API 23+ overlay gate as double tap off, but with no pro check and no
                // accessibility request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // ~ overlay permission is checked from android 6.0 (API 23) on
                    if (isChecked && !Settings.canDrawOverlays(this)) { // ~ check permission of show overlays before turning on
                        startActivity(quickSetupIntent);
                    } else {
                        prefs.setBoolean("toggle_doubleTapStatusBar", isChecked);  // ~ saved isChecked to preference
                        if (isChecked) {
                            tvDoubleTapStatusBarDetail.setText(getResources().getString(R.string.tv_on));
                        } else {
                            tvDoubleTapStatusBarDetail.setText(getResources().getString(R.string.tv_off));
                        }
                        if (serviceEnabled) {
                            stopService(serviceIntent);  // ~ if service is running, stop service and start service
                            startService(serviceIntent);
                        }
                    }
                } else {
                    // Below API 23 the change is saved without the overlay check.
                    prefs.setBoolean("toggle_doubleTapStatusBar", isChecked);  // ~ saved isChecked to preference
                    if (isChecked) {
                        tvDoubleTapStatusBarDetail.setText(getResources().getString(R.string.tv_on));
                    } else {
                        tvDoubleTapStatusBarDetail.setText(getResources().getString(R.string.tv_off));
                    }
                    if (serviceEnabled) {
                        stopService(serviceIntent);  // ~ if service is running, stop service and start service
                        startService(serviceIntent);
                    }
                }
                break;
        }
    }

    /**
     * CompoundButton toggles itself before calling its click listener, so the isChecked reads
     * below see the new state. Rows open their settings screens or dialogs; buttons preview sounds
     * or open purchase, uninstall, menu and more settings.
     */
    @Override
    public void onClick(View v) {
        // ~ Intent to  feature setting activity
        switch (v.getId()) {
            case R.id.layout_shake:
                startActivity(shakeIntent);
                break;
            case R.id.swc_shakeCustom:
                // Example: shake switched on while neither chk_shakeOn nor chk_shakeOff is set
                // opens the shake settings so a mode can be picked; with either set, or when
                // switched off, nothing opens. The flags hold the values from the last
                // refreshStatus.
                if (swcShake.isChecked() && !shakeOnChecked && !shakeOffChecked) {
                    startActivity(shakeIntent);
                }
                break;
            case R.id.layout_proximity:
                startActivity(proximityIntent);
                break;
            case R.id.swc_proximityCustom:
                // The proximity switch uses the swipe on/off flags for the same test.
                if (swcProximity.isChecked() && !swipeOnChecked && !swipeOffChecked) {
                    startActivity(proximityIntent);
                }
                break;
            case R.id.layout_pocket:
                startActivity(pocketIntent);
                break;
            case R.id.swc_pocketCustom:
                if (swcPocket.isChecked() && !pocketOnChecked && !pocketOffChecked) {
                    startActivity(pocketIntent);
                }
                break;
            case R.id.layout_smartCover:
                startActivity(smartCoverIntent);
                break;
            case R.id.layout_doubleTapOff:
                startActivity(doubleTapOffIntent);
                break;
            case R.id.layout_doubleTapStatusBar:
                startActivity(doubleTapStatusBarIntent);
                break;
            case R.id.layout_animOff:
                animationDialog.show();
                break;
            case R.id.layout_soundOff:
                soundOffDialog.show();
                break;
            case R.id.layout_soundOn:
                soundOnDialog.show();
                break;
            case R.id.layout_timer:
                startActivity(timerIntent);
                break;
            case R.id.layout_language:
                startActivity(new Intent(getApplicationContext(), ActivityLanguage.class));
                break;
            case R.id.layout_moreSetting:
                startActivity(moreSettingIntent);
                break;
            case R.id.toggle_start:
                if (toggleStart.isChecked()) {
                }
                break;
            //  ~ IAP
            case R.id.layout_statusBarPro:
                // Tries the store app's market scheme first; if no activity handles it, the same
                // listing opens through its web address.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.smartstatusbar")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.smartstatusbar")));
                }
                break;
            //~ Button
            case R.id.bt_uninstall:
                showUninstallDialog();
                break;
            case R.id.bt_unlock:
                startActivity(iapIntent);
                break;
            case R.id.bt_menu:
                // A fresh AboutDialog each time, unlike the top menu button, which reuses
                // aboutDialog.
                new AboutDialog(this).show();
                break;
            case R.id.bt_animOffCustom:
                animationDialog.show();
                break;
            case R.id.bt_soundOnCustom:
                // Each tap builds a new player and plays the chosen on sound as a preview; the
                // next case does the same with the off sound.
                SoundPlayer soundPlayer = new SoundPlayer(getApplicationContext());
                soundPlayer.playOnSound();
                break;
            case R.id.bt_soundOffCustom:
                SoundPlayer soundPlayer2 = new SoundPlayer(getApplicationContext());
                soundPlayer2.playOffSound();
                break;
            case R.id.bt_moreSetting:
                startActivity(moreSettingIntent);
                break;
        }
    }

    /**
     * Runs on every resume: without a saved DeviceAdmin flag quick setup opens; with it, API 21+
     * also needs usage-stats access or quick setup opens. So quick setup comes back on each resume
     * until both are granted.
     */
    private void checkPermissions() {
        if (!new PreferenceHelper(this).getBoolean2("DeviceAdmin")) {
            try {
                startActivity(quickSetupIntent);
            } catch (Exception e) {
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // ~ usage stats permission exists only on android 5.0+ (API 21)+
                if (!hasUsageStatsPermission()) {
                    startActivity(quickSetupIntent);
                }
            }
        }
    }

    /**
     * Opens the system uninstall prompt for this package. Android refuses to uninstall an app that
     * is an active device admin, so when DeviceAdmin is saved true the admin component is
     * deactivated first; otherwise the prompt opens directly.
     */
    private void uninstallApp() {
        if (prefs.getBoolean2("DeviceAdmin")) {
            // Find the component name for the admin class,
            ComponentName adminComponent = new ComponentName(this, Device_Admin.class);
            DevicePolicyManager devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            devicePolicy.removeActiveAdmin(adminComponent);
            Intent intentRemove = new Intent(Intent.ACTION_DELETE);
            intentRemove.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intentRemove);
        } else {
            Intent intentRemove = new Intent(Intent.ACTION_DELETE);
            intentRemove.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intentRemove);
        }
    }

    /**
     * Reuses the purchase dialog layout, relabelled for a language change. Both buttons clear
     * iSelectLang, so onResume stops showing it once the user answers.
     */
    public void showLanguageDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // must request feature when want to hide titlebar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // set at very top of your code.
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT); // translucent pixel format.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION); // normal application window.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // enable stretch for this dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); // make dialog itself transparent.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  // dim what is behind the dialog.
        // The window settings above give a full-screen, see-through, dimmed dialog that enters and
        // leaves with the pause animation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.setContentView(R.layout.dialog_iap);
        // Touching outside does not close it, leaving the two buttons as the way to answer.
        dialog.setCanceledOnTouchOutside(false);  // ~ set setCanceledOnTouchOutside

        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_upgradePro);
        TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_canclePro);
        bt_ok.setText(context.getResources().getString(R.string.bt_ok));
        bt_cancel.setText(context.getResources().getString(R.string.bt_cancel));

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_dialog_message);
        tv_title.setText(context.getResources().getString(R.string.tv_language));
        tv_message.setText(context.getResources().getString(R.string.tv_languageDetail));
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the language at the saved languagePosition, copies languageDetail into
                // languageDetailSelect, which onCreate reads for the label, then finishes and
                // relaunches the activity so the layout inflates again in the new language.
                int position = prefs.getInt2("languagePosition");
                LanguageManager lang = new LanguageManager(MainActivity.this);  // ~ initial language
                lang.setLanguage(position);
                String languageDetail = prefs.getString2("languageDetail");
                prefs.setString("languageDetailSelect", languageDetail);  // ~ collect language detail on menu
                finish();
                Intent refresh = new Intent(MainActivity.this, MainActivity.class);
                startActivity(refresh);
                // Runs after finish(); the label is set on the closing instance, while the new
                // instance sets its own in onCreate.
                tvLanguageDetail.setText(prefs.getString2("languageDetail"));  // ~ show language detail on menu language
                prefs.setBoolean("iSelectLang", false);
                dialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setBoolean("iSelectLang", false);
                dialog.dismiss();
            }
        });

        // If show throws, the exception is ignored and iSelectLang stays true, so the next
        // onResume tries again.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show the menu dialog instead of an options menu.
        new AboutDialog(this).show();
        // Returning false keeps the options menu itself from being displayed.
        return false;
    }

    /**
     * Each item, action_settings included, is handed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onResume. The toggle follows whether SuperService is really running; when that
     * differs from the shown state, setChecked fires onCheckedChanged, which saves and starts or
     * stops the service. refreshStatus then reloads switches and texts, and the pro checks hide
     * the ad and unlock button after a purchase made on another screen.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isServiceRunning(SuperService.class, getApplicationContext())) {
            toggleStart.setChecked(true);
        } else {
            toggleStart.setChecked(false);
        }
        refreshStatus();
        // ~ Hide adview if purchase full-version
        if (prefs.getBoolean2(AppConstants.PRO_KEY)) {
            adView.setVisibility(View.GONE);
        }
        hideUnlockButton();
    }

    /**
     * The language dialog returns on each resume while iSelectLang is saved true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (prefs.getBoolean2("iSelectLang")) {
            showLanguageDialog(MainActivity.this);
        }
        // ~ device admin / usage access
        checkPermissions();
    }

    // ~ Initial findViewById and perform
    public void initViews() {
        // The switches get both listeners: the change listener saves state, the click listener may
        // then open the feature's settings screen. Rows, buttons and switches all route to this
        // activity.
        layoutShake = (LinearLayout) findViewById(R.id.layout_shake);
        layoutProximity = (LinearLayout) findViewById(R.id.layout_proximity);
        layoutPocket = (LinearLayout) findViewById(R.id.layout_pocket);
        layoutSmartCover = (LinearLayout) findViewById(R.id.layout_smartCover);
        layoutDoubleTapOff = (LinearLayout) findViewById(R.id.layout_doubleTapOff);
        layoutDoubleTapStatusBar = (LinearLayout) findViewById(R.id.layout_doubleTapStatusBar);
        layoutAnimOff = (LinearLayout) findViewById(R.id.layout_animOff);
        layoutSoundOn = (LinearLayout) findViewById(R.id.layout_soundOn);
        layoutSoundOff = (LinearLayout) findViewById(R.id.layout_soundOff);
        layoutMoreSetting = (LinearLayout) findViewById(R.id.layout_moreSetting);
        layoutTimer = (LinearLayout) findViewById(R.id.layout_timer);
        layoutLanguage = (LinearLayout) findViewById(R.id.layout_language);
        layoutStatusBarPro = (LinearLayout) findViewById(R.id.layout_statusBarPro);
        // ~ initial Layout onClick
        layoutShake.setOnClickListener(this);
        layoutProximity.setOnClickListener(this);
        layoutPocket.setOnClickListener(this);
        layoutSmartCover.setOnClickListener(this);
        layoutDoubleTapOff.setOnClickListener(this);
        layoutDoubleTapStatusBar.setOnClickListener(this);
        layoutAnimOff.setOnClickListener(this);
        layoutSoundOn.setOnClickListener(this);
        layoutSoundOff.setOnClickListener(this);
        layoutMoreSetting.setOnClickListener(this);
        layoutTimer.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        layoutStatusBarPro.setOnClickListener(this);


        swcShake = (SwitchCompat) findViewById(R.id.swc_shakeCustom);
        swcProximity = (SwitchCompat) findViewById(R.id.swc_proximityCustom);
        swcPocket = (SwitchCompat) findViewById(R.id.swc_pocketCustom);
        swcSmartCover = (SwitchCompat) findViewById(R.id.swc_smartCoverCustom);
        swcDoubleTapOff = (SwitchCompat) findViewById(R.id.swc_doubleTapOffCustom);
        swcDoubleTapStatusBar = (SwitchCompat) findViewById(R.id.swc_doubleTapStatusBarCustom);

        swcShake.setOnCheckedChangeListener(this);
        swcProximity.setOnCheckedChangeListener(this);
        swcPocket.setOnCheckedChangeListener(this);
        swcSmartCover.setOnCheckedChangeListener(this);
        swcDoubleTapOff.setOnCheckedChangeListener(this);
        swcDoubleTapStatusBar.setOnCheckedChangeListener(this);

        swcShake.setOnClickListener(this);
        swcProximity.setOnClickListener(this);
        swcPocket.setOnClickListener(this);
        swcSmartCover.setOnClickListener(this);
        swcDoubleTapOff.setOnClickListener(this);
        swcDoubleTapStatusBar.setOnClickListener(this);

        btAnimOffCustom = (ImageButton) findViewById(R.id.bt_animOffCustom);
        btSoundOnCustom = (ImageButton) findViewById(R.id.bt_soundOnCustom);
        btSoundOffCustom = (ImageButton) findViewById(R.id.bt_soundOffCustom);
        btMoreSetting = (ImageButton) findViewById(R.id.bt_moreSetting);
        btUnlock = (Button) findViewById(R.id.bt_unlock);
        btUninstall = (Button) findViewById(R.id.bt_uninstall);
        btMenu = (Button) findViewById(R.id.bt_menu);

        btAnimOffCustom.setOnClickListener(this);
        btSoundOnCustom.setOnClickListener(this);
        btSoundOffCustom.setOnClickListener(this);
        btMoreSetting.setOnClickListener(this);
        btUnlock.setOnClickListener(this);
        btUninstall.setOnClickListener(this);
        btMenu.setOnClickListener(this);

        // ~ initial TextView status
        tvShakeDetail = (TextView) findViewById(R.id.tv_shakeDetail);
        tvProximityDetail = (TextView) findViewById(R.id.tv_proximityDetail);
        tvPocketDetail = (TextView) findViewById(R.id.tv_pocketDetail);
        tvSmartCoverDetail = (TextView) findViewById(R.id.tv_smartCoverDetail);
        tvDoubleTapOffDetail = (TextView) findViewById(R.id.tv_doubleTapOffDetail);
        tvDoubleTapStatusBarDetail = (TextView) findViewById(R.id.tv_doubleTapStatusBarDetail);
        tvAnimOffDetail = (TextView) findViewById(R.id.tv_animOffDetail);
        tvSoundOnDetail = (TextView) findViewById(R.id.tv_soundOnDetail);
        tvSoundOffDetail = (TextView) findViewById(R.id.tv_soundOffDetail);
        tvTimerDetail = (TextView) findViewById(R.id.tv_timerDetail);
        tvLanguageDetail = (TextView) findViewById(R.id.tv_languageDetail);
        // Must stay after btUnlock is found above, since it reads that field.
        hideUnlockButton();
    }

    // ~ Refresh toggle button and setText status
    public void refreshStatus() {
        // serviceEnabled is read before any switch is set, because each setChecked that changes a
        // switch fires onCheckedChanged, which uses it to decide on a restart.
        serviceEnabled = prefs.getBoolean2("toggle_start");
        shakeEnabled = prefs.getBoolean2("toggle_shake");
        shakeOnChecked = prefs.getBoolean2("chk_shakeOn");
        shakeOffChecked = prefs.getBoolean2("chk_shakeOff");
        proximityEnabled = prefs.getBoolean2("toggle_proximity");
        swipeOnChecked = prefs.getBoolean2("chk_swipeOn");
        swipeOffChecked = prefs.getBoolean2("chk_swipeOff");
        pocketEnabled = prefs.getBoolean2("toggle_pocket");
        pocketOnChecked = prefs.getBoolean2("chk_pocketOn");
        pocketOffChecked = prefs.getBoolean2("chk_pocketOff");
        smartCoverEnabled = prefs.getBoolean2("toggle_smartCover");
        doubleTapOffEnabled = prefs.getBoolean2("toggle_doubleTapScreenOff");
        doubleTapStatusBarEnabled = prefs.getBoolean2("toggle_doubleTapStatusBar");
        timerEnabled = prefs.getBoolean2("toggle_timer");

        // These calls fire onCheckedChanged only when a switch's state actually changes.
        swcShake.setChecked(shakeEnabled);
        swcProximity.setChecked(proximityEnabled);
        swcPocket.setChecked(pocketEnabled);
        swcSmartCover.setChecked(smartCoverEnabled);
        swcDoubleTapOff.setChecked(doubleTapOffEnabled);
        // On API 21+ a saved double-tap-off setting shows as on only while
        // SuperAccessibilityService is connected; otherwise the switch is turned off, which
        // through onCheckedChanged saves false for pro users.
        if (swcDoubleTapOff.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SuperAccessibilityService.connected) {
                swcDoubleTapOff.setChecked(false);
                tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_off));
            }
        }
        // The double-tap switch runs its own check above, so it is set before the detail texts.
        swcDoubleTapStatusBar.setChecked(doubleTapStatusBarEnabled);
        if (shakeEnabled) {
            tvShakeDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvShakeDetail.setText(getResources().getString(R.string.tv_off));
        }
        if (proximityEnabled) {
            tvProximityDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvProximityDetail.setText(getResources().getString(R.string.tv_off));
        }
        if (pocketEnabled) {
            tvPocketDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvPocketDetail.setText(getResources().getString(R.string.tv_off));
        }
        if (smartCoverEnabled) {
            tvSmartCoverDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvSmartCoverDetail.setText(getResources().getString(R.string.tv_off));
        }
        // Reads the switch rather than doubleTapOffEnabled, so the accessibility check above is
        // reflected in the text.
        if (swcDoubleTapOff.isChecked()) {
            tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_off));
        }
        if (doubleTapStatusBarEnabled) {
            tvDoubleTapStatusBarDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvDoubleTapStatusBarDetail.setText(getResources().getString(R.string.tv_off));
        }
        if (timerEnabled) {
            tvTimerDetail.setText(getResources().getString(R.string.tv_on));
        } else {
            tvTimerDetail.setText(getResources().getString(R.string.tv_off));
        }
        // ~ initial sound detail on load text
        String soundOn = prefs.getString2("soundOnDetail");
        String soundOff = prefs.getString2("soundOffDetail");

        // An empty sound name shows the None label; the off sound below follows the same rule.
        if (soundOn.equals("")) {
            tvSoundOnDetail.setText(getResources().getString(R.string.tv_none));
        } else {
            tvSoundOnDetail.setText(soundOn);
        }

        if (soundOff.equals("")) {
            tvSoundOffDetail.setText(getResources().getString(R.string.tv_none));
        } else {
            tvSoundOffDetail.setText(soundOff);
        }
    }

    // ~ open setting allow app accessibility
    public void requestAccessibility() {
        // Opens quick setup with Access=true only on API 21+ and only while
        // SuperAccessibilityService reports it is not connected; otherwise nothing happens. Called
        // when the double-tap-off switch turns on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // ~ allow permission accessibility happen only android 5.0+ (API 21)+
            if (!SuperAccessibilityService.connected) { // ~ check is accessibility already allow or not
                Intent quickSetup = new Intent(this, ActivityQuickSetup.class);
                quickSetup.putExtra("Access", true);  // ~ true to goto accessibility.
                startActivity(quickSetup);
            }
        }
    }

    /**
     * mode starts at AppOpsManager.MODE_ALLOWED. So below API 21, where no check is made, this
     * returns true.
     */
    public boolean hasUsageStatsPermission() {
        boolean granted = false;
        ApplicationInfo appInfo;
        PackageManager pm = getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(getPackageName(), 0);
            int mode = AppOpsManager.MODE_ALLOWED;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // The op is checked for this app's own uid and package name from its
                // ApplicationInfo.
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        appInfo.uid, appInfo.packageName);
            }
            // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
            // read as not granted.
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, access is reported as not granted.
            return false;
        }
        return granted;
    }

    /**
     * Same layout as the language dialog, but shown as a system alert window with a blurred
     * background; OK runs uninstallApp and Cancel only closes it.
     */
    public void showUninstallDialog() {
        final Dialog dialog = new Dialog(this);
        // must request feature when want to hide titlebar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // set at very top of your code.
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT); // translucent pixel format.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // set dialog on the TopMost, even when user switcher to other apps.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // enable stretch for this dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); // make dialog itself transparent.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  // blur what is behind the dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.setContentView(R.layout.dialog_iap);
        dialog.setCanceledOnTouchOutside(false);  // ~ set setCanceledOnTouchOutside

        TextView bt_ok = (TextView) dialog.findViewById(R.id.bt_upgradePro);
        TextView bt_cancel = (TextView) dialog.findViewById(R.id.bt_canclePro);
        bt_ok.setText(getResources().getString(R.string.bt_ok));
        bt_cancel.setText(getResources().getString(R.string.bt_cancel));

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_dialog_message);
        tv_title.setText(getResources().getString(R.string.tv_uninstalling));
        tv_message.setText(getResources().getString(R.string.tv_uninstallDetail));
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallApp();
                dialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A system alert window needs the draw-over-other-apps permission; if show throws, quick
        // setup opens instead.
        try {
            dialog.show();
        } catch (Exception e) {
            startActivity(quickSetupIntent);
        }
    }

    /**
     * Only ever hides the button; it is called from initViews and from each onPostResume, so a
     * purchase shows on return to this screen.
     */
    public void hideUnlockButton(){
        // ~ Hide unlock feature button if purchase full-version
        if (prefs.getBoolean2(AppConstants.PRO_KEY)) {
            btUnlock.setVisibility(View.GONE);
        }
    }

    /**
     * The check reads the start toggle, not the service, and uses the same stop-then-start restart
     * as the switches before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (toggleStart.isChecked()) {
            stopService(serviceIntent);  // ~ if service is running, stop service and start service
            startService(serviceIntent);
        }
        super.onDestroy();
    }
}
