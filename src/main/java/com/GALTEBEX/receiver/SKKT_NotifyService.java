/*
 * Flashes and vibrates when a notification arrives from one of the packages on a stored list,
 * driven by accessibility events. Every event re-reads the preferences singleton, so changes to
 * the filter switch, the quiet-hours times or the package list take effect on the next event
 * without restarting the service. The quiet-hours check runs first and can clear the filter switch
 * for this event only. Then a notification-state event whose package matches a list entry starts a
 * thread from the flash handler and vibrates.
 */
package com.GALTEBEX.receiver;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;

import com.zalvitra.colorcaller.screen.color.flash.SKKT_DataPreferences;
import com.zalvitra.colorcaller.screen.color.flash.SKKT_FlashHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class SKKT_NotifyService extends AccessibilityService {

    private int currentHour = 0;
    private int currentMinute = 0;
    private int hourTurnOff = 0;
    private int hourTurnOn = 0;
    private boolean isApplicationFilter = false;
    private boolean isDisableTime = false;
    private int minuteTurnOff = 0;
    private int minuteTurnOn = 0;
    private SKKT_DataPreferences appPref;
    private ArrayList<String> listApp;

    public void onInterrupt() {
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        appPref = SKKT_DataPreferences.getInstance(this);
        isApplicationFilter = this.appPref.isApplicationFilter();
        this.isDisableTime = this.appPref.isDisableTime();
        // The current time is sampled only when quiet hours are enabled, and the check below is
        // gated on the same flag, so leftover values from earlier events are not read when it is
        // off.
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
        if (this.isApplicationFilter && this.isDisableTime) {
            // With turn-off 22:30 and turn-on 07:15: at 22:40 this branch applies and 40 >= 30
            // suppresses. At 07:10 the next branch applies and 10 <= 15 suppresses. At 23:05 the
            // third applies, since 7 < 22, and 23 >= 22 suppresses. At 12:00 no test holds and the
            // alert goes ahead.
            if (this.currentHour == this.hourTurnOff) {
                if (this.currentMinute >= this.minuteTurnOff) {
                    this.isApplicationFilter = false;
                }
            } else if (this.currentHour == this.hourTurnOn) {
                if (this.currentMinute <= this.minuteTurnOn) {
                    this.isApplicationFilter = false;
                }
            } else if (this.hourTurnOn < this.hourTurnOff) {
                if (this.hourTurnOn >= this.currentHour || this.currentHour >= this.hourTurnOff) {
                    this.isApplicationFilter = false;
                }
            } else if (this.hourTurnOn > this.hourTurnOff) {
                // When the turn-on hour is the later one, e.g. turn-off 01:00 and turn-on 06:00,
                // the hours strictly between them suppress, because the boundary hours were taken
                // by the minute checks above; 03:xx suppresses, 10:xx does not.
                if (this.currentHour <= this.hourTurnOn && this.currentHour >= this.hourTurnOff) {
                    this.isApplicationFilter = false;
                }
            } else if (this.currentHour <= this.hourTurnOn && this.currentHour >= this.hourTurnOff) {
                this.isApplicationFilter = false;
            }
        }
        Vibrator v;
        if (this.isApplicationFilter) {
            this.listApp = this.appPref.getListAppFilter();
            // Only notification-state events are acted on, even though onServiceConnected
            // subscribes to every type; a null list or null event ends the method with no alert.
            if (this.listApp != null && event != null && event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                for (int i = 0; i < this.listApp.size(); i++) {
                    // Returning on the first match gives one flash and one vibration per event,
                    // even if a package appears in the list more than once.
                    if (event.getPackageName().equals(this.listApp.get(i))) {
                        SKKT_FlashHandler.getInstance(this, null, null).createThreadToStartFlashAlert(20, 9 ,false)
                                .start();
                        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Vibrator.vibrate takes milliseconds, so this runs for three seconds
                        // alongside the flash thread just started.
                        v.vibrate(3000);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs when the system binds the service and replaces its configuration with generic feedback
     * and default flags.
     */
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        // The service subscribes to all event types; the type filtering happens in
        // onAccessibilityEvent.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);
    }
}
