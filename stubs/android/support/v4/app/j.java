/*
 * Stand-in for the support library's DialogFragment (obfuscated name android.support.v4.app.j):
 * the framework android.app.DialogFragment. c(Bundle) makes the dialog (subclasses override it),
 * g() is the fragment's activity, a(manager, tag) shows it.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class j extends DialogFragment {

    /** Makes the dialog; by default the framework's own. */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** The activity this fragment is attached to. */
    public Activity g() {
        return getActivity();
    }

    /** Shows the dialog, adding the fragment to the given manager under the tag. */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
