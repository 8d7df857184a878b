/*
 * Stand-in for the support library's broadcast receiver base class (obfuscated name
 * android.support.v4.a.j) that the timer receivers extend: a plain framework BroadcastReceiver.
 */
package android.support.v4.a;

import android.content.BroadcastReceiver;

public abstract class j extends BroadcastReceiver {
}
