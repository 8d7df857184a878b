/*
 * Full-screen activity that plays a short screen animation and then hands itself to AnimFinisher.
 * onCreate hides the system bars and reads the speed and the animation choice from the SmartScreen
 * preferences. It sizes the image view to the height given by NavigationBarSize, then either
 * starts a view animation on the image or sets the activity's transition. A handler posts
 * AnimFinisher once the computed duration has passed. Window flags added on attach let it appear
 * over the lock screen, and the activity finishes early when the user leaves it.
 */
package dev.valsalor.suscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dev.valsalor.suscreen.util.NavigationBarSize;

public class Anim extends android.support.v7.app.AppCompatActivity {

    private ImageView imageView;
    /**
     * Total milliseconds before AnimFinisher runs; view animations use this minus 500 or 100 so
     * they end before it.
     */
    private int animDuration;
    private int animType = 0;
    private String prefsName = "SmartScreen";
    private Interpolator interpolator;

    // Get Pref
    public final int getIntPref(String prefsName, String key) {
        // Missing keys read as 0, so an unset speed gives the minimum 750 ms duration and an unset
        // animation choice matches no case in the switch.
        SharedPreferences prefs = this.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * Hide The System UI
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideSystemUi() {
        try {
            View decorView = getWindow().getDecorView();
            // LAYOUT_STABLE keeps the layout insets fixed while the status and navigation bars are
            // hidden; any exception is swallowed and the bars stay visible.
            final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } catch (Exception e) {
        }
    }

    /**
     * Show the activity over the lock screen and dismiss the keyguard.
     */
    @Override
    public void onAttachedToWindow() {
        // Applied only once the window exists, letting the activity draw over the keyguard and
        // dismiss it when the keyguard is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim);
        hideSystemUi();
        // get anim duration
        animDuration = (getIntPref(prefsName, "seekBar_speed") * 10) + 750;
        // initialize anim image view
        imageView = (ImageView) findViewById(R.id.img_anim);

        animType = getIntPref(prefsName, "Spinner_Select_Anim");
        // set height of the image view
        int height = new NavigationBarSize().getHeight(this);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        // Width fills the parent and height comes from NavigationBarSize, replacing any size set
        // in the layout file.
        imageView.setLayoutParams(relParams);

        // With speed 50 the duration is 50*10+750 = 1250 ms, so the CRT cases run 750 ms and the
        // zoom and rotate cases run 1150 ms. With speed 0 the CRT cases run only 250 ms. Type 0,
        // or any value above 11, runs no case and leaves the image visible.
        switch (animType) {
            case 1:
                Animation animCRT = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crt);
                animCRT.setDuration(animDuration - 500);
                imageView.startAnimation(animCRT);
                // Hiding right after the start still lets the running animation draw, since a
                // parent draws a child that has an active animation; the view then stays hidden
                // once the animation ends.
                imageView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                Animation animCrtTvVertical = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crt_tv_vertical);
                animCrtTvVertical.setDuration(animDuration - 500);
                imageView.startAnimation(animCrtTvVertical);
                imageView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                Animation animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                animZoomIn.setDuration(animDuration - 100);
                // CycleInterpolator(2) maps progress through two full sine cycles, so the zoom
                // swings out and back twice rather than running once.
                interpolator = new CycleInterpolator(2.0f);
                animZoomIn.setInterpolator(interpolator);
                imageView.startAnimation(animZoomIn);
                imageView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                Animation animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                animZoomOut.setDuration(animDuration - 100);
                interpolator = new CycleInterpolator(2.0f);
                animZoomOut.setInterpolator(interpolator);
                imageView.startAnimation(animZoomOut);
                imageView.setVisibility(View.INVISIBLE);
                break;
            case 5:
                Animation animRotateCircle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_circle);
                animRotateCircle.setDuration(animDuration - 100);
                imageView.startAnimation(animRotateCircle);
                imageView.setVisibility(View.INVISIBLE);
                break;
            case 6:
                // Cases 6 to 11 hide the image and rely on the enter and exit transition resources
                // set for this activity instead.
                imageView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top);
                break;
            case 7:
                imageView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.top_to_bottom, R.anim.top_to_bottom);
                break;
            case 8:
                imageView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
                break;
            case 9:
                imageView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
                break;
            case 10:
                imageView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.rotate, R.anim.rotate);
                break;
            case 11:
                imageView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.abc_fade_out, R.anim.abc_fade_in);
                break;
        }

        // The handler is built on the main thread, so AnimFinisher runs there after animDuration
        // ms, whichever case ran, including none.
        new Handler().postDelayed(new AnimFinisher(this), animDuration);

    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the user navigates away, for example with Home, so the overlay does not stay
        // behind in the task.
        this.finish();

        super.onUserLeaveHint();
    }


}
