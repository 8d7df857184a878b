/*
 * Provides a settings screen for where the feature is active (all, home screen, or outside
 * full-screen apps) and for the wakelock, notice, vibration and auto-start options. Checked-state
 * changes write a preference under a key named like the view id. Clicks then restart the
 * SuperService for the scope radios and the vibration box, but only if "toggle_start" was true.
 * The notice box also shows or cancels the notice through NoticeNotifier and sets the static
 * AppConstants.noticeShown flag to match.
 */
package dev.valsalor.suscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.notification.NoticeNotifier;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;
import dev.valsalor.suscreen.settings.VibrationHelper;

public class MoreSettingActivity extends AppCompatActivity implements View.OnClickListener,
                                                      CompoundButton.OnCheckedChangeListener
{
    ImageButton backButton;

    RadioButton enableHomeScreenRadio;
    RadioButton enableNonFullScreenRadio;
    RadioButton enableAllRadio;

    CheckBox    turboWakelockCheck;
    CheckBox    showNoticeCheck;
    CheckBox    vibrateCheck;
    CheckBox    autoStartCheck;

    PreferenceHelper prefs;
    Intent         serviceIntent;
    /**
     * Assigned at the end of onCreate, after the stored states are restored; until then it is
     * false, so restoring never starts or restarts the service.
     */
    boolean        serviceRunning;

    NoticeNotifier noticeManager;
    AdView adView;

    /**
     * Needs prefs to be assigned already, so it runs last in onCreate; any exception, such as a
     * missing ad view, is swallowed so the screen still opens.
     */
    public void loadAd()
    {
        try
        {
            // Advertisement
            adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (prefs.getBoolean2(AppConstants.pref_purchased))
                adView.setVisibility(View.GONE);
            else
                adView.loadAd(adRequest);
        }
        catch (Exception ignored) {}
    }

    /**
     * Runs both for taps and for setChecked calls in onCreate that change a state; apart from the
     * notice box it only writes preferences.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        switch (view.getId())
        {
            case R.id.rad_settingEnableAll:
                prefs.setBoolean("rad_settingEnableAll", isChecked);
                break;
            case R.id.rad_settingEnableHomeScreen:
                prefs.setBoolean("rad_settingEnableHomeScreen", isChecked);
                break;
            case R.id.rad_settingEnableNon_fullScreen:
                prefs.setBoolean("rad_settingEnableNon_fullScreen", isChecked);
                break;
            case R.id.chk_settingTurboWakelock:
                prefs.setBoolean("chk_settingTurboWakelock", isChecked);
                break;
            case R.id.chk_settingShowNotice:
                prefs.setBoolean("chk_settingShowNotice", isChecked);

                // Here the service is started without a stop first, so a running service just gets
                // another start request.
                if (serviceRunning) startService(serviceIntent);

                if (isChecked)
                {
                    noticeManager.show();
                    // Kept in step with the show and cancel calls so other code can read whether
                    // the notice is up.
                    AppConstants.noticeShown = true;
                }
                else
                {
                    noticeManager.cancel();
                    AppConstants.noticeShown = false;
                }
                break;
            case R.id.chk_settingVibrate:
                prefs.setBoolean("chk_settingVibrate", isChecked);
                break;
            case R.id.chk_settingAutoStart:
                prefs.setBoolean("chk_settingAutoStart", isChecked);
                break;
        }
    }

    /**
     * A tap on a CompoundButton toggles it and runs onCheckedChanged before this click callback,
     * so the new preference is already stored when the service restarts here. Only four ids have a
     * case; taps on the wakelock, notice and auto-start boxes do nothing here.
     */
    @Override
    public void onClick(View v)
    {
        // The cast holds because this listener is only attached to radio buttons and check boxes.
        boolean isChecked = ( (CompoundButton)v ).isChecked();

        switch (v.getId())
        {
            case R.id.rad_settingEnableAll:
                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                break;

            case R.id.rad_settingEnableHomeScreen:
                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.rad_settingEnableNon_fullScreen:
                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_settingVibrate:
                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }

                if (isChecked)
                {
                    VibrationHelper vibrationHelper = new VibrationHelper(getApplicationContext());
                    // Plays a short vibration only when vibration has just been switched on.
                    vibrationHelper.vibrate(30L);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_more_setting_setup);

        prefs           = new PreferenceHelper(getApplicationContext());
        serviceIntent   = new Intent(this, SuperService.class);
        noticeManager   = new NoticeNotifier(getApplicationContext());

        backButton                  = (ImageButton)findViewById(R.id.bt_settingBack);
        enableAllRadio              = (RadioButton)findViewById(R.id.rad_settingEnableAll);
        enableHomeScreenRadio       = (RadioButton)findViewById(R.id.rad_settingEnableHomeScreen);
        enableNonFullScreenRadio    = (RadioButton)findViewById(R.id.rad_settingEnableNon_fullScreen);
        turboWakelockCheck      = (CheckBox)findViewById(R.id.chk_settingTurboWakelock);
        showNoticeCheck         = (CheckBox)findViewById(R.id.chk_settingShowNotice);
        vibrateCheck            = (CheckBox)findViewById(R.id.chk_settingVibrate);
        autoStartCheck          = (CheckBox)findViewById(R.id.chk_settingAutoStart);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        enableAllRadio.setOnCheckedChangeListener(this);
        enableHomeScreenRadio.setOnCheckedChangeListener(this);
        enableNonFullScreenRadio.setOnCheckedChangeListener(this);
        turboWakelockCheck.setOnCheckedChangeListener(this);
        showNoticeCheck.setOnCheckedChangeListener(this);
        vibrateCheck.setOnCheckedChangeListener(this);
        autoStartCheck.setOnCheckedChangeListener(this);

        // check changes store the preference, clicks restart the service
        enableAllRadio.setOnClickListener(this);
        enableHomeScreenRadio.setOnClickListener(this);
        enableNonFullScreenRadio.setOnClickListener(this);
        turboWakelockCheck.setOnClickListener(this);
        showNoticeCheck.setOnClickListener(this);
        vibrateCheck.setOnClickListener(this);
        autoStartCheck.setOnClickListener(this);

        // Set all radios and checks based on PreferenceHelper values
        enableAllRadio.setChecked(prefs.getBoolean2("rad_settingEnableAll"));
        enableHomeScreenRadio.setChecked(prefs.getBoolean2("rad_settingEnableHomeScreen"));
        enableNonFullScreenRadio.setChecked(prefs.getBoolean2("rad_settingEnableNon_fullScreen"));

        // With neither the home-screen nor the non-full-screen option stored, the all option is
        // checked by default, which also stores true through onCheckedChanged.
        if (!enableHomeScreenRadio.isChecked() && !enableNonFullScreenRadio.isChecked())
            enableAllRadio.setChecked(true);

        turboWakelockCheck.setChecked(prefs.getBoolean2("chk_settingTurboWakelock"));
        showNoticeCheck.setChecked(prefs.getBoolean2("chk_settingShowNotice"));
        vibrateCheck.setChecked(prefs.getBoolean2("chk_settingVibrate"));
        autoStartCheck.setChecked(prefs.getBoolean2("chk_settingAutoStart"));
        serviceRunning = prefs.getBoolean2("toggle_start");

        loadAd();
    }
}
