/*
 * Plays a full-screen screen-off animation shown over the lock screen, then locks the device.
 * onCreate reads the animation type (animPosition) and a duration (the stored speed plus 900 ms),
 * then gives the image a height equal to the screen width. playAnimation starts the chosen view
 * animation or window transition and posts FinishRunnable after the full duration. The overridden
 * finish then calls lockNow unless AppConstants.animPreviewActive is set. Leaving the screen
 * through onUserLeaveHint also goes through finish, and so also locks.
 */
package dev.valsalor.suscreen;

import android.app.admin.DevicePolicyManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.DisplayUtil;
import dev.valsalor.suscreen.settings.PreferenceHelper;

@SuppressWarnings("ResourceType")
public class AnimActivity extends AppCompatActivity {
    private ImageView animView;
    private RelativeLayout rootView;
    private int animType = 0;
    private int animDuration;
    private PreferenceHelper settings;
    private DisplayUtil screenHelper;
    private DevicePolicyManager DPM;
    private Interpolator interpolator;

    /**
     * lockNow runs after super.finish. Any exception from it, such as the SecurityException thrown
     * when the app is not an active device admin, is swallowed.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            if (!AppConstants.animPreviewActive) {
                DPM.lockNow();
            }
        } catch (Exception e) {
        }
    }

    /**
     * No immersive flag is set, so the system brings the hidden bars back on the first touch.
     */
    public void hideSystemUi() {
        // hide the status and navigation bars
        try {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        } catch (Exception e) {
        }
    }

    /**
     * Types 1, 2, 3 and 5 run a view animation shortened so it ends before the timed finish. For
     * example, a stored speed of 300 gives animDuration 1200: types 1 and 2 then run 450 ms, and
     * types 3 and 5 run 1000 ms.
     */
    public void playAnimation() {
        //Play animation based on what was selected
        switch (animType) {
            case 1:
                Animation crtVertical = AnimationUtils
                        .loadAnimation(getApplicationContext(),
                                R.anim.crt_vertical);
                crtVertical.setDuration(animDuration - 750);
                animView.startAnimation(crtVertical);
                // A view with a running animation is still drawn while invisible. The image
                // therefore shows during the animation and stays hidden afterwards instead of
                // snapping back.
                animView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                Animation crtTvHorizontal = AnimationUtils
                        .loadAnimation(getApplicationContext(),
                                R.anim.crt_tv_horizontal);
                crtTvHorizontal.setDuration(animDuration - 750);
                animView.startAnimation(crtTvHorizontal);
                animView.setVisibility(View.INVISIBLE);

                break;
            case 3:
                Animation zoomIn = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.zoom_in);
                zoomIn.setDuration(animDuration - 200);
                // Makes the zoom swing back and forth through two sine cycles within its duration.
                interpolator = new CycleInterpolator(2);
                zoomIn.setInterpolator(interpolator);
                animView.startAnimation(zoomIn);
                animView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                // This and the remaining cases play no view animation. They only hide the image
                // and set the window transition, using the same resource for enter and exit.
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.zoom_out2, R.anim.zoom_out2);
                break;
            case 5:
                Animation rotateCircle = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.rotate_circle);
                rotateCircle.setDuration(animDuration - 200);
                animView.startAnimation(rotateCircle);
                animView.setVisibility(View.INVISIBLE);
                break;
            case 6:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top);
                break;
            case 7:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.top_to_bottom, R.anim.top_to_bottom);
                break;
            case 8:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_left_to_right);
                break;
            case 9:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.anim_right_to_left, R.anim.anim_right_to_left);
                break;
            case 10:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.rotate2, R.anim.rotate2);
                break;
            case 11:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.shrink_and_rotate_b, R.anim.shrink_and_rotate_b);
                break;
            case 12:
                animView.setVisibility(View.INVISIBLE);
                overridePendingTransition(R.anim.shrink_and_rotate_a, R.anim.shrink_and_rotate_a);
                break;

        }


        // Posted for the full animDuration whatever the type, including 0 or any unmatched value
        // that plays nothing. The screen then still waits and locks.
        new Handler().postDelayed(new FinishRunnable(), animDuration);
    }

    /**
     * These window flags let the screen appear over the keyguard and dismiss it.
     */
    @Override
    public void onAttachedToWindow() {
        //Show activity over lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_anim);
        hideSystemUi();
        //Get screen size
        screenHelper = new DisplayUtil();
        int screenWidth = screenHelper.getScreenWidth(AnimActivity.this);

        // Get preferences and layout and image view
        settings = new PreferenceHelper(AnimActivity.this);
        animView = (ImageView) findViewById(R.id.img_anim);

        android.widget.RelativeLayout.LayoutParams animParams = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
        animView.setLayoutParams(animParams);

        rootView = (RelativeLayout) findViewById(R.id.anim_rootView);

        animType = settings.getInt2("animPosition");
        // A stored value of 0 still gives 900 ms, so the shortened animations above never get a
        // negative length (the smallest is 150 ms).
        animDuration = settings.getInt2("seekBar_animOffSpeed") + 900;

        DPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

        // If playAnimation throws before its postDelayed call, no timed finish is posted.
        try {
            playAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Pressing home or switching away finishes the screen, which locks the device unless preview
     * is active.
     */
    @Override
    protected void onUserLeaveHint() {
        finish();
        super.onUserLeaveHint();
    }

    /**
     * Runs on the main thread through the Handler created in playAnimation.
     */
    class FinishRunnable implements Runnable {
        @Override
        public void run() {
            finish();
        }
    }

}
