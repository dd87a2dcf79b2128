/*
 * Settings screen whose toggles switch the camera torch, enable or disable the
 * SKKT_PhoneStateReceiver component, and store incoming-call and incoming-SMS flags through
 * SKKT_DataPreferences. Further rows share the app, open store pages and open the privacy policy.
 * Each toggle maps checked to the off or disabled state and unchecked to the on or enabled state.
 * The camera is opened in onCreate and released on back or at destroy. An interstitial ad starts
 * loading at creation and is shown on back if it is ready.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SKKT_setting extends Activity {
	
	ImageView btn_done;
	private ToggleButton switchIncomingCall,switchIncomingSMS , switch_caller_screen,switch_flash;
	LinearLayout ll_more,ll_rate,ll_share,ll_priv_pol;
	/**
	 * Held open from onCreate until back is pressed or the screen is destroyed; null when the
	 * camera could not be opened, and then the torch toggle does nothing.
	 */
	private Camera mCamera;
	InterstitialAd mInterstitialAd;
	private SKKT_DataPreferences dataPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skkt_setting);
		// Create the InterstitialAd and set the adUnitId.
	    mInterstitialAd = new InterstitialAd(SKKT_setting.this);
	    mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		btn_done = findViewById(R.id.btn_done);
		 switchIncomingCall = findViewById(R.id.switchIncomingCall);
		 switchIncomingSMS = findViewById(R.id.switchIncomingSMS);
		 switch_caller_screen = findViewById(R.id.switch_caller_screen);
		 switch_flash = findViewById(R.id.switch_flash);
		 ll_more = findViewById(R.id.ll_more);
		 ll_rate = findViewById(R.id.ll_rate);
		 ll_share = findViewById(R.id.ll_share);
		 ll_priv_pol = findViewById(R.id.ll_priv_pol);
		 
		 
		 
		 // The field is always null on a new instance, so the camera is opened on every creation;
		 // Camera.open throws a RuntimeException if the camera is in use or cannot be opened.
		 if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (RuntimeException e) {
					// mCamera stays null and the torch toggle does nothing.
				}
			}
		 
		 dataPref = SKKT_DataPreferences.getInstance(this);
		 // Opening this screen clears the first-time flag.
		 dataPref.setFirstTime(false);
		 
		 switch_flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					 // Checked turns the torch off and unchecked turns it on.
					 if (isChecked) {
						 flashlight(false);
					 }else{
						 flashlight(true);
					 }
				}
			});
			ll_share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			
					try {
						
						// Any exception while building or launching the share chooser is swallowed
						// by the empty catch, so a failed tap does nothing.
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");			 
						String sAux = "\nLet me recommend you this application\n\n";
						sAux = sAux + getString(R.string.app_url)+getPackageName();
						sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
						startActivity(Intent.createChooser(sendIntent, "choose one"));
					} catch(Exception e) { 
						
					}
				}
			});
			
			ll_more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
						} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
						}
				}
			});
			
			ll_rate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A market URI opens only where an installed app handles that scheme.
					Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url) + getPackageName())));
					}
				}
			});
			
			ll_priv_pol.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in= new Intent(SKKT_setting.this,SKKT_priv_policy.class);
					startActivity(in);
				}
			});
		
			
			// Toggle Button on Click Listener for Activate Caller Screen
	    	switch_caller_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					 // Unchecked enables the receiver and checked disables it; DONT_KILL_APP keeps
					 // the process running while the component state changes.
					 if(!isChecked){
						 getPackageManager().setComponentEnabledSetting(new ComponentName(SKKT_setting.this, SKKT_PhoneStateReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
					 }
					 else{
						 getPackageManager().setComponentEnabledSetting(new ComponentName(SKKT_setting.this, SKKT_PhoneStateReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
					 }
				}
			});
	    	
	    	// Toggle Button on Click Listener for Incoming caller Screen
	    	switchIncomingCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					 // The stored flag is the inverse of the toggle: checked stores false and
					 // unchecked stores true.
					 if (isChecked) {
						 dataPref.setIncomingCall(false);
					 }else{
						 dataPref.setIncomingCall(true);
					 }
					
				}
	    	});	
	    	
	    	// Toggle Button on Click Listener for Incoming SMS
	    	switchIncomingSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					 // Same inverted mapping as the incoming-call toggle.
					 if (isChecked) {
						 dataPref.setIncomingSMS(false);
					 }else{
						 dataPref.setIncomingSMS(true);
					 }
					
				}
	    	});	
	    	btn_done.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Closes the screen directly through finish, which bypasses onBackPressed.
					finish();
				}
	    	});
	}
	
	/**
	 * Reads the current parameters and writes them back only when the mode actually changes. True
	 * sets torch unless torch is already set; false sets off only if torch is on, so any other
	 * mode is left unchanged. Without a camera or a flash unit it does nothing.
	 */
	public void flashlight(boolean on) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters.getFlashMode() == null) {
			return;
		}

		if (on) {
			if (!parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
			}
		} else {
			if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first. The ad is then shown if loaded, and the camera is
		// stopped, released and set to null so it is freed.
		super.onBackPressed();
		// Show the full-screen ad between activities.
        if (mInterstitialAd.isLoaded()) {
	        mInterstitialAd.show();
	    }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Done, leaving or rotating the screen also frees the camera.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
}
