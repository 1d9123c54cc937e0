/*
 * Lets the user pick phone contacts and send one typed message to each of them, with a status row
 * per number. Contacts are read on a worker thread and handed to the adapter on the UI thread.
 * Sending is a chain: sendSms sends to the first selected number, and each later number is sent
 * only when the previous one's sent broadcast reports RESULT_OK, so any failure stops the
 * remaining sends. Every receiver registered along the way stays in receivers until it fires or
 * the fragment is destroyed.
 */
package com.zalrinor.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinor.adapters.SMSAdapter;
import com.zalrinor.entity.UserContact;
import com.calroro.mobipack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SMSFragment extends Fragment {

	private View rootView;
	private Activity mContext;
	private ListView list;
	private SMSAdapter adapter;
	private ArrayList<UserContact> itemList;
	private LinearLayout smsSendingLayout;

	/**
	 * Position in numbers of the next message to send. sendSms resets it to 0, and sendSMSTo
	 * advances it after each send.
	 */
	private int index = 0;
	/**
	 * Holds receivers that are registered but have not fired yet; onDestroy unregisters whatever
	 * remains.
	 */
	private ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.sms_layout, container, false);
		list = (ListView) rootView.findViewById(R.id.smsListView);
		smsSendingLayout = (LinearLayout) rootView
				.findViewById(R.id.smsSendingLayout);

		itemList = new ArrayList<UserContact>();
		adapter = new SMSAdapter(getActivity().getApplicationContext(),
				itemList);
		readAllcontacts();

		Button sendBtn = (Button) rootView.findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String msg = ((EditText) rootView
						.findViewById(R.id.editText1)).getText().toString();
				sendSms(msg);
				list.setVisibility(View.GONE);
				smsSendingLayout.setVisibility(View.VISIBLE);
			}
		});
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/**
	 * Holds the selected numbers after splitting, and stays null until sendSms finds a selection.
	 */
	String[] numbers = null;

	/**
	 * Joins the selected numbers with "; " and splits them on ";". For example, "111" and "222"
	 * give "111; 222", which splits into "111" and " 222". Only the first send starts here; the
	 * rest follow from the sent receivers.
	 */
	protected void sendSms(String msg) {
		index = 0;
		numbers = null;
		String smsNumbString = "";
		ArrayList<UserContact> tempItemList = new ArrayList<UserContact>();
		if (itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).selected) {
					tempItemList.add(itemList.get(i));

					if (smsNumbString.equals("")) {
						smsNumbString = itemList.get(i).phone;

					} else {
						smsNumbString = smsNumbString + "; "
								+ itemList.get(i).phone;
					}
				}
			}
		}
		// With no selection nothing is sent and numbers stays null.
		if (tempItemList.size() > 0) {
			numbers = smsNumbString.split(";");
			View v = getActivity().getLayoutInflater().inflate(R.layout.sms_sending_row,
					null);
			((TextView) v.findViewById(R.id.numberTv)).setText(numbers[index]);
			((TextView) v.findViewById(R.id.msgTv)).setText("Sending...");

			smsSendingLayout.addView(v);
			sendSMSTo(msg, v);
		} else {
			Toast.makeText(mContext, "Select numbers first!", Toast.LENGTH_SHORT)
					.show();

		}
	}

	private void sendSMSTo(final String message, final View v) {
		// This local copy keeps the actions and the target number of this send fixed after
		// this.index moves on.
		final int index = this.index;
		// an action of its own per number, so each status reaches that number's row alone
		String SENT = "SMS_SENT" + index;
		String DELIVERED = "SMS_DELIVERED" + index;

		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		mContext.registerReceiver(keep(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Each action is used for one send only, so the receiver unregisters itself on its
				// first broadcast.
				release(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					((TextView) v.findViewById(R.id.msgTv)).setText("Sent");
					// this.index already points past the number just sent. With 3 numbers, after
					// the send at index 2 it equals 3, and the chain stops.
					if (numbers != null && SMSFragment.this.index < numbers.length) {
						View v = getActivity().getLayoutInflater().inflate(
								R.layout.sms_sending_row, null);
						((TextView) v.findViewById(R.id.numberTv))
								.setText(numbers[SMSFragment.this.index]);
						((TextView) v.findViewById(R.id.msgTv))
								.setText("Sending...");
						smsSendingLayout.addView(v);
						sendSMSTo(message, v);
					}
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					((TextView) v.findViewById(R.id.msgTv))
							.setText("Generic failure");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					((TextView) v.findViewById(R.id.msgTv)).setText("No service");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					((TextView) v.findViewById(R.id.msgTv)).setText("Null PDU");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					((TextView) v.findViewById(R.id.msgTv)).setText("Radio off");
					break;
				}
			}
		}), new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		mContext.registerReceiver(keep(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				release(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					((TextView) v.findViewById(R.id.msgTv)).setText("SMS delivered");
					break;
				case Activity.RESULT_CANCELED:
					((TextView) v.findViewById(R.id.msgTv))
							.setText("SMS not delivered");
					break;
				}
			}
		}), new IntentFilter(DELIVERED));

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(numbers[index], null, message, sentPI, deliveredPI);

		// Incremented only after sendTextMessage, so the next sent receiver picks up the following
		// number.
		this.index++;
	}

	/**
	 * Records the receiver and returns it unchanged so the call can wrap registerReceiver's
	 * argument.
	 */
	private BroadcastReceiver keep(BroadcastReceiver receiver) {
		receivers.add(receiver);
		return receiver;
	}

	private void release(BroadcastReceiver receiver) {
		receivers.remove(receiver);
		mContext.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		// release removes each receiver from the list, so the loop ends once all of them are
		// unregistered.
		while (!receivers.isEmpty())
			release(receivers.get(0));
		super.onDestroy();
	}

	/**
	 * Reads every phone row in the background, then adds all of them to itemList in one step on
	 * the UI thread.
	 */
	private void readAllcontacts() {

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = mContext.getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI, null, null, null,
						null);

				final ArrayList<UserContact> contacts = new ArrayList<UserContact>();
				UserContact userContact;
				while (cursor.moveToNext()) {
					userContact = new UserContact();
					userContact.phone = (cursor.getString(cursor
							.getColumnIndex(Phone.NUMBER)));

					userContact.name = (cursor.getString(cursor
							.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
					userContact.image = (cursor.getString(cursor
							.getColumnIndex(PhoneLookup.PHOTO_ID)));
					contacts.add(userContact);

					// Sorting after each insert leaves the finished list ordered by display name.
					Collections.sort(contacts, new Comparator<UserContact>() {

						@Override
						public int compare(UserContact objA, UserContact objB) {
							return objA.name.compareTo(objB.name);
						}
					});

				}
				cursor.close();

				// itemList and the adapter are changed only on the UI thread.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						itemList.addAll(contacts);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		th.start();
	}
}
