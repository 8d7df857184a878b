package dev.valsalor.suscreen.util;

import android.app.Activity;
import android.graphics.Point;

/**
 * Gives the height of the whole display, navigation bar included, so that a full-screen image
 * also covers the bar.
 */
public class NavigationBarSize {
    public int getHeight(Activity activity) {
        Point size = new Point();
        // getRealSize counts the whole display, navigation bar included, which getSize does not.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }
}
