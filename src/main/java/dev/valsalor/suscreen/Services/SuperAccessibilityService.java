/*
 * Tracks the package of the app in front. Each accessibility event stores its package name in the
 * static currentPackage, and falls back to a direct foreground query when the event comes from the
 * system UI or carries no package. The static connected flag is set when the system connects the
 * service and cleared, along with currentPackage, on destroy, so other classes can read both
 * without a reference to the service.
 */
package dev.valsalor.suscreen.Services;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import dev.valsalor.suscreen.util.ForegroundAppResolver;

public class SuperAccessibilityService extends AccessibilityService {

    public static boolean connected = false;
    public static String currentPackage = "";
public SuperAccessibilityService() {
}

    @Override
    public void onInterrupt() {

    }

    /**
     * Chooses a lookup by platform release: ForegroundAppResolver from 5.1 on, the first running
     * app process on 5.0, and the top task before 5.0. Any exception is logged and the empty
     * string is returned.
     */
    public String getForegroundPackage() {
        String currentApp = "";
        try {

            ActivityManager manager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    currentApp = ForegroundAppResolver.getForegroundApp();
                    Log.i("SuperAccessibility", "onTouch: " +currentApp);
                } else {
                    currentApp = manager.getRunningAppProcesses().get(0).processName;
                    Log.i("SuperAccessibility", "getRunningAppProcesses: " + currentApp);
                }
            }
            else {
                currentApp = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }
        }catch(Exception e){Log.i("SuperAccessibility","Error: "+e.getMessage());}
        return currentApp;
    }



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // String.valueOf turns a missing package name into the text "null" rather than null,
            // which is why the check below compares against that text.
            currentPackage = String.valueOf(event.getPackageName());
            // Events from the system UI, such as the status bar or notification shade, don't name
            // the app underneath, so those also fall back to getForegroundPackage.
            if (currentPackage.equals("com.android.systemui")||currentPackage.equals("")||currentPackage=="null"||currentPackage==null){
                currentPackage = getForegroundPackage();
            }
            Log.i("SuperAccessibility", "onAccPakage: " + currentPackage);
        }catch(Exception e){Log.i("SuperAccessibility","ERROR: "+e.getMessage());}
    }


    @Override
    protected boolean onGesture(int gestureId) {
        return false;
    }
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connected = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connected = false;
        currentPackage = "";
    }

    @Override
    public void onCreate() {

    }


}
