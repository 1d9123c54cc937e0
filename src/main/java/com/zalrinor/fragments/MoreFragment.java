/*
 * Offers a menu screen whose buttons open SMS-related activities, back up or restore the device's
 * phone contacts through a server, or reset the chosen country. Export and import first require a
 * network connection and a stored FBID in the app preferences, then ask for confirmation in a
 * dialog. Export reads every phone row on a worker thread, builds a JSON array of name and number
 * pairs, and posts it from the main thread. Import downloads the saved array, repairs its quoting,
 * and inserts only numbers not already on the device. Results are reported with toasts, and a
 * successful export sets a DATA_UPDATED flag in the same preferences.
 */
package com.zalrinor.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalrinor.entity.UserContact;
import com.zalrinor.utils.ApiResultListener;
import com.zalrinor.utils.JsonFetecher;
import com.calroro.mobipack.BlockSMSActivity;
import com.calroro.mobipack.R;
import com.calroro.mobipack.SMSActivity;
import com.calroro.mobipack.SMSRingToon;
import com.calroro.mobipack.SplashScreen;
import com.calroro.mobipack.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private Activity mContext;
	public static final String INDEX = "index";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// cIndex takes the saved COUNTRY_CODE, falling back to 0 when none has been stored.
		cIndex = getActivity().getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE)
				.getInt(Utils.COUNTRY_CODE, 0);
		rootView = inflater.inflate(R.layout.more_layout, container, false);
		rootView.findViewById(R.id.ExportBtn).setOnClickListener(this);
		rootView.findViewById(R.id.ImportBtn).setOnClickListener(this);
		rootView.findViewById(R.id.ringToonSms).setOnClickListener(this);
		rootView.findViewById(R.id.changeCountry).setOnClickListener(this);
		rootView.findViewById(R.id.bulk_sms_btn_layout).setOnClickListener(this);
		rootView.findViewById(R.id.blockSMSBtn).setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each view registered in onCreateView is routed here by its id, and any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.blockSMSBtn:
			startActivity(new Intent(mContext, BlockSMSActivity.class));
			break;

		case R.id.bulk_sms_btn_layout:
			startActivity(new Intent(mContext, SMSActivity.class));
			break;
		case R.id.ringToonSms:
			startActivity(new Intent(mContext, SMSRingToon.class));
			break;

		case R.id.ExportBtn:
			exportContacts();
			break;
		case R.id.ImportBtn:
			importContacts();
			break;
		case R.id.changeCountry:
			showCountry();
			break;

		default:
			break;
		}
	}

	/**
	 * Connectivity is checked before sign-in, so a user who is both offline and signed out sees
	 * only "You are offline!".
	 */
	private void importContacts() {
		if (Utils.isOnline(mContext)) {
			if (getFBID(mContext) != null) {
				showImportDialog();
			} else {
				Toast.makeText(mContext, "Sign in first!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(mContext, "You are offline!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs the same two checks, in the same order, as importContacts, but opens the export
	 * confirmation.
	 */
	private void exportContacts() {
		if (Utils.isOnline(mContext)) {
			if (getFBID(mContext) != null) {
				showExportDialog();
			} else {
				Toast.makeText(mContext, "Sign in first!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(mContext, "You are offline!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends a "get" request with the stored FBID and, when the reply arrives, restores contacts
	 * that are missing from the device.
	 */
	private void loadData() {

		Bundle b = new Bundle();
		b.putString("action", "get");
		b.putString("FBID", getFBID(mContext));
		JsonFetecher jf = new JsonFetecher(getActivity(), "get", b,
				"Downloading Data...");
		jf.execute(Utils.BASE_URL + "savedata.php", "YOUR_AUTH_TOKEN");
		jf.setOnApiListener(new ApiResultListener() {

			@Override
			public void onTimeOut() {

			}

			@Override
			public void onBackgroundProcess(String response) {

			}

			@Override
			public void onApiResult(String response) {
				// The server returns the contact array as a quoted string with &quot; escapes, and
				// these three replacements turn it back into a nested array. For example,
				// {"data":[{"Data":"[{&quot;name&quot;:&quot;A&quot;}]"}]} becomes
				// {"data":[{"Data":[{"name":"A"}]}]}.
				response = response.replace("\"Data\":\"[{", "\"Data\":[{");
				response = response.replace("]\"", "]");
				response = response.replace("&quot;", "\"");

				ArrayList<UserContact> contactList = new ArrayList<UserContact>();
				// A reply without "Data" anywhere in it produces no toast at all.
				if (response.contains("Data")) {
					try {
						JSONObject jobj = new JSONObject(response);
						// Only the first element of the outer "data" array is read.
						JSONArray dataAry = ((JSONArray) jobj.get("data"))
								.getJSONObject(0).getJSONArray("Data");

						for (int i = 0; i < dataAry.length(); i++) {
							UserContact uc = new UserContact();
							uc.phone = dataAry.getJSONObject(i).getString(
									"number");
							uc.name = dataAry.getJSONObject(i).getString("name");
							contactList.add(uc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "Sync failed", Toast.LENGTH_SHORT).show();
						return;
					}

					// Numbers already on the device are skipped, so importing the same backup
					// twice adds nothing for numbers that match exactly.
					HashMap<String, String> contactMap = loadHashMap();
					boolean synced = true;
					for (int i = 0; i < contactList.size(); i++) {
						if (contactMap.get(contactList.get(i).phone) == null) {
							// synced stays true only if every insert succeeds. One failed insert
							// reports "Sync failed", but the remaining inserts still run.
							synced &= addContact(contactList.get(i).name,
									contactList.get(i).phone, "");
						}
					}
					Toast.makeText(mContext, synced ? "Sync completed" : "Sync failed",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds a lookup of every phone number stored on the device, using each number as both key
	 * and value so the map acts as a set. Matching is by exact string, so "+1 555 0100" and
	 * "5550100" count as different numbers. The name read for each row is not stored.
	 */
	private HashMap<String, String> loadHashMap() {

		// Cursor to load all contacts and numbers
		Cursor cursor = mContext.getContentResolver().query(
				CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		UserContact userContact;
		HashMap<String, String> numberMap = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			userContact = new UserContact();
			userContact.phone = cursor.getString(cursor
					.getColumnIndex(CommonDataKinds.Phone.NUMBER));

			userContact.name = cursor.getString(cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			numberMap.put(userContact.phone, userContact.phone);
		}
		cursor.close();

		return numberMap;
	}
	
	 /**
	  * Writes one new contact as a single batch of four inserts: the raw contact, then name,
	  * mobile number and work email rows. Each of those rows points to the raw contact through
	  * back reference 0, which is the index of the first operation. Null account type and name
	  * create a device-local contact. Returns false if applying the batch throws any exception.
	  */
	 private boolean addContact(String name, String phone, String email) {
	        ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
	        op_list.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
	                .withValue(RawContacts.ACCOUNT_TYPE, null)
	                .withValue(RawContacts.ACCOUNT_NAME, null).build());
	        op_list.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
	                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
	                .withValue(StructuredName.GIVEN_NAME, name)
	                .withValue(StructuredName.FAMILY_NAME, "").build());
	        op_list.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
	                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
	                .withValue(Phone.NUMBER, phone)
	                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
	        op_list.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
	                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
	                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
	                .withValue(Email.DATA, email)
	                .withValue(Email.TYPE, Email.TYPE_WORK).build());
	        try {
	        	mContext.getContentResolver().applyBatch(
	                    ContactsContract.AUTHORITY, op_list);
	        	return true;
	             } catch (Exception e) {
	                e.printStackTrace();
	                return false;
	             }
	     }

	/**
	 * Posts the given JSON text as "Data", together with action "insert" and the stored FBID.
	 */
	private void saveData(final String data) {

		Bundle b = new Bundle();
		b.putString("action", "insert");
		b.putString("FBID", getFBID(mContext));
		b.putString("Data", data);
		JsonFetecher jf = new JsonFetecher(getActivity(), "post", b,
				"Saving Data...");
		jf.execute(Utils.BASE_URL + "savedata.php", "YOUR_AUTH_TOKEN");
		jf.setOnApiListener(new ApiResultListener() {

			@Override
			public void onTimeOut() {

			}

			@Override
			public void onBackgroundProcess(String response) {

			}

			@Override
			public void onApiResult(String response) {

				// Everything from the first "<!--" onward is dropped before the success check, so
				// markup appended to the reply doesn't matter.
				if (response.contains("<!--")) {
					response = response.split("<!--")[0];
				}
				// Success requires this exact substring, spacing included; for example,
				// {"data":true} without the space counts as a failure.
				if (response.contains("{\"data\": true}")) {
					Toast.makeText(mContext, "Data saved", Toast.LENGTH_SHORT)
							.show();
					// commit writes the flag synchronously before the callback returns.
					mContext.getSharedPreferences(
							Utils.APP_PREFERENCE, Context.MODE_PRIVATE).edit()
							.putInt(Utils.DATA_UPDATED, 1).commit();
				}else{
					Toast.makeText(mContext, "Fail to save data", Toast.LENGTH_SHORT)
					.show();
				}

			}
		});

	}
	


	/**
	 * The contacts provider is read off the main thread, and only the upload is handed back to it.
	 */
	private void sendContacts() {

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject jobj = new JSONObject();
				JSONArray jarr = new JSONArray();
				try {
					jobj.put("data", jarr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cursor to load all contacts and numbers
				Cursor cursor = mContext.getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI, null, null, null,
						null);

				UserContact userContact;
				while (cursor.moveToNext()) {
					userContact = new UserContact();
					userContact.phone = cursor.getString(cursor
							.getColumnIndex(CommonDataKinds.Phone.NUMBER));

					userContact.name = cursor.getString(cursor
							.getColumnIndex(PhoneLookup.DISPLAY_NAME));

					// Null numbers and numbers of 8 characters or fewer are left out: "12345678"
					// is skipped, while "123456789" is sent.
					if (userContact.phone != null && userContact.phone.length() > 8) {
						JSONObject c = new JSONObject();
						try {
							c.put("name", userContact.name);
							c.put("number", userContact.phone);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jarr.put(c);
					}

				}

				// saveData builds the request and shows toasts, so it is started on the UI thread
				// once the array is complete.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the array is uploaded, for example
						// [{"name":"A","number":"123456789"}].
						saveData(jarr.toString());
					}
				});

				cursor.close();
			}
		});
		th.start();
	}

	/**
	 * Shown only after exportContacts' checks pass; "Yes" starts the export. setCancelable(false)
	 * keeps the back button from dismissing it.
	 */
	public void showExportDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		// Setting Dialog Title
		alertDialogBuilder.setTitle("Export");
		// Setting Dialog Message
		alertDialogBuilder
				.setMessage("Do you want to export contacts to server for backup?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendContacts();
						dialog.cancel();
					}
				})

				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Showing Alert Dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Has the same shape as the export dialog, but "Yes" starts loadData.
	 */
	public void showImportDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		// Setting Dialog Title
		alertDialogBuilder.setTitle("Import");
		// Setting Dialog Message
		alertDialogBuilder
				.setMessage("Do you want to import contacts from server?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						loadData();
						dialog.cancel();
					}
				})

				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Showing Alert Dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Holds the country index read in onCreateView, which is 0 when none has been saved.
	 */
	private int cIndex = 0;

	/**
	 * Changing the country restarts the app. The OK handler clears COUNTRY_SELECTED, schedules
	 * SplashScreen to open 100 ms later through AlarmManager, then ends the process.
	 * FLAG_CANCEL_CURRENT replaces any pending intent left under the same request code.
	 */
	private void showCountry() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Select Country")
				.setMessage("DO you want to change the country?")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								mContext.getSharedPreferences(
										Utils.APP_PREFERENCE, Context.MODE_PRIVATE)
										.edit()
										.putBoolean(Utils.COUNTRY_SELECTED,
												false).commit();
								Intent mStartActivity = new Intent(
										getActivity(), SplashScreen.class);
								int mPendingIntentId = 123456;
								PendingIntent mPendingIntent = PendingIntent
										.getActivity(getActivity(),
												mPendingIntentId,
												mStartActivity,
												PendingIntent.FLAG_CANCEL_CURRENT);
								AlarmManager mgr = (AlarmManager) getActivity()
										.getSystemService(Context.ALARM_SERVICE);
								mgr.set(AlarmManager.RTC, System
										.currentTimeMillis() + 100,
										mPendingIntent);
								// The alarm is held by the system rather than the process, so the
								// splash screen still opens after the exit.
								System.exit(0);
							}
						}).show();
	}
	
	/**
	 * Returns null when no FBID has been stored, and import and export treat that as not signed
	 * in.
	 */
	public String getFBID(Context context) {
		return context.getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).getString(
				Utils.FBID, null);
	}

}
