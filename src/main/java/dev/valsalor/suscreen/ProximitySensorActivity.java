/*
 * Lets the user switch the proximity feature on or off, choose whether swipe-on and swipe-off are
 * active, and set two swipe counts and a delay. Each value is saved through PreferenceHelper under
 * a key matching its view. onCreate loads the saved values into the controls. The check and seek
 * bar callbacks then save each change and, if the toggle_start flag was true when the screen
 * opened, stop and start SuperService again. Turning proximity on writes false to
 * toggle_smartCover, and SmartCoverActivity does the reverse, so switching one on here switches
 * the other off. The swipe counts can be changed only when AppConstants.PREMIUM_UNLOCKED is true;
 * otherwise releasing their bar opens IAPActivity.
 */
package dev.valsalor.suscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dev.valsalor.suscreen.IAPSet.IAPActivity;
import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/**
 * 	This Activity controls the screen ( layout_proximity_setup ) where the proximity sensor can be enabled.
 */

public class ProximitySensorActivity extends AppCompatActivity
		implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Copy of toggle_start taken once in onCreate and not refreshed while the screen is open; it
	 * decides whether each change restarts SuperService.
	 */
	boolean	serviceStarted;

	ImageButton		backButton, moreSettingButton;
	ToggleButton	proximityToggle;
	TextView		swipeCountOnText, swipeCountOffText, proximityDelayText;
	CheckBox		swipeOnCheckBox, swipeOffCheckBox;
	SeekBar			swipeCountOnSeekBar, swipeCountOffSeekBar, proximityDelaySeekBar;
	LinearLayout	rootLayout;

	AdView adView;


	PreferenceHelper settings;

	Intent serviceIntent;
	Intent	iapIntent;

	/**
	 * Working copies of the saved values: counts are stored as 1 to 6 and the delay as 0 to 5, and
	 * a stored 0 count is treated as unset.
	 */
	int		swipeCountOn 		= 0;
	int		swipeCountOff		= 0;
	int		proximityDelay		= 0;



	// - ENABLE/DISABLE ALL THE UI ELEMENTS RECURSIVELY ACCORDING TO THE STATE OF TOGGLE BUTTON 
	public void setEnabledRecursive(View v, boolean state) {

		// Children change state before the view itself, so the whole subtree of rootLayout follows
		// the toggle. The root background is reset on every visited view and ends white when
		// enabled or colorGrey2 when disabled.
		if ( v instanceof ViewGroup ) {

			for ( int i = 0; i < ( (ViewGroup) v ).getChildCount(); i++ )
				setEnabledRecursive( ((ViewGroup)v).getChildAt(i), state );
        }
        v.setEnabled( state );
		if		( state == true 	) 	rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
		else if ( state == false 	) 	rootLayout.setBackgroundColor(getResources().getColor(R.color.colorGrey2));
	}
	
	
	// - SETUP THE MORE SETTING BUTTON
	public void setupMoreSettingButton() {
		moreSettingButton = (ImageButton) findViewById(R.id.bt_proximityMoreSetting);
		moreSettingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				Intent intent = new Intent ( getApplicationContext(), MoreSettingActivity.class );
				startActivity( intent );
			}
		});
	}

	// - SETUP THE ADVIEW
	public void setupAdView() {

		// Premium users get the banner hidden instead of loaded; any exception during lookup or
		// loading is swallowed so the screen still opens without an ad.
		try {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();

			if (settings.getBoolean2( AppConstants.PREMIUM_UNLOCKED ) == true)	adView.setVisibility(View.GONE);
			else adView.loadAd(adRequest);
		} catch (Exception e) {
			// - ADVIEW SETUP FAILED
		}
	}
	
	// - SAVES THE TOGGLE AND CHECKBOX STATES AND RESTARTS THE SERVICE IF IT IS RUNNING
	@Override
	public void onCheckedChanged(CompoundButton button, boolean state) {

		// Shared by the proximity toggle and both swipe check boxes.
		switch ( button.getId() ) {

			case R.id.toggle_proximity: {

				// For the toggle the service restart comes before the new state is saved, while
				// the check box cases save first and then restart.
				if ( serviceStarted ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}
				settings.setBoolean( "toggle_proximity" , state);
				// Switching proximity on also writes false to toggle_smartCover, mirroring
				// SmartCoverActivity, which clears toggle_proximity when its own toggle goes on;
				// switching off greys out the screen.
				if ( state == true ) {

					setEnabledRecursive( rootLayout , true );

					if ( settings.getBoolean2( "toggle_smartCover" ) == true )
						settings.setBoolean( "toggle_smartCover" , false );
				}
				else if ( state == false )
					setEnabledRecursive( rootLayout , false );
			}
			break;

			case R.id.chk_swipeOn: {

				settings.setBoolean( "chk_swipeOn" , state );
				if ( serviceStarted ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}
			}
			break;

			case R.id.chk_swipeOff: {

				settings.setBoolean( "chk_swipeOff" , state );
				if ( serviceStarted ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}
			}
		}
	}

	
	/**
	 * Wires the views and restores saved states, and only then sets up the ad banner and the
	 * more-settings button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.layout_proximity_setup );
		
		settings 	= new PreferenceHelper( getApplicationContext() );
		serviceIntent = new Intent( getApplicationContext() , SuperService.class );
		iapIntent	= new Intent ( this , IAPActivity.class );
		serviceStarted = settings.getBoolean2( "toggle_start" );
		
		backButton 			= (ImageButton) findViewById( R.id.bt_proximityBack );
		proximityToggle 	= (ToggleButton) findViewById( R.id.toggle_proximity );

		swipeCountOnText 	= (TextView)  findViewById( R.id.tv_swipeCountOn );
		swipeCountOffText	= (TextView)  findViewById( R.id.tv_swipeCountOff );
		proximityDelayText	= (TextView)  findViewById( R.id.tv_proximityTimeOffDelay );

		swipeOnCheckBox 	= (CheckBox) findViewById( R.id.chk_swipeOn );
		swipeOffCheckBox	= (CheckBox) findViewById( R.id.chk_swipeOff );

		swipeCountOnSeekBar	= (SeekBar) findViewById( R.id.seekBar_swipeCountOn);
		swipeCountOffSeekBar= (SeekBar) findViewById( R.id.seekBar_swipeCountOff);
		proximityDelaySeekBar=(SeekBar) findViewById( R.id.seekBar_proximityTimeOffDelay);

		rootLayout		 = (LinearLayout) findViewById( R.id.rootLayout_proximity );

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Listeners are attached before saved states are applied, so a stored true runs
		// onCheckedChanged once: it saves the same value again, may restart the service and, for
		// the toggle, clears toggle_smartCover.
		proximityToggle.setOnCheckedChangeListener ( this );
		swipeOnCheckBox.setOnCheckedChangeListener ( this );
		swipeOffCheckBox.setOnCheckedChangeListener( this );
		
		proximityToggle.setChecked	(settings.getBoolean2( "toggle_proximity"	 ) );
		swipeOnCheckBox.setChecked	(settings.getBoolean2( "chk_swipeOn"	 ) );
		swipeOffCheckBox.setChecked	(settings.getBoolean2( "chk_swipeOff"	 ) );

		if( proximityToggle.isChecked() ) setEnabledRecursive( rootLayout , true  );
		else 											  setEnabledRecursive( rootLayout , false );

		swipeCountOn	= settings.getInt2	( "seekBar_swipeCountOn"	);
		swipeCountOff	= settings.getInt2	( "seekBar_swipeCountOff"	);
		proximityDelay 	= settings.getInt2	( "seekBar_proximityTimeOffDelay"	);

		// Both count bars map progress 0 to 5 onto counts 1 to 6, while the delay bar uses
		// progress 0 to 5 as the value itself.
		swipeCountOnSeekBar.setMax(5);
		swipeCountOffSeekBar.setMax(5);
		proximityDelaySeekBar.setMax(5);

		swipeCountOnSeekBar.setOnSeekBarChangeListener(this);
		swipeCountOffSeekBar.setOnSeekBarChangeListener(this);
		proximityDelaySeekBar.setOnSeekBarChangeListener(this);

		// An unset count is saved as 1 and shown as 1 while the bar stays at progress 0; a saved 3
		// instead puts the thumb at progress 2.
		if ( swipeCountOn == 0 ) {

			swipeCountOnText.setText( String.valueOf( 1 ) );
			settings.setInt( "seekBar_swipeCountOn" , 1 );
		}
		else {

			swipeCountOnSeekBar.setProgress( swipeCountOn - 1 );
			swipeCountOnText.setText(String.valueOf( swipeCountOn ));
		}

		if ( swipeCountOff == 0 ) {

			swipeCountOffText.setText( String.valueOf( 1 ) );
			settings.setInt( "seekBar_swipeCountOff" , 1 );
		}
		else {

			swipeCountOffSeekBar.setProgress( swipeCountOff -1 );
			swipeCountOffText.setText(String.valueOf( swipeCountOff ));
		}

		// The delay has no offset, so 0 is both the default and a valid value; a saved 4 sets
		// progress 4.
		if ( proximityDelay == 0 ) {

			proximityDelayText.setText( String.valueOf( 0 ) );
			settings.setInt("seekBar_proximityTimeOffDelay", 0 );
		}
		else {

			proximityDelaySeekBar.setProgress( proximityDelay );
			proximityDelayText.setText( String.valueOf(proximityDelay) );
		}

		setupAdView();
		setupMoreSettingButton();
	}

	/**
	 * Runs on every resume, so if the premium flag became true while another screen such as
	 * IAPActivity was in front, the banner is hidden on return.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (settings.getBoolean2(AppConstants.PREMIUM_UNLOCKED) == true)
			adView.setVisibility(View.GONE);
	}

	// - UPDATES ONSWIPE COUNT AND SWIPEOFF COUNT ACCORDING TO THE MOVEMENT OF SEEK BAR
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Updates the labels while dragging. Without premium the swipe count labels keep their old
		// value, because the drag is undone when the thumb is released.
		switch ( seekBar.getId() ) {

			case R.id.seekBar_swipeCountOn: {

				if ( settings.getBoolean2( AppConstants.PREMIUM_UNLOCKED ) == true )
					swipeCountOnText.setText(String.valueOf(progress + 1));
			}
			break;

			case R.id.seekBar_swipeCountOff: {

				if ( settings.getBoolean2( AppConstants.PREMIUM_UNLOCKED ) == true )
					swipeCountOffText.setText(String.valueOf(progress + 1));
			}
			break;

			case R.id.seekBar_proximityTimeOffDelay: {

				proximityDelayText.setText(String.valueOf(progress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	// - SETS THE NECESSARY DATA INTO SETTINGS FILE BASED ON THE SETTING CHANGED BY USER
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Saves the released value. Count bars save progress + 1, so progress 5 stores 6. Without
		// premium the bar snaps back to 0, nothing is saved and the purchase screen opens.
		switch ( seekBar.getId() ) {

			case R.id.seekBar_swipeCountOn: {

				if ( settings.getBoolean2( AppConstants.PREMIUM_UNLOCKED ) == true ) {

					settings.setInt( "seekBar_swipeCountOn" , seekBar.getProgress() + 1 );
					swipeCountOnText.setText( String.valueOf( seekBar.getProgress() + 1 ));

					if ( serviceStarted ) {

						stopService( serviceIntent );
						startService( serviceIntent );
					}
				}
				else {
					// Resetting the progress runs onProgressChanged, which leaves the label
					// unchanged because premium is still false.
					seekBar.setProgress( 0 );
					startActivity( iapIntent );
				}
			}
			break;

			case R.id.seekBar_swipeCountOff: {

				if ( settings.getBoolean2( AppConstants.PREMIUM_UNLOCKED ) == true ) {

					settings.setInt( "seekBar_swipeCountOff" , seekBar.getProgress() + 1);
					swipeCountOffText.setText(String.valueOf(seekBar.getProgress() + 1));

					if ( serviceStarted ) {

						stopService( serviceIntent );
						startService( serviceIntent );
					}
				}
				else {
					seekBar.setProgress(0);
					startActivity(iapIntent);
				}
			}
			break;

			case R.id.seekBar_proximityTimeOffDelay: {

				// The delay is saved as is for any user, so progress 3 stores 3.
				settings.setInt( "seekBar_proximityTimeOffDelay", seekBar.getProgress() );
				proximityDelayText.setText( String.valueOf( seekBar.getProgress() ) );

				if ( serviceStarted ) {

					stopService(serviceIntent);
					startService(serviceIntent);
				}
			}
		}
	}
}
