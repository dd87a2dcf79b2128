/*
 * Flash alert settings: the blink speeds and SMS blink count, the rules that keep the flash off
 * (silent mode, vibrate mode, low battery, quiet hours), and the apps whose notifications flash.
 * Every control starts at the stored value and writes through SKKT_DataPreferences.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import java.util.ArrayList;

/**
 * Every control is filled from SKKT_DataPreferences before any listener is attached, so loading
 * the screen writes nothing back. After that, each change is stored the moment it happens, and the
 * receivers read it on their next alert.
 */
public class SKKT_flash2 extends Activity {

	private SeekBar sb_speed_call, sb_times_sms, sb_speed_sms, sb_battery;
	private CheckBox cb_silent, cb_vibrate, cb_battery, cb_time, cb_filter;
	private TimePicker tp_off, tp_on;
	LinearLayout ll_apps;
	private SKKT_DataPreferences dataPref;
	private ArrayList<String> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skkt_flash2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sb_speed_call = findViewById(R.id.sb_speed_call);
		sb_times_sms = findViewById(R.id.sb_times_sms);
		sb_speed_sms = findViewById(R.id.sb_speed_sms);
		sb_battery = findViewById(R.id.sb_battery);
		cb_silent = findViewById(R.id.cb_silent);
		cb_vibrate = findViewById(R.id.cb_vibrate);
		cb_battery = findViewById(R.id.cb_battery);
		cb_time = findViewById(R.id.cb_time);
		cb_filter = findViewById(R.id.cb_filter);
		tp_off = findViewById(R.id.tp_off);
		tp_on = findViewById(R.id.tp_on);
		ll_apps = findViewById(R.id.ll_apps);

		dataPref = SKKT_DataPreferences.getInstance(this);
		// Progress values go into the bars exactly as stored, with no scaling: a speed of 5 puts
		// its bar at 5, and a battery limit of 15 puts sb_battery at 15.
		sb_speed_call.setProgress(dataPref.getBlinkSpeedCall());
		sb_times_sms.setProgress(dataPref.getBlinkTimesSMS());
		sb_speed_sms.setProgress(dataPref.getBlinkSpeedSMS());
		sb_battery.setProgress(dataPref.getBatteryLevel());
		cb_silent.setChecked(dataPref.isDisableSilent());
		cb_vibrate.setChecked(dataPref.isDisableVibrate());
		cb_battery.setChecked(dataPref.isBatteryLowOn());
		cb_time.setChecked(dataPref.isDisableTime());
		cb_filter.setChecked(dataPref.isApplicationFilter());
		// The 24-hour view shows the stored 0 to 23 hour without an AM/PM switch; set it before
		// the hour so the picker displays that hour as it is.
		tp_off.setIs24HourView(true);
		tp_off.setCurrentHour(dataPref.getHourTurnOff());
		tp_off.setCurrentMinute(dataPref.getMinutesTurnOff());
		tp_on.setIs24HourView(true);
		tp_on.setCurrentHour(dataPref.getHourTurnOn());
		tp_on.setCurrentMinute(dataPref.getMinutesTurnOn());

		// One listener serves all four bars and tells them apart by identity, with the last branch
		// taking sb_battery. fromUser is ignored, so a setProgress call made in code is stored
		// just like a drag.
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBar == sb_speed_call) {
					dataPref.setBlinkSpeedCall(progress);
				} else if (seekBar == sb_times_sms) {
					dataPref.setBlinkTimesSMS(progress);
				} else if (seekBar == sb_speed_sms) {
					dataPref.setBlinkSpeedSMS(progress);
				} else {
					dataPref.setBatteryLevel(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		sb_speed_call.setOnSeekBarChangeListener(seekListener);
		sb_times_sms.setOnSeekBarChangeListener(seekListener);
		sb_speed_sms.setOnSeekBarChangeListener(seekListener);
		sb_battery.setOnSeekBarChangeListener(seekListener);

		// Shared by all five boxes; any box that is not one of the first four, which means
		// cb_filter, sets the application filter.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView == cb_silent) {
					dataPref.setDisableSilent(isChecked);
				} else if (buttonView == cb_vibrate) {
					dataPref.setDisableVibrate(isChecked);
				} else if (buttonView == cb_battery) {
					dataPref.setBatteryLowOn(isChecked);
				} else if (buttonView == cb_time) {
					dataPref.setDisableTime(isChecked);
				} else {
					dataPref.setApplicationFilter(isChecked);
				}
			}
		};
		cb_silent.setOnCheckedChangeListener(checkListener);
		cb_vibrate.setOnCheckedChangeListener(checkListener);
		cb_battery.setOnCheckedChangeListener(checkListener);
		cb_time.setOnCheckedChangeListener(checkListener);
		cb_filter.setOnCheckedChangeListener(checkListener);

		// Each change stores both the hour and the minute of the picker that moved; moving tp_off
		// to 23:30 writes hour_off 23 and minutes_off 30.
		TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (view == tp_off) {
					dataPref.setHourTurnOff(hourOfDay);
					dataPref.setMinutesTurnOff(minute);
				} else {
					dataPref.setHourTurnOn(hourOfDay);
					dataPref.setMinutesTurnOn(minute);
				}
			}
		};
		tp_off.setOnTimeChangedListener(timeListener);
		tp_on.setOnTimeChangedListener(timeListener);

		// One check box for each launchable app; checked ones are kept by package name.
		apps = dataPref.getListAppFilter();
		PackageManager pm = getPackageManager();
		// ACTION_MAIN with CATEGORY_LAUNCHER matches every activity that has a launcher entry, and
		// one check box is added per match, labelled with its loaded label.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			final String packageName = info.activityInfo.packageName;
			CheckBox app = new CheckBox(this);
			app.setText(info.loadLabel(pm));
			app.setChecked(apps.contains(packageName));
			app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Removing first means checking a box again does not add its package a second
					// time; unchecking just removes it before the list is saved.
					apps.remove(packageName);
					if (isChecked) {
						apps.add(packageName);
					}
					dataPref.setListAppFilter(apps);
				}
			});
			ll_apps.addView(app);
		}
	}
}
