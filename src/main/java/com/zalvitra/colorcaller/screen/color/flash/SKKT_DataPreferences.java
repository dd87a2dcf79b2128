/*
 * The flash-alert settings, kept in the app's private preferences. SKKT_setting and SKKT_flash2
 * write them; the call, SMS, notification and ringer-mode receivers read them. One instance serves
 * the whole process.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each getter reads its key from the "flash_alert" file and falls back to a default until the
 * matching setter first writes it; on a fresh install, for example, getBlinkTimesSMS gives 5.
 * Setters write through apply, so a later getter sees the value at once and the disk write follows
 * afterwards.
 */
public class SKKT_DataPreferences {

	/**
	 * Built on the first getInstance and kept for the process; AppTest clears this field by
	 * reflection under the name "instance" before each test, so renaming it breaks the tests.
	 */
	private static SKKT_DataPreferences instance;
	private final SharedPreferences prefs;

	private SKKT_DataPreferences(Context context) {
		// The application context is kept, so the singleton never holds on to the activity or
		// receiver that happened to call getInstance first.
		prefs = context.getApplicationContext().getSharedPreferences("flash_alert", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads calling at once cannot build two instances; once one exists, the
	 * context passed by later calls is ignored.
	 */
	public static synchronized SKKT_DataPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new SKKT_DataPreferences(context);
		}
		return instance;
	}

	/**
	 * Each call opens its own editor, so two setters in a row make two separate writes, as when
	 * SKKT_flash2 stores an hour and then its minutes.
	 */
	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private void put(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * Both alerts default to on, while every rule that keeps the flash off defaults to false.
	 */
	public boolean isIncomingCall() { return prefs.getBoolean("incoming_call", true); }
	public void setIncomingCall(boolean on) { put("incoming_call", on); }

	public boolean isIncomingSMS() { return prefs.getBoolean("incoming_sms", true); }
	public void setIncomingSMS(boolean on) { put("incoming_sms", on); }

	public void setFirstTime(boolean firstTime) { put("first_time", firstTime); }

	/** 2 silent, 1 vibrate, 0 normal, as SKKT_RingerModeStateChangeReceiver stores it. */
	public int getPhoneStatus() { return prefs.getInt("phone_status", 0); }
	public void setPhoneStatus(int status) { put("phone_status", status); }

	public boolean isDisableSilent() { return prefs.getBoolean("disable_silent", false); }
	public void setDisableSilent(boolean on) { put("disable_silent", on); }

	public boolean isDisableVibrate() { return prefs.getBoolean("disable_vibrate", false); }
	public void setDisableVibrate(boolean on) { put("disable_vibrate", on); }

	public boolean isBatteryLowOn() { return prefs.getBoolean("battery_low", false); }
	public void setBatteryLowOn(boolean on) { put("battery_low", on); }

	/** The battery limit in percent. */
	public int getBatteryLevel() { return prefs.getInt("battery_level", 15); }
	public void setBatteryLevel(int percent) { put("battery_level", percent); }

	public boolean isDisableTime() { return prefs.getBoolean("disable_time", false); }
	public void setDisableTime(boolean on) { put("disable_time", on); }

	/**
	 * The default window runs from 22:00 (hour_off 22, minutes_off 0) to 07:00 (hour_on 7,
	 * minutes_on 0), so it spans midnight.
	 */
	public int getHourTurnOff() { return prefs.getInt("hour_off", 22); }
	public void setHourTurnOff(int hour) { put("hour_off", hour); }

	public int getMinutesTurnOff() { return prefs.getInt("minutes_off", 0); }
	public void setMinutesTurnOff(int minutes) { put("minutes_off", minutes); }

	public int getHourTurnOn() { return prefs.getInt("hour_on", 7); }
	public void setHourTurnOn(int hour) { put("hour_on", hour); }

	public int getMinutesTurnOn() { return prefs.getInt("minutes_on", 0); }
	public void setMinutesTurnOn(int minutes) { put("minutes_on", minutes); }

	/**
	 * SKKT_FlashHandler turns a speed into a half-period of max(50, 550 - 50 * speed) ms, so the
	 * default 5 gives 300 ms on and 300 ms off, and 10 gives 50 ms.
	 */
	public int getBlinkSpeedCall() { return prefs.getInt("blink_speed_call", 5); }
	public void setBlinkSpeedCall(int speed) { put("blink_speed_call", speed); }

	public int getBlinkTimesSMS() { return prefs.getInt("blink_times_sms", 5); }
	public void setBlinkTimesSMS(int times) { put("blink_times_sms", times); }

	public int getBlinkSpeedSMS() { return prefs.getInt("blink_speed_sms", 5); }
	public void setBlinkSpeedSMS(int speed) { put("blink_speed_sms", speed); }

	public boolean isApplicationFilter() { return prefs.getBoolean("application_filter", false); }
	public void setApplicationFilter(boolean on) { put("application_filter", on); }

	/** The package names of the apps whose notifications flash. */
	public ArrayList<String> getListAppFilter() {
		// With nothing stored the result is an empty list; otherwise "a,b" splits into [a, b]. The
		// ArrayList is always new and writable, and SKKT_flash2 adds to it and removes from it.
		String apps = prefs.getString("list_app_filter", "");
		return apps.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(apps.split(",")));
	}
	public void setListAppFilter(ArrayList<String> packages) {
		// ["a", "b"] is stored as "a,b" for getListAppFilter to split again, and an empty list
		// stores an empty string, which reads back as an empty list.
		prefs.edit().putString("list_app_filter", TextUtils.join(",", packages)).apply();
	}
}
