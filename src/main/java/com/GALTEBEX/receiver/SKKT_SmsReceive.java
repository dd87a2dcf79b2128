/*
 * Decides on each received broadcast whether to flash for an incoming SMS, using the stored blink
 * count and speed for messages. The flash thread is built first; then the incoming-SMS switch is
 * read, and the same rules as for calls can clear it: silent ringer, vibrate ringer, low battery
 * and quiet hours. The thread is started only if the flag survives every rule.
 */
package com.GALTEBEX.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvitra.colorcaller.screen.color.flash.SKKT_DataPreferences;
import com.zalvitra.colorcaller.screen.color.flash.SKKT_FlashHandler;

import java.util.Calendar;

public class SKKT_SmsReceive extends BroadcastReceiver {

    private int batteryLevelCurrent = 0;
    private int currentHour = 0;
    private int currentMinute = 0;
    private int hourTurnOff = 0;
    private int hourTurnOn = 0;
    private boolean isBatteryBelowOn = false;
    private boolean isDisableTime = false;
    private boolean isFlashRun = false;
    private int minuteTurnOff = 0;
    private int minuteTurnOn = 0;
    private SKKT_DataPreferences appPref;
    /**
     * Holds the thread built by the latest onReceive; nothing in this class stops it.
     */
    private Thread flashThread;

    public SKKT_SmsReceive() {
        this.flashThread = null;
    }


    public void onReceive(Context context, Intent intent) {
        appPref = SKKT_DataPreferences.getInstance(context);
        this.isBatteryBelowOn = this.appPref.isBatteryLowOn();
        this.batteryLevelCurrent = SKKT_FlashHandler.getInstance(context).batteryLevel();
        this.flashThread = SKKT_FlashHandler.getInstance(context, null, null).createThreadToStartFlashAlert(appPref.getBlinkTimesSMS(), appPref.getBlinkSpeedSMS(), false);
        this.isFlashRun = SKKT_DataPreferences.getInstance(context).isIncomingSMS();
        // The literals 2 and 1 are the codes stored by SKKT_RingerModeStateChangeReceiver for the
        // silent and vibrate ringer modes.
        if (this.appPref.isDisableSilent() && this.appPref.getPhoneStatus() == 2) {
            this.isFlashRun = false;
        }
        if (this.appPref.isDisableVibrate() && this.appPref.getPhoneStatus() == 1) {
            this.isFlashRun = false;
        }
        if (this.isBatteryBelowOn && this.batteryLevelCurrent <= this.appPref.getBatteryLevel()) {
            this.isFlashRun = false;
        }
        // Quiet-hours settings are read after the other rules, but the time test below runs only
        // if the flag is still set.
        this.isDisableTime = this.appPref.isDisableTime();
        if (this.isDisableTime) {
            this.hourTurnOn = this.appPref.getHourTurnOn();
            this.hourTurnOff = this.appPref.getHourTurnOff();
            this.minuteTurnOn = this.appPref.getMinutesTurnOn();
            this.minuteTurnOff = this.appPref.getMinutesTurnOff();
            Calendar c = Calendar.getInstance();
            this.currentHour = c.get(Calendar.HOUR_OF_DAY);
            this.currentMinute = c.get(Calendar.MINUTE);
        }
        // Alerts stay off between the turn-off time and the turn-on time
        if (this.isFlashRun && this.isDisableTime) {
            if (this.currentHour == this.hourTurnOff) {
                if (this.currentMinute >= this.minuteTurnOff) {
                    this.isFlashRun = false;
                }
            } else if (this.currentHour == this.hourTurnOn) {
                if (this.currentMinute <= this.minuteTurnOn) {
                    this.isFlashRun = false;
                }
            } else if (this.hourTurnOn < this.hourTurnOff) {
                // With turn-on 08:00 and turn-off 21:00: hour 23 suppresses since 23 >= 21, hour 6
                // since 8 >= 6, and hour 14 passes.
                if (this.hourTurnOn >= this.currentHour || this.currentHour >= this.hourTurnOff) {
                    this.isFlashRun = false;
                }
            } else if (this.hourTurnOn > this.hourTurnOff) {
                if (this.currentHour <= this.hourTurnOn && this.currentHour >= this.hourTurnOff) {
                    this.isFlashRun = false;
                }
            } else if (this.currentHour <= this.hourTurnOn && this.currentHour >= this.hourTurnOff) {
                this.isFlashRun = false;
            }
        }
        // Thread.start throws IllegalThreadStateException on a thread that was already started; it
        // is caught and ignored, so the result is no alert and no error.
        try {
            if (this.isFlashRun) {
                this.flashThread.start();
            }
        } catch (IllegalThreadStateException e) {
        }
    }
}
