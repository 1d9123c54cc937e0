/*
 * Has no layout of its own: onCreate opens the system picker for notification sounds, marking the
 * saved tone if there is one, and onActivityResult stores the chosen tone's URI as a string and
 * finishes.
 */
package com.calroro.mobipack;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opens the system's tone picker and keeps the picked tone under
 * Utils.SMS_TOONS, for the SMS receiver to play.
 */
public class SMSRingToon extends Activity {

	/**
	 * Request code that ties the picker's answer back to this activity in onActivityResult.
	 */
	private static final int PICK_TONE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tone = getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).getString(
				Utils.SMS_TOONS, null);
		Intent picker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "SMS tone");
		// Passing the saved URI lets the picker show the current choice as selected.
		if (tone != null)
			picker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					Uri.parse(tone));
		startActivityForResult(picker, PICK_TONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the saved tone as it was.
		if (requestCode == PICK_TONE && resultCode == RESULT_OK) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// The picker returns a null URI for Silent; nothing is saved then, so the previous
			// tone stays.
			if (uri != null) {
				getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).edit()
						.putString(Utils.SMS_TOONS, uri.toString()).commit();
				Toast.makeText(this, "SMS tone saved", Toast.LENGTH_SHORT).show();
			}
		}
		// Finishes on every result, cancel included, so no blank screen is left behind.
		finish();
	}
}
