/*
 * A two-field form: both fields must be non-empty, then the network's shareBal prefix is dialled
 * with the receiver's number, "*", the amount and "#".
 */
package com.calroro.mobipack;

import android.os.Bundle;
import android.view.View;

/** Shares balance: dials shareBal, the receiver's number, *, the amount and #. */
public class ShareBalance extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		form("Receiver's number", "Amount", "Share").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = text(R.id.field1);
				String amount = text(R.id.field2);
				if (number.length() == 0 || amount.length() == 0) {
					toast("Enter the number and the amount");
				} else {
					// With shareBal P, number N and amount A this dials PN*A#.
					dial(network().shareBal + number + "*" + amount + "#");
				}
			}
		});
	}
}
