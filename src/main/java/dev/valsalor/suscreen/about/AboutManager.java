/*
 * Supplies the app's about, rating, sharing and feedback actions, each launched through the given
 * Context. buildReport reads the purchase flag, the package's version and update time, and device
 * details into fields that showAboutDialog and the feedback email use, so it must run first.
 * Before it runs, versionName and lastUpdated are null and the feedback body is empty. The rating
 * dialog joins the two outward paths: its positive button opens the store listing and its negative
 * one starts the feedback email. Store links try the market scheme first and fall back to the web
 * address.
 */
package dev.valsalor.suscreen.about;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AboutManager {
	final String packageName = "dev.valsalor.suscreen";
	final String feedbackEmail = "feedback@mail.example";
	final String feedbackSubject = "Feedback on Smart Screen";
	/**
	 * Filled by buildReport and empty until then, so an email sent earlier carries no body text.
	 */
	String feedbackBody = "";
	/**
	 * buildReport replaces this with the PRO name when the stored purchase flag is true.
	 */
	String appName = "Smart Screen";
	int versionCode;
	public String versionName; 
	/**
	 * Holds the update date in parentheses once buildReport has run.
	 */
	public String lastUpdated; 
	Context context;
	PreferenceHelper purchases;
	
	public AboutManager(Context ctx) {
		context = ctx;
		purchases = new PreferenceHelper(context);
	}
	
	
	/**
	 * Formats epoch milliseconds as six digits (two-digit year, then month, then day) in the
	 * default time zone, using a fresh Gregorian calendar.
	 */
	private String formatBuildDate(long buildDate) {
		Date date = new Date(buildDate);
	    Calendar buildCal = new GregorianCalendar();

	    SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
	    format.setCalendar(buildCal);

	    buildCal.setTime(date);
	    return format.format(date);
	}
	
	/**
	 * Only the first character is changed; for example "acme" becomes "Acme". Null or empty input
	 * yields an empty string, and a string that already starts upper-case comes back unchanged.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * The market scheme opens a store app; when no activity handles it, the web address of the
	 * same listing is tried instead.
	 */
	private void openStore() {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
	}
	
	/**
	 * The prefix check is case-sensitive: manufacturer "acme" with model "acme x1" gives "Acme
	 * x1", and with model "X1" gives "Acme X1".
	 */
	private String deviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Gives the default display's pixel size as width x height; for example 1080 and 1920 give
	 * "1080x1920". If reading it throws, the exception message is returned instead, which may be
	 * null.
	 */
	private String screenSize() {
		String screenSize = "";
		try {
			WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = vm.getDefaultDisplay().getWidth();
			int height = vm.getDefaultDisplay().getHeight();
			screenSize = String.valueOf(width) + "x" + String.valueOf(height);
		} catch (Exception e) {
			screenSize = e.getMessage();
		}
		return screenSize;
	}
	
    // Sends the feedback only through the Gmail app, if it is installed
    private void sendFeedbackEmail() {
    	// An ACTION_SENDTO intent with a mailto URI limits the matches to apps that can send mail.
    	final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", feedbackEmail, null));
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
    	emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackBody);
    	
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
		// Takes the first match whose package name contains the package checked below and launches
		// it directly. If none matches, nothing is started and the user sees no response.
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.contains("com.google.android.gm")) {
				final ActivityInfo activity = info.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				// NEW_TASK lets the launch work from a Context that is not an activity.
				emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				emailIntent.setComponent(name);
				context.startActivity(emailIntent);
				break;
			}
		}
	}
	
	/**
	 * On NameNotFoundException the stack trace is printed, and the version fields and body keep
	 * whatever values they held before.
	 */
	public void buildReport() {
		try {
			if(purchases.getBoolean2(AppConstants.KEY_PRO_PURCHASED)){
				appName = "Smart Screen PRO";
			}else appName = "Smart Screen";
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
			versionName = pInfo.versionName;
			long time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
			lastUpdated = "(" + versionCode + ")";
			lastUpdated = "(" + formatBuildDate(time) + ")";
			// The body is a separator line followed by the app name, "Version" with the name and
			// date, the OS line, the device name and the screen size.
			feedbackBody = "\n ------ " + "\n" + appName + "\n Version " + versionName + " " + lastUpdated + "\n " + androidVersion() + "\n Device Name: " + deviceName() + "\n Screen Size: " + screenSize(); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: SDK_INT 30 with release "11" gives "Android OS: 30 (11)".
	 */
	public String androidVersion() {
		String androidVersion = Build.VERSION.RELEASE;
		int androidVersionApi = Build.VERSION.SDK_INT;
		return "Android OS: " + androidVersionApi + " (" + androidVersion + ")";
	}
	
    /**
     * Opens a system chooser with the store listing link as plain text; NEW_TASK allows starting
     * it from any Context.
     */
    public void share() {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    	final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.contains("com.facebook.katana")) {
				final ActivityInfo activity = info.activityInfo;
				final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				sendIntent.setComponent(name);
				break;
			}
		}
    }
    
    public void openDeveloperPage() {
		String devId = "ExampleDeveloper";
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" + devId)));
        } catch (ActivityNotFoundException anfe) {
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + devId)));
        }
	}
    
    /**
     * Reuses the purchase dialog layout: its upgrade and cancel buttons become the good and bad
     * rating buttons, under a rating title and text.
     */
    public void showRatingDialog() {
    	final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A translucent format, a fully transparent background and a full-screen layout let the
        // layout's own drawing show over a dimmed screen.
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_iap);
        dialog.setCanceledOnTouchOutside(true);

        TextView goodRates = (TextView)dialog.findViewById(R.id.bt_upgradePro);
        TextView badRates = (TextView)dialog.findViewById(R.id.bt_canclePro);
        goodRates.setText(context.getResources().getString(R.string.tv_good));
        badRates.setText(context.getResources().getString(R.string.tv_bad));
        TextView aboutTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
        TextView aboutDetails = (TextView)dialog.findViewById(R.id.tv_dialog_message);           
        aboutTitle.setText(context.getResources().getString(R.string.tv_rating));
        aboutDetails.setText(context.getResources().getString(R.string.tv_ratingDetail));

        goodRates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {          
            	// A good rating leads to the store listing before the dialog closes.
            	openStore();
                dialog.dismiss();           
            }
        });
        
        badRates.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bad rating starts the feedback email, whose body comes from the last
				// buildReport call.
				sendFeedback();
			    dialog.dismiss();
			}
		});
        
        dialog.show();
    }
    
    /**
     * Uses the same window setup as the rating dialog, but hides the cancel button, so only OK or
     * a touch outside closes it.
     */
    public void showAboutDialog() {
    	final Dialog dialog = new Dialog(context);           
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_iap);
        dialog.setCanceledOnTouchOutside(true);
        
        TextView okButton = (TextView)dialog.findViewById(R.id.bt_upgradePro);
        TextView cancelButton = (TextView)dialog.findViewById(R.id.bt_canclePro);
        cancelButton.setVisibility(View.GONE);
        okButton.setText(context.getResources().getString(R.string.tv_ok));
        TextView aboutTitle = (TextView)dialog.findViewById(R.id.tv_dialog_title);
        TextView aboutDetails = (TextView)dialog.findViewById(R.id.tv_dialog_message);           
        aboutTitle.setText(context.getResources().getString(R.string.app_name));
        // Appends the version name, update date and OS line; the first two show as null unless
        // buildReport ran first.
        aboutDetails.setText(context.getResources().getString(R.string.tv_aboutDetail) + versionName + " " + lastUpdated + "\n " + androidVersion());
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {          
                dialog.dismiss();
            }
        });
        
        dialog.show();
    }
    
    /**
     * Public entry to the email path; the body is whatever buildReport last built.
     */
    public void sendFeedback() {
		sendFeedbackEmail();
	}
}
