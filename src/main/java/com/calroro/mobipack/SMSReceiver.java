/*
 * Handles incoming SMS. It reads the blocked set that BlockSMSActivity saves, aborts the broadcast
 * when any message part comes from a listed number, and otherwise plays the tone that SMSRingToon
 * saved.
 */
package com.calroro.mobipack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.Collections;
import java.util.Set;

/**
 * Aborts an incoming SMS from a blocked number; for any other, plays the
 * picked SMS tone.
 */
public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(
				Utils.APP_PREFERENCE, Context.MODE_PRIVATE);
		Set<String> blocked = prefs.getStringSet(Utils.BLOCKED_SMS,
				Collections.<String> emptySet());
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			// Matching is exact string equality with the sender's address, so the same number
			// written with and without a country prefix counts as two numbers.
			if (blocked.contains(message.getOriginatingAddress())) {
				abortBroadcast();
				// Returning here skips the tone for a blocked message.
				return;
			}
		}
		String tone = prefs.getString(Utils.SMS_TOONS, null);
		// No tone is played until one has been picked.
		if (tone != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(tone));
			if (ringtone != null)
				ringtone.play();
		}
	}
}
