/*
 * Hosts SMSFragment as the whole content of the screen.
 */
package com.calroro.mobipack;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zalrinor.fragments.SMSFragment;

/** Bulk SMS to chosen contacts. */
public class SMSActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on first creation; after recreation the fragment manager has already restored
		// it, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SMSFragment()).commit();
		}
	}
}
