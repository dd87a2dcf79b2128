/*
 * Records the current ringer mode in preferences whenever a broadcast arrives, reusing telephony
 * call-state constants as codes: silent is stored as 2, vibrate as 1 and normal as 0. The call and
 * SMS receivers compare the stored status against these codes to decide whether to suppress
 * flashing.
 */
package com.GALTEBEX.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zalvitra.colorcaller.screen.color.flash.SKKT_DataPreferences;

public class SKKT_RingerModeStateChangeReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        switch (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT /*0*/:
                SKKT_DataPreferences.getInstance(context).setPhoneStatus(TelephonyManager.CALL_STATE_OFFHOOK);
                return;
            case AudioManager.RINGER_MODE_NORMAL /*2*/:
                SKKT_DataPreferences.getInstance(context).setPhoneStatus(TelephonyManager.CALL_STATE_IDLE);
                return;
            case AudioManager.RINGER_MODE_VIBRATE /*1*/:
                SKKT_DataPreferences.getInstance(context).setPhoneStatus(TelephonyManager.CALL_STATE_RINGING);
                return;
            // Any other ringer mode leaves the stored status unchanged.
            default:
                return;
        }
    }
}
