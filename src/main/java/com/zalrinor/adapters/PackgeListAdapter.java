/*
 * Fills each package_row with a package's description and rate, and wires its two buttons to
 * SmsManager. Subscribe sends subMessage to subCode, Unsubscribe sends unSubMessage to unSubCode,
 * and a toast names the code that was used.
 */
package com.zalrinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calroro.mobipack.R;
import com.zalrinor.entity.Packages;

import java.util.ArrayList;

/**
 * A row a package: its description and rate, Subscribe and Unsubscribe, each
 * sending the package's message to its code by SMS.
 */
public class PackgeListAdapter extends ArrayAdapter<Packages> {

	/**
	 * Used to inflate rows and as the toast's context; callers pass the same activity as the
	 * context.
	 */
	private final Activity activity;

	public PackgeListAdapter(Context context, ArrayList<Packages> items,
			Activity activity) {
		super(context, R.layout.package_row, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row keeps its old views, so its text and both listeners are set again on
		// every call and never act on an earlier package.
		if (row == null)
			row = activity.getLayoutInflater().inflate(R.layout.package_row,
					parent, false);
		final Packages p = getItem(position);
		((TextView) row.findViewById(R.id.description)).setText(p.description);
		((TextView) row.findViewById(R.id.rate)).setText(p.rate);
		row.findViewById(R.id.subscribeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send(p.subCode, p.subMessage);
					}
				});
		row.findViewById(R.id.unsubscribeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send(p.unSubCode, p.unSubMessage);
					}
				});
		return row;
	}

	private void send(String code, String message) {
		// Sent with no sent or delivery intents, so the toast shows only that the message was
		// handed to the system.
		SmsManager.getDefault().sendTextMessage(code, null, message, null, null);
		Toast.makeText(activity, "Request sent to " + code, Toast.LENGTH_SHORT)
				.show();
	}
}
