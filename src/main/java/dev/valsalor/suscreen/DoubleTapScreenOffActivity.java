/*
 * Settings screen for double-tap screen off: a toggle for the feature, a lock-screen check box and
 * a speed seek bar, all stored through PreferenceHelper. Without the stored purchase flag, both
 * switches are forced off and the purchase screen opens. From API 23, turning one on without
 * overlay permission opens quick setup and unchecks it. From Lollipop, the toggle follows
 * SuperAccessibilityService.connected on create and on each resume. Turning the toggle on opens
 * quick setup with Access true while that service is not connected. When toggle_start was stored
 * true, SuperService is stopped and started again after a setting changes.
 */
package dev.valsalor.suscreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Services.SuperAccessibilityService;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class DoubleTapScreenOffActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    TextView speedText;
    SeekBar speedBar;
    CheckBox lockScreenCheck;
    PreferenceHelper settings;
    LinearLayout rootLayout;
    ToggleButton doubleTapToggle;
    /**
     * Read once from toggle_start in onCreate and not refreshed later.
     */
    boolean serviceRunning;
    ImageButton backButton;
    int speed = 100;
    Intent serviceIntent;
    String logTag = "SuperAccessibilityService";
    Intent iapIntent;
    Intent quickSetupIntent;

    /**
     * Passes Access true, so quick setup shows its accessibility button and closes itself once the
     * service connects.
     */
    private void startQuickSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SuperAccessibilityService.connected) {
                try {
                    Intent intent = new Intent(this, ActivityQuickSetup.class);
                    intent.putExtra("Access", true);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Walks the whole tree depth-first, enabling or disabling each view. The root background is
     * reset on every recursive call, but it always ends in the colour for isEnabled.
     */
    public void setViewTreeEnabled(View view, boolean isEnabled) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setViewTreeEnabled(((ViewGroup) view).getChildAt(i), isEnabled);
            }
        }
        view.setEnabled(isEnabled);
        if (isEnabled) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
        }
    }

    /**
     * This also fires for the programmatic setChecked calls in onCreate, onResume and the undo
     * branches, so those calls run the same purchase and overlay logic. The nested
     * setChecked(false) calls re-enter this method with isChecked false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.toggle_doubleTapScreenOff:
                if(settings.getBoolean2(AppConstants.PURCHASE_KEY)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 on, turning it on without overlay permission is undone and
                        // quick setup opens.
                        if (isChecked && !Settings.canDrawOverlays(this)) {
                            // show dialog for drawing over other apps settings
                            startActivity(quickSetupIntent);
                            // The re-entry with false takes the purchased else branch. That branch
                            // stores false, greys out the tree and sets the MainActivity text to
                            // off.
                            doubleTapToggle.setChecked(false);
                        } else {
                            // The value is stored before the branch. The branch reads the toggle's
                            // current state, which matches isChecked here.
                            settings.setBoolean("toggle_doubleTapScreenOff", isChecked);

                            if (doubleTapToggle.isChecked()) {
                                setViewTreeEnabled(rootLayout, true);
                                MainActivity.tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_on));
                                startQuickSetup();
                            } else {
                                setViewTreeEnabled(rootLayout, false);
                                MainActivity.tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_off));
                            }
                        }
                    }

                    else {
                        settings.setBoolean("toggle_doubleTapScreenOff", isChecked);

                        if (doubleTapToggle.isChecked()) {
                            setViewTreeEnabled(rootLayout, true);
                            MainActivity.tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_on));
                            startQuickSetup();
                        } else {
                            setViewTreeEnabled(rootLayout, false);
                            MainActivity.tvDoubleTapOffDetail.setText(getResources().getString(R.string.tv_off));
                        }
                    }
                } else {
                    // Without the purchase flag, any change, on or off, resets the toggle and
                    // opens the purchase screen.
                    doubleTapToggle.setChecked(false);
                    startActivity(iapIntent);
                }
                break;
            case R.id.chk_enableDoubleTapLockScreen:
                if(settings.getBoolean2(AppConstants.PURCHASE_KEY)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isChecked && !Settings.canDrawOverlays(this)) {
                            // show dialog for drawing over other apps settings
                            startActivity(quickSetupIntent);
                            lockScreenCheck.setChecked(false);
                        } else {
                            settings.setBoolean("chk_enableDoubleTapLockScreen", isChecked);
                            // SuperService is restarted only when toggle_start was true at
                            // creation.
                            if (serviceRunning) {
                                stopService(serviceIntent);
                                startService(serviceIntent);
                            }
                        }
                    }

                    else {

                        settings.setBoolean("chk_enableDoubleTapLockScreen", isChecked);
                        if (serviceRunning) {
                            stopService(serviceIntent);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    lockScreenCheck.setChecked(false);
                    startActivity(iapIntent);
                }
                break;

        }

    }

    /**
     * Both branches do the same thing: a user tap on the toggle restarts SuperService when
     * toggle_start was true. For a tap, this runs after onCheckedChanged, because the toggle flips
     * its state before the click listener is called.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_doubleTapScreenOff:
                if (doubleTapToggle.isChecked()) {
                    if (serviceRunning) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                } else {
                    if (serviceRunning) {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_tap_screen_off);

        //Declare intents
        serviceIntent = new Intent(DoubleTapScreenOffActivity.this, SuperService.class);
        quickSetupIntent = new Intent(DoubleTapScreenOffActivity.this, ActivityQuickSetup.class);
        // Access false keeps quick setup from showing its accessibility button or closing itself
        // when the service connects.
        quickSetupIntent.putExtra("Access",false);
        //Read preferences
        settings = new PreferenceHelper(getApplicationContext());
        iapIntent = new Intent(DoubleTapScreenOffActivity.this, IAPActivity.class);
        serviceRunning = settings.getBoolean2("toggle_start");

        //Get views
        doubleTapToggle = (ToggleButton) findViewById(R.id.toggle_doubleTapScreenOff);
        backButton = (ImageButton) findViewById(R.id.bt_doubleTapOffBack);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout_doubleTapOff);
        speedText = (TextView)findViewById(R.id.tv_doubleTapOffSpeed);
        speedBar = (SeekBar)findViewById(R.id.seekBar_doubleTapOffSpeed);
        lockScreenCheck = (CheckBox)findViewById(R.id.chk_enableDoubleTapLockScreen);

        //Listen for changes
        doubleTapToggle.setOnCheckedChangeListener(this);
        doubleTapToggle.setOnClickListener(this);
        lockScreenCheck.setOnCheckedChangeListener(this);

        //Show correct states
        doubleTapToggle.setChecked(settings.getBoolean2("toggle_doubleTapScreenOff"));
        lockScreenCheck.setChecked(settings.getBoolean2("chk_enableDoubleTapLockScreen"));

        // From Lollipop, the service's connected flag replaces the stored toggle value.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (SuperAccessibilityService.connected) {
                doubleTapToggle.setChecked(true);
            }

            else {
                doubleTapToggle.setChecked(false);
            }
        }

        if(doubleTapToggle.isChecked()) {
            //Set background color
            setViewTreeEnabled(rootLayout, true);
        } else {
            setViewTreeEnabled(rootLayout, false);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoubleTapScreenOffActivity.this.finish();
            }
        });
        //Speed SeekBar
        speedBar.setMax(990 - 90);

        speed = settings.getInt2("seekBar_doubleTapOffSpeed");
        // 0 means never set, so the default 200 is stored; the bar shows it as progress 100, with
        // the +100 offset used elsewhere.
        if(speed == 0){
            speedBar.setProgress(100);
            speedText.setText("200");
            settings.setInt("seekBar_doubleTapOffSpeed", 200);
        } else {
            // Stored values map back by subtracting 100; for example, 450 gives progress 350.
            speedBar.setProgress(speed - 100);
            speedText.setText(String.valueOf(speed));
        }

        speedBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.seekBar_doubleTapOffSpeed:
                // Only the label updates while dragging. The value is stored on release in
                // onStopTrackingTouch. The listener is attached after the initial setProgress, so
                // that call does not reach here.
                speedText.setText(String.valueOf(progress + 100));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (SuperAccessibilityService.connected) {
                // Starts SuperService whenever the accessibility service is connected, whether or
                // not toggle_start was set. The setChecked calls also run onCheckedChanged when
                // they change the state.
                doubleTapToggle.setChecked(true);
                startService(serviceIntent);
            }
            else {
                doubleTapToggle.setChecked(false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.seekBar_doubleTapOffSpeed:
                // Saves progress plus 100; for example, progress 0 stores 100 and progress 900
                // stores 1000.
                settings.setInt("seekBar_doubleTapOffSpeed",seekBar.getProgress() + 100);
                speedText.setText(String.valueOf(seekBar.getProgress() + 100));
                if(serviceRunning) {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
        }
    }
}
