/*
 * Shows a splash layout for about one second, then either opens MainActivity when a country was
 * already chosen, or fetches a country list, lets the user pick one, downloads that country's
 * networks and replaces local table contents before opening MainActivity. The database is prepared
 * synchronously in startSplashTimer before the timer starts. Control passes through JsonFetecher
 * callbacks: the country result feeds selectCountry, whose OK button calls loadNetworks, and
 * failed fetches in either step loop back to showCountrySelectDialog. The shared preferences under
 * Utils.APP_PREFERENCE hold the chosen country code and a flag that lets later launches skip the
 * selection.
 */
package com.calroro.mobipack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrinor.dao.DataDao;
import com.zalrinor.dao.DonationDao;
import com.zalrinor.dao.EmergencyDao;
import com.zalrinor.dao.NetworkDao;
import com.zalrinor.entity.CountryList;
import com.zalrinor.entity.NetworkList;
import com.zalrinor.sql.DatabaseHandler;
import com.zalrinor.utils.ApiResultListener;
import com.zalrinor.utils.JsonFetecher;
import com.google.gson.Gson;

import java.io.IOException;

public class SplashScreen extends ActionBarActivity {

	/**
	 * Holds this activity so the inner callbacks can pass it where an Activity is needed, such as
	 * Utils.checkInternetConnection, which casts it to Activity.
	 */
	private SplashScreen context;
	private CountDownTimer cd;
	private ProgressBar pb;
	protected boolean _active = true;
	/**
	 * Total countdown length in milliseconds given to the CountDownTimer.
	 */
	protected int _splashTime = 1000;
	/**
	 * Country code sent as the "code" parameter to getnetwork.php and stored under
	 * Utils.COUNTRY_CODE; onCreate replaces the 92 initializer with the stored value, or 0 when
	 * nothing is stored.
	 */
	private int selectedCountry=92;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.splash_screen);

		selectedCountry = getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).getInt(
				Utils.COUNTRY_CODE,0);
		
		pb = (ProgressBar) findViewById(R.id.progressBar);
		startSplashTimer();
	}

	private void startSplashTimer() {
		// Runs before the timer starts, so the database has been prepared by the time onFinish can
		// open MainActivity.
		InitializeDatabase();
		
		cd = new CountDownTimer(_splashTime, 4000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// COUNTRY_SELECTED is set true only at the end of loadNetworks, so this flag
				// decides between going straight to MainActivity and running the country
				// selection.
				if (getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).getBoolean(
						Utils.COUNTRY_SELECTED, false)) {
					Intent intent = new Intent(getBaseContext(),
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Makes the spinner visible while the country list and network data load.
					pb.setVisibility(View.VISIBLE);
					if (Utils.isOnline(context)) {
						showCountrySelectDialog();
					} else {
						// When offline, the alert's Settings button opens Wi-Fi settings with
						// request code 2222, handled in onActivityResult; its Cancel button
						// finishes this activity.
						Utils.checkInternetConnection(context);
					}
				}
			}
		};
		cd.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2222 is the request code used when opening the Wi-Fi settings
		if (requestCode == 2222){
			// Retries the country flow when the user returns from settings; if still offline the
			// same alert appears again, so the loop lasts until a connection exists or the user
			// cancels.
			if (Utils.isOnline(context)) {
				showCountrySelectDialog();
			} else {
				Utils.checkInternetConnection(context);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so onFinish cannot open an activity or dialog after this one is
		// destroyed.
		cd.cancel();
		super.onDestroy();
	}

	private void InitializeDatabase()
	{		
		DatabaseHandler db = DatabaseHandler
				.getInstance(SplashScreen.this, "", null, 1);
			try {
				// On IOException, createDataBase is tried once more; if that also fails, both
				// stack traces are printed and startup continues.
				db.createDataBase();
			} catch (IOException ioEx) {
				try {
					db.createDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ioEx.printStackTrace();
			}
				
		
	}
	
	/**
	 * Kept as a field because the OK handler in selectCountry maps the checked position back to
	 * countryList.data to read its code.
	 */
	private CountryList countryList;
	private void showCountrySelectDialog() {
		Bundle b = new Bundle();
		JsonFetecher jf = new JsonFetecher(this, "get", b, false);
		jf.setOnApiListener(new ApiResultListener() {
			@Override
			public void onTimeOut() {

			}

			@Override
			public void onBackgroundProcess(String str) {

			}

			@Override
			public void onApiResult(String str) {

				Gson gson = new Gson();
				// Gson returns null for a null or empty body, so a failed request lands in the
				// else branch, which shows a toast and retries without limit.
				countryList = gson.fromJson(str, CountryList.class);

				if (countryList != null) {
					// Names are copied in order, so dialog position i matches countryList.data
					// index i, which the OK handler relies on.
					String[] countries = new String[countryList.data.size()];

					for (int i = 0; i < countryList.data.size(); i++) {
						countries[i] = countryList.data.get(i).name;
					}

					selectCountry(countries);
				} else {
					Toast.makeText(getApplicationContext(),
							"Error: check Internet connection!",
							Toast.LENGTH_LONG).show();
					showCountrySelectDialog();
				}

			}
		});
		jf.execute(new String[] { Utils.BASE_URL + "getcountry.php",
				"YWxpOnVyYWFuMTIzNA==" });

	}

	private void selectCountry(String[] countries) {

		// The first country is preselected and the items have no click listener, so the choice is
		// read only when OK is pressed.
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(countries, 0, null)
				.setTitle("Select Country")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();

						// The selected entry's code string must parse as an integer, or parseInt
						// throws NumberFormatException.
						selectedCountry = Integer
								.parseInt(countryList.data.get(selectedPosition).code);

						loadNetworks();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	private void loadNetworks() {
		Bundle b = new Bundle();
		b.putString("code", selectedCountry + "");
		JsonFetecher jf = new JsonFetecher(this, "get", b, true);
		jf.setOnApiListener(new ApiResultListener() {
			@Override
			public void onTimeOut() {

			}

			@Override
			public void onBackgroundProcess(String str) {

			}

			@Override
			public void onApiResult(String str) {

				Gson gson = new Gson();
				NetworkList networkList = gson.fromJson(str, NetworkList.class);
				// On failure the user is sent back to country selection and the local tables are
				// left untouched.
				if (networkList == null) {
					Toast.makeText(getApplicationContext(),
							"Error: check Internet connection!",
							Toast.LENGTH_LONG).show();
					showCountrySelectDialog();
					return;
				}
				
				// Clears the network, SMS, CALLS, INTERNET, MORE, emergency and donation tables so
				// rows from an earlier country do not remain; only networks are refilled here.
				NetworkDao nd = new NetworkDao();
				
				nd.deleteTableData();
				
				DataDao dataDao = new DataDao("SMS");
				dataDao.deleteTableData();
				dataDao = new DataDao("CALLS");
				dataDao.deleteTableData();
				dataDao = new DataDao("INTERNET");
				dataDao.deleteTableData();
				dataDao = new DataDao("MORE");
				dataDao.deleteTableData();
				
				EmergencyDao ed = new EmergencyDao();
				ed.deleteTableData();
				
				DonationDao dd = new DonationDao();
				dd.deleteTableData();
				
				for(int i=0;i<networkList.data.size();i++){
					nd.add(networkList.data.get(i));
				}

				Intent intent = new Intent(getBaseContext(),
						MainActivity.class);
				startActivity(intent);

				// Three separate commits store the version, the chosen code and the selected flag;
				// the flag is written last.
				getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).edit()
						.putString("version", "0").commit();
				getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).edit()
						.putInt(Utils.COUNTRY_CODE, selectedCountry).commit();
				getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).edit()
						.putBoolean(Utils.COUNTRY_SELECTED, true).commit();

				finish();
			}
		});
		jf.execute(new String[] { Utils.BASE_URL + "getnetwork.php",
				"YWxpOnVyYWFuMTIzNA==" });
	}
}
