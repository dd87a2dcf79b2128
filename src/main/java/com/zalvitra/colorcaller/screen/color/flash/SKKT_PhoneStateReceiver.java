/*
 * Starts the incoming-call screen: when the phone rings with a caller's number, the number is kept
 * for SKKT_CallActivity and that service is started. SKKT_setting enables or disables this
 * receiver with its call-screen toggle.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class SKKT_PhoneStateReceiver extends BroadcastReceiver {

	/** The number of the call that is ringing, read by SKKT_CallActivity. */
	public static String number;

	@Override
	public void onReceive(Context context, Intent intent) {
		String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		// The ring is broadcast once without the number as well; only the one with it shows the screen.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)) && incoming != null) {
			number = incoming;
			context.startService(new Intent(context, SKKT_CallActivity.class));
		}
	}
}
