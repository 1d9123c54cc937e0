package com.calroro.mobipack;

import android.os.Bundle;
import android.view.View;

/** Loads a scratch card: dials the network's loadBal, the card's number and #. */
public class LoadBalance extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		form("Scratch card number", null, "Load").setOnClickListener(new View.OnClickListener() {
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
