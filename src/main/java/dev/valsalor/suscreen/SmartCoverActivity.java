/*
 * Lets the user switch the smart cover feature on or off and set its delay, saving both with
 * PreferenceHelper under toggle_smartCover and seekBar_smartCoverDelay. onCreate loads them into
 * the controls. The toggle and seek bar callbacks save each change and, if toggle_start was true
 * when the screen opened, stop and start SuperService again. Turning smart cover on writes false
 * to toggle_proximity, matching ProximitySensorActivity, which clears toggle_smartCover when its
 * own toggle goes on.
 */
package dev.valsalor.suscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

public class SmartCoverActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Copy of toggle_start taken in onCreate and not updated while the screen is open.
	 */
	boolean	serviceStarted;

	Intent serviceIntent;

	ImageButton		backButton, moreSettingButton;
	ToggleButton	smartCoverToggle;
	TextView		smartCoverDelayText;
	SeekBar			smartCoverDelaySeekBar;
	LinearLayout	rootLayout;

	PreferenceHelper settings;

	AdView adView;

	int		smartCoverDelay 	= 0;

	public void setEnabledRecursive(View v, boolean state) {
		// Every visited view gets its own background color, not just rootLayout, so all children
		// turn white when enabled and colorGrey2 when disabled.
		if ( v instanceof ViewGroup ) {

			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {

				setEnabledRecursive( ((ViewGroup) v).getChildAt(i), state );
			}
		}
		v.setEnabled(state);

		// - EVERY VIEW GETS ITS OWN BACKGROUND COLOR BASED ON THE STATE
		if		( state == true 	)	v.setBackgroundColor(getResources().getColor(R.color.white));
		else if ( state == false )	v.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
	}

	public void setupMoreSettingButton() {

		moreSettingButton = (ImageButton) findViewById(R.id.bt_smartCoverMoreSetting);
		moreSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), MoreSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	public void setupAdView() {

		try {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();

			if (settings.getBoolean2(AppConstants.PREMIUM_UNLOCKED) == true)
				adView.setVisibility(View.GONE);
			else adView.loadAd(adRequest);
		} catch (Exception e) {

			// - ADVIEW SETUP FAILED
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean state) {
		
		// Only the smart cover toggle is handled; its state is saved first, then the service is
		// restarted.
		switch ( button.getId() ) {
			
			case R.id.toggle_smartCover: {

				settings.setBoolean("toggle_smartCover", state);
				if ( state == true ) {

					setEnabledRecursive( rootLayout , true );
					if ( settings.getBoolean2( "toggle_proximity" ) == true )
						settings.setBoolean( "toggle_proximity" , false );
				}
				else setEnabledRecursive( rootLayout , false );
				if ( serviceStarted ) {

					stopService( serviceIntent);
					startService(serviceIntent);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_smart_cover_setup);

		// - INITIALIZING OF SOME VARIABLES

		settings 		= new PreferenceHelper	 ( getApplicationContext() );
		serviceIntent 	= new Intent			 ( getApplicationContext(), SuperService.class );
		serviceStarted 	= settings.getBoolean2	 ( "toggle_start" );

		backButton	 		= (ImageButton)  findViewById(R.id.bt_smartCoverBack);
		smartCoverToggle 	= (ToggleButton) findViewById(R.id.toggle_smartCover);
		smartCoverDelayText = (TextView) 	 findViewById(R.id.tv_smartCoverDelay);

		smartCoverDelaySeekBar = (SeekBar) 	     findViewById(R.id.seekBar_smartCoverDelay);
		rootLayout		    = (LinearLayout) findViewById(R.id.rootLayout_smartCover);

		backButton.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Attached before the saved state is applied, so a stored true runs onCheckedChanged,
		// which clears toggle_proximity again and may restart the service.
		smartCoverToggle .setOnCheckedChangeListener(this);

		smartCoverToggle.setChecked(settings.getBoolean2("toggle_smartCover"));

		if		( smartCoverToggle.isChecked() ) setEnabledRecursive( rootLayout , true  );
		else 									 setEnabledRecursive( rootLayout , false );

		// The delay uses progress 0 to 5 directly, with no offset.
		smartCoverDelaySeekBar.setMax(5);

		smartCoverDelaySeekBar.setOnSeekBarChangeListener(this);

		// A stored 0 is written back as 0. Any saved value sets the thumb and label as is, so 2
		// gives progress 2 and the text "2".
		smartCoverDelay = settings.getInt2("seekBar_smartCoverDelay");

		if ( smartCoverDelay == 0 )
			settings.setInt( "seekBar_smartCoverDelay" , 0);

		smartCoverDelaySeekBar.setProgress( smartCoverDelay);
		smartCoverDelayText.setText( String.valueOf( smartCoverDelay) );

		setupAdView();
		setupMoreSettingButton();
	}

	/**
	 * Reads getProgress() from the bar, which equals the progress argument during this callback.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch ( seekBar.getId() ) {
			
			case R.id.seekBar_smartCoverDelay: {

				smartCoverDelayText.setText(String.valueOf(seekBar.getProgress()));
			}
			break;

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Saves the released progress as is and restarts the service if toggle_start was true at
	 * creation.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		switch ( seekBar.getId() ) {

			case R.id.seekBar_smartCoverDelay: {

				settings.setInt( "seekBar_smartCoverDelay", seekBar.getProgress() );
				smartCoverDelayText.setText(String.valueOf(seekBar.getProgress()));
				if ( serviceStarted ) {

					stopService(serviceIntent);
					startService(serviceIntent);
				}
			}
		}
	}
}
