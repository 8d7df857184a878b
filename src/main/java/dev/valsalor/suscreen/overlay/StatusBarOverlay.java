/*
 * Adds a strip the height of the system status bar along the top of the screen. A downward swipe
 * on it opens the notification shade, and a double tap on it locks the screen. The position code
 * chooses full width, or a fixed width placed at the center, left or right. show() builds the
 * window parameters, tints the image grey when this app is in front and makes it transparent 700
 * ms later, and attaches one touch listener that handles the swipe and also feeds a
 * GestureDetector for the double tap. The shade is opened through reflection on StatusBarManager.
 * hide() removes the view and drops the detector.
 */
package dev.valsalor.suscreen.overlay;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.reflect.Method;

import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.screen.ScreenOffManager;
import dev.valsalor.suscreen.util.ForegroundAppResolver;

public class StatusBarOverlay {

    /**
     * Strip width in pixels. The constructor always overwrites it, with MATCH_PARENT when position
     * is 0.
     */
    private int width = 150;
    private Context context;
    /**
     * 0 full width centered, 1 centered, 2 left, 3 right. Any other value leaves gravity at its
     * default.
     */
    private int position = 0;
    private ImageView imageView;
    private WindowManager windowManager;
    private View view;
    private GestureDetector gestureDetector;
    private DevicePolicyManager policyManager;
    private WindowManager.LayoutParams layoutParams;
    private ScreenOffManager locker;

    public StatusBarOverlay(Context ctx, ImageView iv, WindowManager wm,View vv, int w, int pos, DevicePolicyManager pm){
        this.context = ctx;
        this.imageView = iv;
        this.windowManager = wm;
        this.view = vv;
        this.policyManager = pm;
        this.width = w;
        this.position = pos;
        // Position 0 means full width, so any width passed in is ignored.
        if(position == 0){this.width = WindowManager.LayoutParams.MATCH_PARENT;}
        this.locker = new ScreenOffManager(ctx, policyManager);
    }

    /**
     * Reads the platform dimension status_bar_height. If that resource is not found it returns 0,
     * and the window is then zero pixels high.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * On Lollipop and later it calls expandNotificationsPanel directly. Older releases try the
     * hidden expand() first, and any exception falls back to expandNotificationsPanel.
     */
    private void expandStatusBar()
    {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                expandNotifications();
            } else {
                Object statusBarManager = context.getSystemService("statusbar");
                final Class statusbarClass = Class.forName("android.app.StatusBarManager");
                final Method expand  = statusbarClass.getMethod("expand");
                expand.invoke(statusBarManager);
            }
        } catch (Exception e) {
            expandNotifications();
            Log.d("StatusBar Error",String.valueOf(e.getMessage()));
        }
    }

    /**
     * Failures are only logged, so if the reflective call fails the shade simply stays closed.
     */
    private void expandNotifications(){
        try {
            final Object statusBarService = context.getSystemService("statusbar");
            final Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            final Method expandStatusBar = statusBarManager.getMethod("expandNotificationsPanel");
            expandStatusBar.invoke(statusBarService);
        } catch (Exception e){
            Log.d("expandNotice Error",String.valueOf(e.getMessage()));
        }
    }

    public void show()
    {
        // A new detector is built on every show(), and hide() sets it back to null.
        gestureDetector = new GestureDetector(context,new GestureListener());
        layoutParams = new WindowManager.LayoutParams(width, getStatusBarHeight(),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSPARENT);
        switch(position){
            case 1:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 0:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 2:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        // A substring match, so any foreground package containing this app's package name also
        // gets the grey flash.
        if(getForegroundPackage().contains(context.getPackageName())){
            imageView.setBackgroundColor(context.getApplicationContext().getResources().getColor(R.color.colorGrey1));
            // new Handler() binds to the calling thread's Looper, so show() has to run on a thread
            // that has one, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new HideOverlayRunnable(),700);
        }
        imageView.findFocus();

        // A downward swipe on the overlay pulls down the notification shade
        imageView.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;
            float upX;
            float upY;
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();
                        // Only vertical movement is checked, and any downward distance counts.
                        // Pressing at y=5 and lifting at y=20 opens the shade; a tap with equal y
                        // does not.
                        if((downY) < upY){
                            expandStatusBar();
                        }
                        Log.d("Action Down", "Tapped at: (" + upX + "," + upY + ")");
                        break;
                    }
                }
                // Every event also goes to the detector, and its result is returned. Because
                // onDown returns true, the rest of each gesture keeps arriving here.
                return gestureDetector.onTouchEvent(event);
            }
        });
        windowManager.addView(view, layoutParams);
    }

    /**
     * Uses ForegroundAppResolver on 5.1 and later, the first running process name on 5.0, and the
     * top task before that. It returns an empty string on any exception.
     */
    public String getForegroundPackage(){
        String currentApp = "";
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                    return ForegroundAppResolver.getForegroundApp();
                } else {
                    currentApp = am.getRunningAppProcesses().get(0).processName;
                }
            } else {
                @SuppressWarnings("deprecation")
                ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
                currentApp = foregroundTaskInfo.topActivity.getPackageName();
            }

        } catch (Exception e){
            return currentApp;
        }
        return currentApp;
    }

    public void hide() {
        if(view != null){
            windowManager.removeView(view);
            gestureDetector = null;
            Log.d("destroy", "ok");
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector go on to report onDoubleTap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            locker.lockScreen();
            return true;
        }
    }

    class HideOverlayRunnable implements Runnable{
        @Override
        public void run() {
            // Hides the image by alpha only; the window stays in place and keeps receiving
            // touches.
            imageView.setAlpha(0f);
        }
    }
}
