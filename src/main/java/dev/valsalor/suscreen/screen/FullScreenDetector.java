/*
 * Attaches an invisible, full-size system overlay view and compares its laid-out size with the
 * display size to decide whether the foreground is full screen. The verdict is written to the
 * shared preference "isFullScreen" on every global layout pass, so the stored value follows
 * changes while the overlay stays attached. start() has to run before stop().
 */
package dev.valsalor.suscreen.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import dev.valsalor.suscreen.settings.PreferenceHelper;

public class FullScreenDetector {
    private boolean fullScreen;
    private View overlayView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PreferenceHelper prefs;

    private int screenHeight = 0;
    private int screenWidth = 0;
    private Context context;

    public FullScreenDetector(Context context){
        this.context = context;
        prefs = new PreferenceHelper(this.context);
    }

    /**
     * Returns 0 if the window service or display lookup throws, and a 0 height will not match any
     * real overlay height.
     */
    private int getScreenHeight() {
        int height = 0;
        try
        {
            height =((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        catch (Exception ex) { }
        return height;
    }

    private int getScreenWidth()
    {
        int width = 0;
        try
        {
            width =((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
        catch (Exception ex) { }
        return width;
    }

    public void start() {

        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The overlay is a system-level, non-focusable window. Its MATCH_PARENT size follows the
        // area the system actually gives it, which is what the layout check measures.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        //create overlay view
        overlayView = new View(context);
        //display overlay
        windowManager.addView(overlayView, layoutParams);

        screenHeight = getScreenHeight();
        screenWidth = getScreenWidth();

        ViewTreeObserver vto = overlayView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The screen counts as normal only when the height differs and the width matches.
                // For example, a display 1920 tall with an overlay 1848 tall (a bar taking space)
                // and equal widths gives "normal". Equal heights, or any width mismatch, count as
                // full screen.
                if(screenHeight != overlayView.getHeight() && screenWidth == overlayView.getWidth()){
                    Log.d("Full", "normal");
                    fullScreen=false;
                    prefs.setBoolean("isFullScreen",false);

                }else{
                    fullScreen=true;
                    Log.d("Full", "full screen");
                    prefs.setBoolean("isFullScreen",true);
                }
            }
        });

    }

    public void stop(){
        // Guards against stop() being called before start(), when no view has been added.
        if(overlayView != null) {
            windowManager.removeView(overlayView);
            screenHeight = 0;
            screenWidth = 0;
        }
    }

}
