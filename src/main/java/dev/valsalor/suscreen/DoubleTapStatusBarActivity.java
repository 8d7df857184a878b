/*
 * Provides the settings screen for a double-tap touch area: an on/off toggle, four position radios
 * and a width slider. Each change is written to PreferenceHelper under a key named like its view
 * id. If the "toggle_start" preference was true when the screen opened, the SuperService is
 * stopped and started again after each write. The slider's maximum is the screen width, and full
 * width goes with the over-status-bar position in both directions: choosing that radio sets the
 * slider to full width, and releasing the slider at full width selects that radio.
 */
package dev.valsalor.suscreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.DisplayUtil;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/**
 * Acts as the listener for the toggle, every radio button, the radio group and the seek bar; each
 * callback switches on the view id to find the setting.
 */
public class DoubleTapStatusBarActivity extends AppCompatActivity implements
                                                  CompoundButton.OnCheckedChangeListener,
                                                  RadioGroup.OnCheckedChangeListener,
                                                  SeekBar.OnSeekBarChangeListener
{
    ImageButton backButton;
    SeekBar widthSeekBar;

    RadioGroup positionGroup;
    RadioButton leftCustomRadio;
    RadioButton rightCustomRadio;
    RadioButton centerCustomRadio;
    RadioButton overStatusBarRadio;

    PreferenceHelper       prefs;
    Intent                 serviceIntent;
    Intent                 quickSetupIntent;
    /**
     * Read once from "toggle_start" in onCreate, so a change to that preference while this screen
     * is open is not seen here.
     */
    boolean                serviceRunning;
    DisplayUtil            widthHelper;
    /**
     * Replaced in onCreate by the screen width from DisplayUtil; it is both the slider maximum and
     * the full-width value used for the over-status-bar position.
     */
    int                    maxWidth = 100;
    ToggleButton           toggleButton;
    AdView adView;

    /**
     * Needs prefs to be assigned already, so it runs last in onCreate; any exception, such as a
     * missing ad view, is swallowed so the settings still open.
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

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        switch (view.getId())
        {
            case R.id.toggle_doubleTapStatusBar :
            {
                // The overlay permission check runs from SDK level 23 on; below it the preference
                // is stored without a check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (isChecked && !Settings.canDrawOverlays(this))
                    {
                        // Without overlay permission the user is sent to quick setup and the
                        // toggle is reverted; turning it off needs no permission.
                        startActivity(quickSetupIntent);
                        // setChecked(false) calls this method again with isChecked false, which
                        // takes the else branch, stores false and restarts a running service.
                        toggleButton.setChecked(false);
                    }
                    else
                    {
                        prefs.setBoolean("toggle_doubleTapStatusBar", isChecked);

                        if (serviceRunning)
                        {
                            // The restart comes after the preference write, so the service is
                            // started again only once the new value is stored.
                            stopService(serviceIntent);
                            startService(serviceIntent);
                        }
                    }
                }
                else
                {
                    prefs.setBoolean("toggle_doubleTapStatusBar", isChecked);

                    if (serviceRunning)
                    {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                }
            }
                break;
            case R.id.rad_centerCustom :
            {
                prefs.setBoolean("rad_centerCustom", isChecked);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            }
                break;
            case R.id.rad_leftCustom :
            {
                prefs.setBoolean("rad_leftCustom", isChecked);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            }
                break;
            case R.id.rad_rightCustom :
            {
                prefs.setBoolean("rad_rightCustom", isChecked);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            }
                break;
            case R.id.rad_overStatusBar :
            {
                prefs.setBoolean("rad_overStatusBar", isChecked);

                // Once onCreate has attached the seek bar listener, this setProgress also reaches
                // onProgressChanged, which stores the full width and may restart the service a
                // second time.
                if (isChecked)
                    widthSeekBar.setProgress(maxWidth);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        switch (radioGroup.getId())
        {
            case R.id.radGroup_positionCustom :
            {
                switch (i)
                {
                    case R.id.rad_centerCustom :
                        prefs.setInt("radGroup_positionCustom", 1);
                        break;
                    case R.id.rad_leftCustom :
                        prefs.setInt("radGroup_positionCustom", 2);
                        break;
                    case R.id.rad_rightCustom :
                        prefs.setInt("radGroup_positionCustom", 3);
                        break;
                    case R.id.rad_overStatusBar :
                        prefs.setInt("radGroup_positionCustom", 0);
                        break;
                }
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_double_tap_status_bar_setup);

        prefs           = new PreferenceHelper(this);
        serviceIntent   = new Intent(this, SuperService.class);
        quickSetupIntent = new Intent(this, ActivityQuickSetup.class);
        quickSetupIntent.putExtra("Access", false);
        serviceRunning  = prefs.getBoolean2("toggle_start");
        widthHelper = new DisplayUtil();
        maxWidth    = widthHelper.getScreenWidth(this);

        backButton          = (ImageButton)findViewById(R.id.bt_doubleTapStatusBarBack);
        widthSeekBar        = (SeekBar)findViewById(R.id.seekBar_widthCustom);
        positionGroup       = (RadioGroup)findViewById(R.id.radGroup_positionCustom);
        centerCustomRadio   = (RadioButton)findViewById(R.id.rad_centerCustom);
        leftCustomRadio     = (RadioButton)findViewById(R.id.rad_leftCustom);
        rightCustomRadio    = (RadioButton)findViewById(R.id.rad_rightCustom);
        overStatusBarRadio  = (RadioButton)findViewById(R.id.rad_overStatusBar);
        toggleButton        = (ToggleButton)findViewById(R.id.toggle_doubleTapStatusBar);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Setup everything
        // setup widthSeekBar
        widthSeekBar.setMax(maxWidth);

        int progress = prefs.getInt2("seekBar_widthCustom");
        // if no width is stored yet, use the full width, else the stored value
        if (progress == 0)
            widthSeekBar.setProgress(maxWidth); // set default touch handler width
        else
            widthSeekBar.setProgress(progress);

        // Attached after the initial setProgress so that restoring the stored width neither writes
        // it back nor restarts the service.
        widthSeekBar.setOnSeekBarChangeListener(this);

        // Listeners are attached before the stored states are restored below, so each setChecked
        // that changes a state fires onCheckedChanged, which rewrites the same preference and
        // restarts a running service.
        positionGroup.setOnCheckedChangeListener(this);
        centerCustomRadio.setOnCheckedChangeListener(this);
        leftCustomRadio.setOnCheckedChangeListener(this);
        rightCustomRadio.setOnCheckedChangeListener(this);
        overStatusBarRadio.setOnCheckedChangeListener(this);
        toggleButton.setOnCheckedChangeListener(this);

        centerCustomRadio.setChecked(prefs.getBoolean2("rad_centerCustom"));
        leftCustomRadio.setChecked(prefs.getBoolean2("rad_leftCustom"));
        rightCustomRadio.setChecked(prefs.getBoolean2("rad_rightCustom"));
        overStatusBarRadio.setChecked(prefs.getBoolean2("rad_overStatusBar"));
        toggleButton.setChecked(prefs.getBoolean2("toggle_doubleTapStatusBar"));

        // With no stored position the screen falls back to over status bar at full width; this
        // setProgress runs after the seek bar listener is attached, so the full width also gets
        // stored.
        if (!centerCustomRadio.isChecked() &&
            !leftCustomRadio.isChecked() &&
            !rightCustomRadio.isChecked())
        {
            overStatusBarRadio.setChecked(true);
            widthSeekBar.setProgress(maxWidth);
        }

        loadAd();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b)
    {
        switch (seekBar.getId())
        {
            case R.id.seekBar_widthCustom:
            {
                // Example: dragging to 0 stores 150, so the next onCreate reads 150 rather than 0
                // and shows the slider at 150 instead of full width.
                if (seekBar.getProgress() == 0  ) // a width of 0 is stored as 150
                    prefs.setInt("seekBar_widthCustom", 150);
                else
                    prefs.setInt("seekBar_widthCustom", seekBar.getProgress());

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
            }
            break;
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        switch (seekBar.getId())
        {
            case R.id.seekBar_widthCustom:
            {
                // Releasing exactly at maxWidth selects the over-status-bar radio, whose listener
                // sets the progress to maxWidth again; a smaller width leaves the current radio
                // unchanged.
                if (seekBar.getProgress() == maxWidth)
                    overStatusBarRadio.setChecked(true);

                // Stores the final width once more; this path does not restart the service,
                // because onProgressChanged already did that during the drag.
                if (seekBar.getProgress() == 0  ) // a width of 0 is stored as 150
                    prefs.setInt("seekBar_widthCustom", 150);
                else
                    prefs.setInt("seekBar_widthCustom", seekBar.getProgress());
            }
            break;
        }
    }
}
