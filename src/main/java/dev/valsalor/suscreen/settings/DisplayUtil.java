/*
 * Returns the pixel width of the activity's default display, using getSize on Honeycomb and later
 * and the older getWidth otherwise.
 */
package dev.valsalor.suscreen.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtil {
    public int getScreenWidth(Activity activity) {
        int screenWidth = 0;
        WindowManager windowManager;
        Point size = new Point();
        windowManager = activity.getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // getSize fills the Point, and x holds the width.
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();

        }
        return screenWidth;
    }
}
