/*
 * Lets the user switch the shake feature on or off, choose the shake-on, shake-off and
 * shake-recognize options, and set two shake counts and a sensitivity. Each value is saved through
 * PreferenceHelper under a key matching its view. onCreate loads these values into the controls.
 * The check box and seek bar callbacks then save each change and, when the toggle_start flag read
 * at creation was true, stop and start SuperService again. No setting here depends on the premium
 * flag, which only controls the ad banner.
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

import dev.valsalor.suscreen.Services.SuperService;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

/* *************** ***  *** ***************
//
//		This activity controls the shake sensor UI elements which set its sensitivity and count 
//		which control the device routines.
//
//	************** *** *** **** ************* */


public class ShakeSensorActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	Intent serviceIntent;
	/**
	 * Read from toggle_start once in onCreate and never refreshed; every service restart below
	 * depends on it.
	 */
	boolean	serviceStarted;

	ToggleButton	shakeToggle;

	ImageButton		backButton, moreSettingButton;
	TextView		shakeCountOnText, shakeCountOffText, shakeSensitivityText;
	CheckBox		shakeOnCheckBox,  shakeOffCheckBox,  shakeRecognizeCheckBox;
	SeekBar			shakeCountOnSeekBar, shakeCountOffSeekBar, shakeSensitivitySeekBar;
	LinearLayout	rootLayout;

	PreferenceHelper settings;

	AdView adView;

	/**
	 * Counts are stored as 1 to 6 and sensitivity as 1 to 100; a stored 0 is treated as unset.
	 */
	int		shakeCountOn 		= 0;
	int		shakeCountOff		= 0;
	int		shakeSensitivity	= 0;
	
	// - RECURSIVELY ENABLES/DISABLES ALL THE UI ELEMENTS OF THIS ACTIVITY BASED ON THE STATE OF TOGGLE BUTTON
	public void setEnabledRecursive(View v, boolean state) {

		// Children change state before the view itself. rootLayout's background is reset on each
		// visited view and ends white or colorGrey2.
		if ( v instanceof ViewGroup ) {

			for ( int i = 0 ; i < ( (ViewGroup) v ).getChildCount() ; i++ )
				setEnabledRecursive( ( (ViewGroup) v ).getChildAt( i ), state );
        }
        v.setEnabled( state );
		if		( state == true 	)	rootLayout.setBackgroundColor( getResources().getColor( R.color.white 	 ) );
		else if ( state == false )	rootLayout.setBackgroundColor( getResources().getColor( R.color.colorGrey2 ) );
	}

	public void setupMoreSettingButton() {

		moreSettingButton = (ImageButton) findViewById(R.id.bt_shakeMoreSetting);
		moreSettingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), MoreSettingActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void setupAdView() {

		// Hides the banner for premium users and loads an ad otherwise; any exception here is
		// swallowed so the screen still opens.
		try {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();

			if ( settings.getBoolean2( AppConstants.PREMIUM_UNLOCKED ) == true )
				adView.setVisibility( View.GONE );
			else adView.loadAd( adRequest );
		} catch ( Exception e ) {

			// - ADVIEW SETUP FAILED
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean state) {

		// Shared by the shake toggle and the three check boxes; it also fires in onCreate when a
		// saved true is applied, saving it again and possibly restarting the service.
		switch (button.getId()) {

			case R.id.toggle_shake: {

				settings.setBoolean( "toggle_shake" , state );

				if ( serviceStarted ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}

				// Disabling greys out the whole rootLayout subtree; the saved check box and seek
				// bar values stay as they are.
				if ( state == true ) {

					setEnabledRecursive( rootLayout , true 	 );
				}
				else if ( state == false )  setEnabledRecursive( rootLayout , false );
			}
			break;

			case R.id.chk_shakeOn: {

				settings.setBoolean( "chk_shakeOn" 		 , state );
				if ( serviceStarted ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}
			}
			break;

			case R.id.chk_shakeOff: {

				settings.setBoolean( "chk_shakeOff"		 , state );
				if ( serviceStarted ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}
			}
			break;

			case R.id.chk_shakeRecognize: {

				settings.setBoolean( "chk_shakeRecognize", state );
				// The recognize option restarts the service only when the shake toggle is also on,
				// whereas the other options restart whatever the toggle state.
				if ( serviceStarted && shakeToggle.isChecked() ) {

					stopService( serviceIntent );
					startService( serviceIntent );
				}
			}
		}
	}


	/**
	 * Check listeners are attached before states are restored, but seek bar listeners only after
	 * the saved progress is applied, so restoring the bars does not run onProgressChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shake_setup);

		// - INITIALIZING SOME VARIABLES

		settings 		= new PreferenceHelper( getApplicationContext() );
		serviceIntent 	= new Intent		  ( getApplicationContext() , SuperService.class );
		serviceStarted 	= settings.getBoolean2( "toggle_start" );

		// - FINDING THE NEEDED VIEWS
		shakeToggle	 		= (ToggleButton) findViewById(R.id.toggle_shake);

		backButton	 		= (ImageButton)  findViewById(R.id.bt_shakeBack);
		shakeCountOnText	= (TextView) 	 findViewById(R.id.tv_shakeCountOn);
		shakeCountOffText	= (TextView)     findViewById(R.id.tv_shakeCountOff);
		shakeSensitivityText= (TextView)     findViewById(R.id.tv_shakeSensitivity);
		
		shakeOnCheckBox		= (CheckBox)     findViewById(R.id.chk_shakeOn);
		shakeOffCheckBox	= (CheckBox)     findViewById(R.id.chk_shakeOff);
		shakeRecognizeCheckBox	= (CheckBox) findViewById(R.id.chk_shakeRecognize);
	
		shakeCountOnSeekBar	    = (SeekBar)      findViewById(R.id.seekBar_shakeCountOn);
		shakeCountOffSeekBar	= (SeekBar)      findViewById(R.id.seekBar_shakeCountOff);
		shakeSensitivitySeekBar	= (SeekBar)      findViewById(R.id.seekBar_shakeSensitivity);

		rootLayout		    = (LinearLayout) findViewById( R.id.rootLayout_shake );

		shakeToggle.setOnCheckedChangeListener(this);
		
		shakeOnCheckBox.setOnCheckedChangeListener(this);
		shakeOffCheckBox.setOnCheckedChangeListener(this);
		shakeRecognizeCheckBox.setOnCheckedChangeListener(this);

		 // - ATTACHING THE BACK BUTTON'S ONCLICKLISTENER
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// - CONTROL STATES SETTING MODULE ( STARTS )
		shakeToggle.setChecked			(settings.getBoolean2( "toggle_shake"	 			) );
		shakeOnCheckBox.setChecked		(settings.getBoolean2( "chk_shakeOn" 			) );
		shakeOffCheckBox.setChecked		(settings.getBoolean2( "chk_shakeOff"			) );
		shakeRecognizeCheckBox.setChecked(settings.getBoolean2( "chk_shakeRecognize"	) );

		if( shakeToggle.isChecked() )  setEnabledRecursive( rootLayout , true  );
		else 						   setEnabledRecursive( rootLayout , false );

		// Count bars map progress 0 to 5 onto counts 1 to 6; the sensitivity bar maps 0 to 99 onto
		// 1 to 100.
		shakeCountOnSeekBar.setMax(5);
		shakeCountOffSeekBar.setMax(5);
		shakeSensitivitySeekBar.setMax(99);


		shakeCountOn 		= settings.getInt2( "seekBar_shakeCountOn" 		);
		shakeCountOff		= settings.getInt2( "seekBar_shakeCountOff" 	);
		shakeSensitivity	= settings.getInt2( "seekBar_shakeSensitivity" 	);


		// An unset sensitivity becomes 50 for display only, putting the thumb at progress 49 and
		// showing 50; nothing is saved until a drag on that bar ends.
		if (shakeSensitivity == 0)
			shakeSensitivity = 50;

		// An unset count is saved as 1 and shown as 1 with the thumb left at 0; a saved 4 puts the
		// thumb at progress 3.
		if( shakeCountOn  == 0 )  {
			shakeCountOnText.setText( String.valueOf( 1 	) );
			settings.setInt( "seekBar_shakeCountOn" , 1 );
			} else {
			shakeCountOnSeekBar.setProgress( shakeCountOn - 1);
			shakeCountOnText.setText( String.valueOf( shakeCountOn ) );
		}

		if( shakeCountOff  == 0 )  {
			shakeCountOffText.setText ( String.valueOf( 1 ) );
			settings.setInt( "seekBar_shakeCountOff" , 1 );
			} else {
			shakeCountOffSeekBar.setProgress( shakeCountOff - 1);
			shakeCountOffText.setText( String.valueOf( shakeCountOff ));
		}

		if( shakeSensitivity  == 0 )  {
			shakeSensitivityText.setText(String.valueOf(0));
			settings.setInt( "seekBar_shakeSensitivity" , 1 );
			} else {
			shakeSensitivitySeekBar.setProgress( shakeSensitivity - 1 );
			shakeSensitivityText.setText(String.valueOf(shakeSensitivity));
		}
		// CONTROL STATES SETTING MODULE ( ENDS )

		shakeCountOnSeekBar.setOnSeekBarChangeListener		(this);
		shakeCountOffSeekBar.setOnSeekBarChangeListener		(this);
		shakeSensitivitySeekBar.setOnSeekBarChangeListener	(this);

		setupAdView();
		setupMoreSettingButton();
	}

	/**
	 * Labels follow the drag using the same + 1 offset as the saved values.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch ( seekBar.getId() ) {

			case R.id.seekBar_shakeCountOn: {
				shakeCountOnText.setText(String.valueOf(progress + 1));
			}
			break;

			case R.id.seekBar_shakeCountOff: {
				shakeCountOffText.setText(String.valueOf(progress + 1));
			}
			break;

			case R.id.seekBar_shakeSensitivity: {
				shakeSensitivityText.setText(String.valueOf(progress + 1));
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {  }

	/**
	 * Saves the released value with the + 1 offset: sensitivity progress 99 stores 100 and count
	 * progress 0 stores 1. It then restarts the service if toggle_start was true at creation.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		switch ( seekBar.getId() ) {

			case R.id.seekBar_shakeCountOn: {

				settings.setInt("seekBar_shakeCountOn", seekBar.getProgress() + 1);
				shakeCountOnText.setText(String.valueOf(seekBar.getProgress() + 1));

				if (serviceStarted) {

					stopService(serviceIntent);
					startService(serviceIntent);
				}
			}
			break;

			case R.id.seekBar_shakeCountOff: {

				settings.setInt("seekBar_shakeCountOff", seekBar.getProgress() + 1);
				shakeCountOffText.setText(String.valueOf(seekBar.getProgress() + 1));
				if (serviceStarted) {

					stopService(serviceIntent);
					startService(serviceIntent);
				}
			}
			break;

			case R.id.seekBar_shakeSensitivity: {

				settings.setInt("seekBar_shakeSensitivity", seekBar.getProgress() + 1);
				shakeSensitivityText.setText(String.valueOf(seekBar.getProgress() + 1));
				if (serviceStarted) {

					stopService(serviceIntent);
					startService(serviceIntent);
				}
			}
		}
	}
}
