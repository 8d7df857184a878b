/*
 * Checks the main screen just after it starts. Every row, the start toggle and the banner exist
 * with their default labels, and a double-tap switch that was saved on comes up off in its switch,
 * its preference and its label.
 */
package dev.valsalor.suscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsRowsAndSwitches() {
        // setup() runs create, start and resume, so the labels checked are the ones left after
        // resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rows = {R.id.layout_shake, R.id.layout_proximity, R.id.layout_pocket, R.id.layout_smartCover,
                R.id.layout_doubleTapOff, R.id.layout_doubleTapStatusBar, R.id.layout_animOff, R.id.layout_soundOn,
                R.id.layout_soundOff, R.id.layout_moreSetting, R.id.layout_timer, R.id.layout_language,
                R.id.layout_statusBarPro, R.id.toggle_start, R.id.adView};
        for (int row : rows) {
            assertNotNull(activity.findViewById(row));
        }
        SwitchCompat shake = activity.findViewById(R.id.swc_shakeCustom);
        // With nothing saved, shake is unchecked and reads "Off", and the sound-on label is read
        // through MainActivity's static field instead of findViewById.
        assertEquals(false, shake.isChecked());
        assertEquals("Off", ((TextView) activity.findViewById(R.id.tv_shakeDetail)).getText().toString());
        assertEquals("None", MainActivity.tvSoundOnDetail.getText().toString());
    }

    @Test
    public void doubleTapOffForcedOffWithoutAccessibilityReadsOff() {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Pro is saved so that the purchase gate does not decide the outcome; nothing in this test
        // enables an accessibility service.
        prefs.setBoolean(AppConstants.PRO_KEY, true);
        prefs.setBoolean("toggle_doubleTapScreenOff", true);
        // onCreate alone: the resume refreshes the labels again and would hide a stale one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(false, ((SwitchCompat) activity.findViewById(R.id.swc_doubleTapOffCustom)).isChecked());
        // The saved value itself is rewritten to false, not only the switch.
        assertEquals(false, prefs.getBoolean2("toggle_doubleTapScreenOff"));
        assertEquals("Off", MainActivity.tvDoubleTapOffDetail.getText().toString());
    }
}
