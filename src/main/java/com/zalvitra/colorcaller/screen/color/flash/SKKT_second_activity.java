/*
 * Main menu that routes three image buttons to the caller-screen, flash and settings activities.
 * On Android 6.0 and later it first asks for a fixed batch of runtime permissions. The request is
 * made once per creation, and only if at least one listed entry is not granted. The buttons are
 * wired whatever the outcome.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class SKKT_second_activity extends Activity {

	ImageView btn_color_screen, btn_flash, btn_setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skkt_second_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		btn_color_screen = findViewById(R.id.btn_caller_screen);
		btn_flash = findViewById(R.id.btn_flash);
		btn_setting = findViewById(R.id.btn_setting);
		
		// Runtime permissions exist only from API 23; older versions grant them at install, so no
		// request is made there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] PERMISSIONS = {android.Manifest.permission.CAMERA,
		            android.Manifest.permission.READ_PHONE_STATE,
		            android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
		            "android.permission.PROCESS_INCOMING_CALLS",
		            android.Manifest.permission.SYSTEM_ALERT_WINDOW,
		            android.Manifest.permission.CALL_PHONE,
		            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		            android.Manifest.permission.READ_EXTERNAL_STORAGE,
		            android.Manifest.permission.ACCESS_NETWORK_STATE,
		            android.Manifest.permission.RECEIVE_SMS,
		            android.Manifest.permission.ACCESS_WIFI_STATE,
		            android.Manifest.permission.VIBRATE,
		            android.Manifest.permission.READ_CONTACTS,
		            android.Manifest.permission.INTERNET,
		            "android.hardware.camera.autofocus",
		            "android.hardware.camera.flash",
		};


			if(!hasPermissions(this, PERMISSIONS)){
			    // Request code 1 tags this request; the dialog is asynchronous, so onCreate goes
			    // on to wire the buttons at once.
			    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
			}
		}
		
		btn_color_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SKKT_second_activity.this,SKKT_caller_screen.class);
				startActivity(in);
			}
		});
		btn_flash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SKKT_second_activity.this,SKKT_flash2.class);
				startActivity(in);
			}
		});
		btn_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SKKT_second_activity.this,SKKT_setting.class);
				startActivity(in);
			}
		});
		
	}
	
	/**
	 * Returns true below API 23 or when context or permissions is null, because no check is made,
	 * and also for an empty array. Otherwise it stops at the first entry not granted: for example,
	 * with CAMERA granted and READ_PHONE_STATE denied it returns false on the second entry.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
	        for (String permission : permissions) {
	            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    return true;
	}

}
