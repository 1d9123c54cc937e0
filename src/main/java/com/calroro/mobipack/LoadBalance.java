package com.calroro.mobipack;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Loads a scratch card: dials the network's loadBal, the card's number and #. */
public class LoadBalance extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_layout);
		((EditText) findViewById(R.id.field1)).setHint("Scratch card number");
		findViewById(R.id.field2).setVisibility(View.GONE);
		Button load = (Button) findViewById(R.id.actionBtn);
		load.setText("Load");
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String card = text(R.id.field1);
				if (card.length() == 0) {
					toast("Enter the card's number");
				} else {
					dial(network().loadBal + card + "#");
				}
			}
		});
	}
}
