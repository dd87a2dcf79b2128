/*
 * Checks that the flash alerts, from the broadcasts and accessibility events that start them,
 * reach the torch count kept by AppTest. Helpers send a broadcast and idle the main looper so
 * receivers have run before the asserts, set the ringer mode together with its change broadcast,
 * and simulate a call by broadcasting a ring and then setting the telephony call state. Each rule
 * test switches one stored setting on, expects no blinks, then switches it back. SMS and
 * notification alerts have a fixed count and give exact numbers, while a call alert only has to
 * blink at least once.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.GALTEBEX.receiver.SKKT_NotifyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Jobs 7 to 10: the flash on a call, an SMS and a chosen app's notification, and the ringer mode. */
public class FlashAlertTest extends AppTest {

    /**
     * Idling after sending means every receiver has finished before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ringer(int mode) {
        // The mode is set on AudioManager first, so the change broadcast that follows reports the
        // new mode.
        app.getSystemService(AudioManager.class).setRingerMode(mode);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    private int smsBlinks() throws InterruptedException {
        // Sends only the action, without message data; blinks() then waits for the alert it
        // started.
        broadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        return blinks();
    }

    private ShadowTelephonyManager ringing() {
        // This ring broadcast carries no number, unlike the one in CallScreenTest; the call state
        // then turns ringing and the shadow is returned so the caller can end the call.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        return phone;
    }

    private int callBlinks() throws InterruptedException {
        // With speed 10 a blink takes 50 ms on and 50 ms off, so 300 ms of ringing gives about 3
        // turn-ons before the call goes idle.
        ShadowTelephonyManager phone = ringing();
        Thread.sleep(300);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        return blinks();
    }

    @Test
    public void ringingCallBlinksUntilAnswered() throws Exception {
        prefs.setBlinkSpeedCall(10);
        // An earlier broadcast leaves no listener behind: the ring starts one alert.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowTelephonyManager phone = ringing();
        // Exactly one alert thread is running, even after the earlier broadcast.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> "flash alert".equals(t.getName())).count());
        // At 100 ms per blink, 500 ms allows about five turn-ons, and the check only needs two.
        Thread.sleep(500);
        assertTrue(CountingCamera.torchOn.get() >= 2);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Fewer than 20 turn-ons in total shows the flash stopped once the call went off-hook.
        assertTrue(blinks() < 20);
        assertEquals("off", flashMode());
        // A later call flashes again after the stop.
        assertTrue(callBlinks() > 0);
    }

    @Test
    public void ringerModeIsStoredForTheRules() {
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(2, prefs.getPhoneStatus());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(1, prefs.getPhoneStatus());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(0, prefs.getPhoneStatus());
    }

    @Test
    public void smsBlinksItsCountAndEachRuleStopsIt() throws Exception {
        // Three blinks at speed 10 take about 300 ms, so each blinks() call returns quickly with
        // an exact count.
        prefs.setBlinkTimesSMS(3);
        prefs.setBlinkSpeedSMS(10);
        assertEquals(3, smsBlinks());
        assertEquals("off", flashMode());

        prefs.setIncomingSMS(false);
        assertEquals(0, smsBlinks());
        prefs.setIncomingSMS(true);

        prefs.setDisableSilent(true);
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(0, smsBlinks());
        // With only silent mode disabled, vibrate mode still flashes, so each ringer rule stops
        // only its own mode.
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(3, smsBlinks());
        prefs.setDisableVibrate(true);
        assertEquals(0, smsBlinks());
        ringer(AudioManager.RINGER_MODE_NORMAL);

        prefs.setBatteryLowOn(true);
        // A limit of 30 blocks the flash at 30 percent and lets it through at 31, so a level equal
        // to the limit counts as low.
        prefs.setBatteryLevel(30);
        battery(30);
        assertEquals(0, smsBlinks());
        battery(31);
        assertEquals(3, smsBlinks());

        quietHours(true);
        assertEquals(0, smsBlinks());
        quietHours(false);
        assertEquals(3, smsBlinks());
    }

    @Test
    public void eachRuleStopsTheCallFlash() throws Exception {
        prefs.setBlinkSpeedCall(10);
        prefs.setIncomingCall(false);
        assertEquals(0, callBlinks());
        prefs.setIncomingCall(true);

        prefs.setDisableSilent(true);
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(0, callBlinks());
        prefs.setDisableVibrate(true);
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(0, callBlinks());
        ringer(AudioManager.RINGER_MODE_NORMAL);

        prefs.setBatteryLowOn(true);
        // No limit is set here, so the default of 15 applies: 10 percent blocks the flash and 50
        // lets it through.
        battery(10);
        assertEquals(0, callBlinks());
        battery(50);

        quietHours(true);
        assertEquals(0, callBlinks());
        quietHours(false);
        assertTrue(callBlinks() > 0);
    }

    /** Quiet hours that hold the current time, or that end an hour ago and start in an hour. */
    private void quietHours(boolean now) {
        // At hour 14, now gives an off time of 14:00 and an on time of 15:00, a window that holds
        // the current time; not now gives 15:00 and 13:00, a window that wraps past midnight and
        // leaves hour 14 out. The % 24 handles hour 23, where now gives an on hour of 0.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        prefs.setDisableTime(true);
        prefs.setHourTurnOff(now ? hour : (hour + 1) % 24);
        prefs.setMinutesTurnOff(0);
        // minutes_on is not set and keeps its stored value, 0 in a fresh test.
        prefs.setHourTurnOn(now ? (hour + 1) % 24 : (hour + 23) % 24);
    }

    private static AccessibilityEvent event(int type, String packageName) {
        // The event carries only a type and a package name, which is all the filter is checked
        // against.
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        return event;
    }

    @Test
    public void chosenAppsNotificationBlinksAndVibrates() throws Exception {
        prefs.setApplicationFilter(true);
        prefs.setListAppFilter(new ArrayList<>(Arrays.asList("com.example.chat")));
        SKKT_NotifyService service = Robolectric.setupService(SKKT_NotifyService.class);

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.mail"));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.chat"));
        // A notification from an app not in the list and a window event from a chosen app both
        // give no flash.
        assertEquals(0, blinks());

        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.chat"));
        // A notification from a chosen app gives 20 turn-ons and a 3000 ms vibration.
        assertEquals(20, blinks());
        assertEquals(3000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        quietHours(true);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.chat"));
        assertEquals(0, blinks());
    }

    @Test
    public void flashSettingsScreenSetsWhatTheReceiversRead() throws Exception {
        // Registers one launcher entry labelled "Chat" with the package manager shadow, so
        // SKKT_flash2 builds a check box for it.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Main";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);
        // Stored before the screen opens, so the seek bar has to start at 7 and not at the default
        // 5.
        prefs.setBlinkTimesSMS(7);
        SKKT_flash2 screen = Robolectric.setupActivity(SKKT_flash2.class);
        SeekBar times = screen.findViewById(R.id.sb_times_sms);
        assertEquals(7, times.getProgress());

        // setProgress called in code still fires the shared listener, so these values reach the
        // preferences without a drag.
        times.setProgress(2);
        ((SeekBar) screen.findViewById(R.id.sb_speed_sms)).setProgress(10);
        ((SeekBar) screen.findViewById(R.id.sb_speed_call)).setProgress(8);
        assertEquals(2, smsBlinks());
        assertEquals(8, prefs.getBlinkSpeedCall());

        // Each click turns a box from its stored false to true, which writes the rule through the
        // shared listener.
        screen.findViewById(R.id.cb_silent).performClick();
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals(0, smsBlinks());
        screen.findViewById(R.id.cb_vibrate).performClick();
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(0, smsBlinks());
        ringer(AudioManager.RINGER_MODE_NORMAL);

        screen.findViewById(R.id.cb_battery).performClick();
        ((SeekBar) screen.findViewById(R.id.sb_battery)).setProgress(80);
        assertEquals(0, smsBlinks());
        // A second click turns the rule off again before the next rule is tested.
        screen.findViewById(R.id.cb_battery).performClick();

        screen.findViewById(R.id.cb_time).performClick();
        TimePicker off = screen.findViewById(R.id.tp_off);
        TimePicker on = screen.findViewById(R.id.tp_on);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Off at the current hour and on two hours later gives a window that holds the current
        // time; each picker change writes its own hour and minute.
        on.setCurrentHour((hour + 2) % 24);
        off.setCurrentHour(hour);
        off.setCurrentMinute(0);
        assertEquals(0, smsBlinks());
        screen.findViewById(R.id.cb_time).performClick();

        screen.findViewById(R.id.cb_filter).performClick();
        LinearLayout apps = screen.findViewById(R.id.ll_apps);
        for (int i = 0; i < apps.getChildCount(); i++) {
            if ("Chat".equals(((CheckBox) apps.getChildAt(i)).getText().toString())) {
                // Clicking the "Chat" box adds its package to the stored list after the filter has
                // been switched on.
                apps.getChildAt(i).performClick();
            }
        }
        // A new accessibility service picks up the filter and list that the screen has just
        // stored.
        SKKT_NotifyService service = Robolectric.setupService(SKKT_NotifyService.class);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.example.chat"));
        assertEquals(20, blinks());
    }
}
