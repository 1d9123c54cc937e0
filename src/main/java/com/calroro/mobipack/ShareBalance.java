package com.calroro.mobipack;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Shares balance: dials shareBal, the receiver's number, *, the amount and #. */
public class ShareBalance extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
		((EditText) findViewById(R.id.field1)).setHint("Receiver's number");
		((EditText) findViewById(R.id.field2)).setHint("Amount");
		Button share = (Button) findViewById(R.id.actionBtn);
		share.setText("Share");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = text(R.id.field1);
				String amount = text(R.id.field2);
				if (number.length() == 0 || amount.length() == 0) {
					toast("Enter the number and the amount");
				} else {
					dial(network().shareBal + number + "*" + amount + "#");
				}
			}
		});
	}
}
