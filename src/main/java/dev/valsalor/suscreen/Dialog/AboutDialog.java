/*
 * Shows a full-screen About menu anchored at the bottom edge. Its rows either run an AboutManager
 * action, open the purchase screen, or thank a pro user with a toast. The constructor prepares
 * AboutManager, preferences and the toast helper once. Each show() call then builds a fresh
 * Dialog, looks up the rows in the dialog_about layout and attaches their click handlers. If
 * showing the window throws, the quick setup activity is opened instead.
 */
package dev.valsalor.suscreen.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import dev.valsalor.suscreen.ActivityQuickSetup;
import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.about.AboutManager;
import dev.valsalor.suscreen.toast.CustomToast;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class AboutDialog {
    Context context;
    Dialog dialog;
    /**
     * Row containers looked up by id in show(); they are reassigned on each call, so they refer to
     * the most recently built dialog.
     */
    LinearLayout proVersionLayout, upgradeLayout, ratingLayout, shareLayout, feedbackLayout, moreAppLayout, aboutLayout;


    PreferenceHelper prefs;
    CustomToast toast;
    LayoutInflater inflater;
    AboutManager actions;

    /**
     * buildReport() runs once here, before any AboutManager action can be triggered from show();
     * building a new AboutDialog runs it again.
     */
    public AboutDialog(Context context) {
        this.context = context;
        actions = new AboutManager( this.context);
        actions.buildReport();
        prefs = new PreferenceHelper(this.context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toast = new CustomToast(this.context, inflater);
    }

    /**
     * Creates a new Dialog on every call and replaces the dialog field, which the click handlers
     * below use to dismiss.
     */
    public void show(){
        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView; Android throws if a window
        // feature is requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // The window fills the screen both ways, and the backdrop is a translucent color parsed
        // from the ARGB string. The content is anchored at the bottom edge, and the window
        // animation comes from the BottomToTOpDialogAnimation style.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        dialog.getWindow().setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomToTOpDialogAnimation;
        dialog.setContentView(R.layout.dialog_about);
        dialog.setCanceledOnTouchOutside(true);
        // These lookups must follow setContentView; before it the dialog holds no views and
        // findViewById returns null.
        proVersionLayout = (LinearLayout) dialog.findViewById(R.id.layout_proVersion);
        upgradeLayout = (LinearLayout) dialog.findViewById(R.id.layout_upgrade);
        shareLayout = (LinearLayout) dialog.findViewById(R.id.layout_share);
        ratingLayout = (LinearLayout) dialog.findViewById(R.id.layout_rating);
        feedbackLayout = (LinearLayout) dialog.findViewById(R.id.layout_feedback);
        moreAppLayout = (LinearLayout) dialog.findViewById(R.id.layout_moreApp);
        aboutLayout = (LinearLayout) dialog.findViewById(R.id.layout_about);


        // Only a purchased pro flag changes row visibility: the pro row is shown and the upgrade
        // row is removed from the layout. Otherwise the visibilities stay as the layout declares
        // them.
        if(prefs.getBoolean2(AppConstants.PRO_PURCHASED)){
            proVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.GONE);
        }
        proVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast.showShortToast(context.getResources().getString(R.string.tv_thanksUsingPro));
                dialog.dismiss();
            }
        });
        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iapIntent = new Intent(context, IAPActivity.class);
                context.startActivity(iapIntent);
                dialog.dismiss();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.share();
                dialog.dismiss();
            }
        });
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.showRatingDialog();
                dialog.dismiss();
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.sendFeedback();
                dialog.dismiss();
            }
        });
        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.openDeveloperPage();
                dialog.dismiss();
            }
        });
        // This is the only row that does not dismiss, so the About menu stays open after
        // showAboutDialog() runs.
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.showAboutDialog();
            }
        });
        // A failure to show is swallowed. ActivityQuickSetup is started with the boolean extra
        // "Access" set to false, and the exception message is logged under the tag "DialogAbout".
        try {
            dialog.show();
        }catch (Exception e){
            Intent intent = new Intent(context, ActivityQuickSetup.class);
            intent.putExtra("Access", false);
            context.startActivity(intent);
            Log.i("DialogAbout", "showDialog: "+e.getMessage());
        }
    }


}
