/*
 * Stand-in for the support library's activity base class that Anim extends (obfuscated name
 * android.support.v7.app.e): a plain framework Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class e extends Activity {
}
