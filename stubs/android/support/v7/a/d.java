/*
 * Stand-in for the support library's AppCompatActivity (obfuscated name android.support.v7.a.d):
 * a plain framework Activity. f() is the fragment manager, handed on to the framework's.
 */
package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

public class d extends Activity {

    /** The framework fragment manager of this activity (what the app's dialog fragments use). */
    @SuppressWarnings("deprecation")
    public FragmentManager f() {
        return getFragmentManager();
    }
}
