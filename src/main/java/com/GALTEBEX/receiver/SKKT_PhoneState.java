/*
 * Starts a flash alert when an incoming call rings and stops it when the call is answered or ends.
 * Each broadcast registers a fresh PhoneStateListener with the telephony service. On the ringing
 * state the listener reads the preferences and applies suppression rules in order: incoming-call
 * switch, silent ringer, vibrate ringer, low battery, then quiet hours. The thread is started only
 * if the flag survives all of them. The off-hook and idle states both ask the flash handler to
 * stop.
 */
package com.GALTEBEX.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvitra.colorcaller.screen.color.flash.SKKT_DataPreferences;
import com.zalvitra.colorcaller.screen.color.flash.SKKT_FlashHandler;

import java.util.Calendar;

public class SKKT_PhoneState extends BroadcastReceiver {

    public SKKT_PhoneState() {
        this.flashThread = null;
        this.dataPref = null;
        this.isFlashRun = false;
        this.batLevel = 0;
        this.isBatBelow = false;
        this.isDisableTime = false;
        this.currentHour = 0;
        this.currentMinute = 0;
        this.hourTurnOn = 0;
        this.hourTurnOff = 0;
        this.minuteTurnOn = 0;
        this.minuteTurnOff = 0;
    }
    /**
     * These fields are written from inside the listener through SKKT_PhoneState.this, so they
     * belong to the receiver instance that registered that listener.
     */
    private Thread flashThread;
    private SKKT_DataPreferences dataPref;
    private boolean isFlashRun;
    private int batLevel;
    private boolean isBatBelow;
    private boolean isDisableTime;
    private int currentHour;
    private int currentMinute;
    private int hourTurnOn;
    private int hourTurnOff;
    private int minuteTurnOn;
    private int minuteTurnOff;
    /**
     * Static so that it outlives a single onReceive call and can be found and unregistered by the
     * next one; it is the only state this class shares across instances.
     */
    private static PhoneStateListener listener;

    public void onReceive(final Context context, Intent intent) {

        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each broadcast replaces the listener of the one before, so one listener reacts to the
        // call-state changes.
        if (listener != null) {
            phoneMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        // The listener keeps the context passed to this call and uses it for every later state
        // change until a later broadcast replaces it.
        phoneMgr.listen(listener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING /*1*/:
                        try {
                            // Preferences are read when the phone rings, not when the broadcast
                            // arrived, so each ring uses the settings current at that moment.
                            SKKT_PhoneState.this.dataPref = SKKT_DataPreferences.getInstance(context);
                            SKKT_PhoneState.this.isDisableTime = SKKT_PhoneState.this.dataPref.isDisableTime();
                            if (SKKT_PhoneState.this.isDisableTime) {
                                SKKT_PhoneState.this.hourTurnOn = SKKT_PhoneState.this.dataPref.getHourTurnOn();
                                SKKT_PhoneState.this.hourTurnOff = SKKT_PhoneState.this.dataPref.getHourTurnOff();
                                SKKT_PhoneState.this.minuteTurnOn = SKKT_PhoneState.this.dataPref.getMinutesTurnOn();
                                SKKT_PhoneState.this.minuteTurnOff = SKKT_PhoneState.this.dataPref.getMinutesTurnOff();
                                Calendar c = Calendar.getInstance();
                                SKKT_PhoneState.this.currentHour = c.get(Calendar.HOUR_OF_DAY);
                                SKKT_PhoneState.this.currentMinute = c.get(Calendar.MINUTE);
                            }
                            SKKT_PhoneState.this.isBatBelow = SKKT_PhoneState.this.dataPref.isBatteryLowOn();
                            SKKT_PhoneState.this.batLevel = SKKT_FlashHandler.getInstance(context).batteryLevel();
                            // A new thread is built on every ring, even when the alert ends up
                            // suppressed; it is only started at the end. Only the blink speed
                            // comes from the call settings here, whereas the SMS receiver also
                            // reads a stored count.
                            SKKT_PhoneState.this.flashThread = SKKT_FlashHandler.getInstance(context, null, null).createThreadToStartFlashAlert(10000, SKKT_PhoneState.this.dataPref.getBlinkSpeedCall(), false);
                            SKKT_PhoneState.this.isFlashRun = SKKT_PhoneState.this.dataPref.isIncomingCall();
                            // SKKT_RingerModeStateChangeReceiver stores a silent ringer as 2
                            // (CALL_STATE_OFFHOOK) and vibrate as 1 (CALL_STATE_RINGING). So this
                            // test suppresses on a silent ringer and the next one on vibrate; the
                            // telephony constants serve only as codes here.
                            if (SKKT_PhoneState.this.dataPref.isDisableSilent() && SKKT_PhoneState.this.dataPref.getPhoneStatus() == 2) {
                                SKKT_PhoneState.this.isFlashRun = false;
                            }
                            if (SKKT_PhoneState.this.dataPref.isDisableVibrate() && SKKT_PhoneState.this.dataPref.getPhoneStatus() == TelephonyManager.CALL_STATE_RINGING) {
                                SKKT_PhoneState.this.isFlashRun = false;
                            }
                            // With a threshold of 15, a battery at 15 or below suppresses; at 16
                            // the alert can still run.
                            if (SKKT_PhoneState.this.isBatBelow && SKKT_PhoneState.this.batLevel <= SKKT_PhoneState.this.dataPref.getBatteryLevel()) {
                                SKKT_PhoneState.this.isFlashRun = false;
                            }
                            // Alerts stay off between the turn-off time and the turn-on time
                            if (SKKT_PhoneState.this.isFlashRun && SKKT_PhoneState.this.isDisableTime) {
                                // An hour equal to the turn-off hour suppresses from the turn-off
                                // minute onward. An hour equal to the turn-on hour suppresses up
                                // to and including the turn-on minute, e.g. turn-on 07:15
                                // suppresses at 07:15 but not at 07:16.
                                if (SKKT_PhoneState.this.currentHour == SKKT_PhoneState.this.hourTurnOff) {
                                    if (SKKT_PhoneState.this.currentMinute >= SKKT_PhoneState.this.minuteTurnOff) {
                                        SKKT_PhoneState.this.isFlashRun = false;
                                    }
                                } else if (SKKT_PhoneState.this.currentHour == SKKT_PhoneState.this.hourTurnOn) {
                                    if (SKKT_PhoneState.this.currentMinute <= SKKT_PhoneState.this.minuteTurnOn) {
                                        SKKT_PhoneState.this.isFlashRun = false;
                                    }
                                } else if (SKKT_PhoneState.this.hourTurnOn < SKKT_PhoneState.this.hourTurnOff) {
                                    // With turn-on 07:00 before turn-off 22:00, the quiet window
                                    // wraps midnight: hour 5 suppresses since 7 >= 5, hour 23
                                    // since 23 >= 22, and hour 12 passes.
                                    if (SKKT_PhoneState.this.hourTurnOn >= SKKT_PhoneState.this.currentHour || SKKT_PhoneState.this.currentHour >= SKKT_PhoneState.this.hourTurnOff) {
                                        SKKT_PhoneState.this.isFlashRun = false;
                                    }
                                } else if (SKKT_PhoneState.this.hourTurnOn > SKKT_PhoneState.this.hourTurnOff) {
                                    if (SKKT_PhoneState.this.currentHour <= SKKT_PhoneState.this.hourTurnOn && SKKT_PhoneState.this.currentHour >= SKKT_PhoneState.this.hourTurnOff) {
                                        SKKT_PhoneState.this.isFlashRun = false;
                                    }
                                } else if (SKKT_PhoneState.this.currentHour <= SKKT_PhoneState.this.hourTurnOn && SKKT_PhoneState.this.currentHour >= SKKT_PhoneState.this.hourTurnOff) {
                                    SKKT_PhoneState.this.isFlashRun = false;
                                }
                            }
                            // isAlive avoids starting a running thread. Starting one that has
                            // already finished still throws IllegalThreadStateException, which the
                            // catch turns into a quiet return.
                            if (SKKT_PhoneState.this.isFlashRun && SKKT_PhoneState.this.flashThread != null && !SKKT_PhoneState.this.flashThread.isAlive()) {
                                SKKT_PhoneState.this.flashThread.start();
                                return;
                            }
                            return;
                        } catch (IllegalThreadStateException e) {
                            return;
                        }
                    // Answering and hanging up both stop the alert through the handler's stop
                    // flag, not by touching flashThread directly.
                    case TelephonyManager.CALL_STATE_OFFHOOK /*2*/:
                        SKKT_PhoneState.this.killThread(context);
                        return;
                    case TelephonyManager.CALL_STATE_IDLE /*0*/:
                        SKKT_PhoneState.this.killThread(context);
                        return;
                    default:
                        return;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Any exception from the handler is swallowed, so a failed stop request leaves no trace and
     * the call-state callback still returns normally.
     */
    private void killThread(Context context) {
        try {
            SKKT_FlashHandler.getInstance(context).setStop(true);
        } catch (Exception e) {

        }
    }
}
