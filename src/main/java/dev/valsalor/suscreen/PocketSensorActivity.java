/*
 * Provides the settings screen for the pocket sensor feature: a master toggle, on and off options,
 * and a table option. Each change is stored in PreferenceHelper, and if "toggle_start" was true at
 * creation, the SuperService is restarted. When the toggle is off, the settings area is disabled
 * and greyed through setEnabledRecursive. The table option needs the purchase flag. Without it,
 * the box is unchecked again and the purchase screen opens. onPostResume hides the ad once a
 * purchase is recorded.
 */
package dev.valsalor.suscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class PocketSensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    ImageButton backButton;
    ImageButton moreSettingButton;

    ToggleButton pocketToggle;
    CheckBox     pocketOnCheck;
    CheckBox     pocketOffCheck;
    CheckBox     tableCheck;

    Intent serviceIntent;
    boolean serviceRunning;

    PreferenceHelper prefs;
    LinearLayout     rootLayout;
    Intent iapIntent;
    AdView adView;

    /**
     * The toggle sits outside rootLayout, so it stays enabled to turn the feature back on.
     * The background colour is reset once for every view visited, and the last call, on the root,
     * sets the final colour.
     */
    public void setEnabledRecursive(View view, boolean enabled)
    {
        // Children are handled before the view itself, depth first, so one call on rootLayout
        // switches the whole subtree.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                setEnabledRecursive(((ViewGroup)view).getChildAt(i), enabled);
            }
        }
        view.setEnabled(enabled);

        if (enabled)
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        else
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
    }

    public void setupMoreSettingButton()
    {
        moreSettingButton = (ImageButton)findViewById(R.id.bt_pocketMoreSetting);

        moreSettingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent moreSettingIntent = new Intent(getApplicationContext(), MoreSettingActivity.class);
                startActivity(moreSettingIntent);
            }
        });
    }

    /**
     * Needs prefs to be assigned already, so it runs in onCreate after the preferences are set up;
     * any exception, such as a missing ad view, is swallowed.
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
     * Also runs when onCreate restores a stored value that changes a box's state.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        switch (view.getId())
        {
            case R.id.toggle_pocket:
                prefs.setBoolean("toggle_pocket", isChecked);

                // Same as passing isChecked: the settings area follows the toggle.
                if (isChecked)
                    setEnabledRecursive(rootLayout, true);
                else
                    setEnabledRecursive(rootLayout, false);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_pocketOn:
                prefs.setBoolean("chk_pocketOn", isChecked);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_pocketOff:
                prefs.setBoolean("chk_pocketOff", isChecked);

                if (serviceRunning)
                {
                    stopService(serviceIntent);
                    startService(serviceIntent);
                }
                break;
            case R.id.chk_pocketTable:
                // Without the purchase flag nothing is stored; the box is reverted and the
                // purchase screen opens.
                if (prefs.getBoolean2(AppConstants.pref_purchased))
                {
                    prefs.setBoolean("chk_pocketTable", isChecked);

                    // Unlike the other boxes, a change here restarts the service only when the
                    // pocket toggle is also on.
                    if (serviceRunning && pocketToggle.isChecked())
                    {
                        stopService(serviceIntent);
                        startService(serviceIntent);
                    }
                }
                else
                {
                    tableCheck.setChecked(false);
                    startActivity(iapIntent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pocket_sensor_setup);

        prefs           = new PreferenceHelper(getApplicationContext());
        serviceIntent   = new Intent(getApplicationContext(), SuperService.class);
        iapIntent     = new Intent(this, IAPActivity.class);
        serviceRunning  = prefs.getBoolean2("toggle_start");

        backButton      = (ImageButton)findViewById(R.id.bt_pocketBack);
        pocketToggle    = (ToggleButton)findViewById(R.id.toggle_pocket);
        pocketOnCheck   = (CheckBox)findViewById(R.id.chk_pocketOn);
        pocketOffCheck  = (CheckBox)findViewById(R.id.chk_pocketOff);
        tableCheck      = (CheckBox)findViewById(R.id.chk_pocketTable);
        rootLayout      = (LinearLayout)findViewById(R.id.rootLayout_pocket);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        pocketToggle.setOnCheckedChangeListener(this);
        pocketOnCheck.setOnCheckedChangeListener(this);
        pocketOffCheck.setOnCheckedChangeListener(this);
        tableCheck.setOnCheckedChangeListener(this);

        // Restore all Checkbox values
        pocketToggle.setChecked(prefs.getBoolean2("toggle_pocket"));
        pocketOnCheck.setChecked(prefs.getBoolean2("chk_pocketOn"));
        pocketOffCheck.setChecked(prefs.getBoolean2("chk_pocketOff"));
        tableCheck.setChecked(prefs.getBoolean2("chk_pocketTable"));

        // Disable views if pocketToggle is OFF
        if (pocketToggle.isChecked())
            setEnabledRecursive(rootLayout, true);
        else
            setEnabledRecursive(rootLayout, false);

        loadAd();
        setupMoreSettingButton();
    }

    /**
     * Runs on every return to this screen, so after a purchase is recorded on the purchase screen
     * the ad is hidden without recreating the activity.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        if (prefs.getBoolean2(AppConstants.pref_purchased))
            adView.setVisibility(View.GONE);
    }
}
