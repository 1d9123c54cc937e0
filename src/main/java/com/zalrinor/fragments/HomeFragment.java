/*
 * Shows the home screen for one network chosen by position. onCreateView reads that position and
 * the stored country code, loads a banner ad and the network list, and makes this fragment the
 * click handler for each button. If no networks are stored, it clears the country-selected
 * preference, schedules SplashScreen to relaunch and ends the process. onClick sends the stored
 * position, and for the four package buttons a tableIndex, to other activities and logs analytics
 * events. updateProgressView runs on create and on every resume and fills the internet, SMS and
 * call usage bars from the first MobileData record. Check balance asks for confirmation, then
 * dials the network's checkBal code as a tel: URI.
 */
package com.zalrinor.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrinor.dao.MobileDataDao;
import com.zalrinor.dao.NetworkDao;
import com.zalrinor.entity.Image;
import com.zalrinor.entity.MobileData;
import com.zalrinor.entity.Network;
import com.zalrinor.utils.ApiResultListener;
import com.zalrinor.utils.JsonFetecher;
import com.zalrinor.utils.TrafficSnapshot;
import com.calroro.mobipack.CallUsageSettings;
import com.calroro.mobipack.Emergency;
import com.calroro.mobipack.FeaturedPackages;
import com.calroro.mobipack.InternetUsageSettings;
import com.calroro.mobipack.LoadBalance;
import com.calroro.mobipack.MainActivity;
import com.calroro.mobipack.MostPopular;
import com.calroro.mobipack.NewsFeed;
import com.calroro.mobipack.PackageDetailActivity;
import com.calroro.mobipack.R;
import com.calroro.mobipack.SMSUsageSettings;
import com.calroro.mobipack.ShareBalance;
import com.calroro.mobipack.SplashScreen;
import com.calroro.mobipack.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class a main home fragment to load following data inside this contain
 * all important function,view and click listners to perform need operations
 * 
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity captured in onCreateView; used for intents, toasts, preferences and system
	 * services.
	 */
	private Activity mContext;
	/**
	 * The same key reads the position from the fragment arguments and passes it on to the launched
	 * activities.
	 */
	public static final String INDEX = "index";// key to pass in intent
	private View rootView;
	/**
	 * Loaded in onCreateView; onClick and checkBalance read networks.get(index), so the list must
	 * hold that position.
	 */
	private List<Network> networks;

	/**
	 * Position in networks, taken from the arguments; there is no bounds check before
	 * networks.get(index).
	 */
	private int index;
	/**
	 * Popup and its content view, both built by createPopup.
	 */
	private PopupWindow pw;
	private View popUpView;
	/**
	 * Stored country code read from preferences; it is 0 when none was ever saved.
	 */
	private int cIndex = 0;
	/**
	 * Cancelled in onDetach and onDestroy when non-null.
	 */
	Timer t;
	/**
	 * Both are replaced on every updateProgressView call.
	 */
	private MobileDataDao mdd;
	private MobileData mData;

	/**
	 * Public no-arg constructor, which the framework uses to recreate the fragment; the arguments
	 * must still carry INDEX.
	 */
	public HomeFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();

		rootView = inflater.inflate(R.layout.new_main, container, false);
		// getArguments() must be non-null; getInt returns 0 when INDEX is absent.
		index = this.getArguments().getInt(INDEX);
		cIndex = getActivity()
				.getSharedPreferences(Utils.APP_PREFERENCE,
						Context.MODE_PRIVATE).getInt(Utils.COUNTRY_CODE, 0);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// networks must be loaded before any click, because onClick reads networks.get(index).
		NetworkDao nd = new NetworkDao();
		networks = nd.getAllRecord();
		// An empty list means there is nothing to show, so the app resets its country choice and
		// restarts.
		if (networks.size() == 0) {
			Toast.makeText(mContext, "Unable to load networks! please try again.",
					Toast.LENGTH_LONG).show();
			// commit() writes synchronously, so the cleared flag is saved before System.exit below
			// ends the process.
			mContext.getSharedPreferences(Utils.APP_PREFERENCE,
					Context.MODE_PRIVATE).edit()
					.putBoolean(Utils.COUNTRY_SELECTED, false).commit();
			
	
			// Restart application if networks list is empty
			   Intent mStartActivity = new Intent(mContext, SplashScreen.class);
		        // Request code for the relaunch intent; FLAG_CANCEL_CURRENT replaces any earlier
		        // pending intent with the same code.
		        int mPendingIntentId = 123456;
		        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		        AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		        // RTC alarm fires 100 ms later without waking the device and starts SplashScreen
		        // in a new process.
		        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		        // Ends the process here, so nothing below runs in this branch.
		        System.exit(0);
		}
		// set click listeners
		rootView.findViewById(R.id.sms_btn_layout).setOnClickListener(this);
		// The usage text views get their listeners in updateProgressView instead.
		rootView.findViewById(R.id.call_btn_layout).setOnClickListener(this);
		rootView.findViewById(R.id.gprs_btn_layout).setOnClickListener(this);
		rootView.findViewById(R.id.more_btn_layout).setOnClickListener(this);
		rootView.findViewById(R.id.news_btn_layoyt).setOnClickListener(this);
		rootView.findViewById(R.id.populareBtn).setOnClickListener(this);
		rootView.findViewById(R.id.featuredBtn).setOnClickListener(this);
		rootView.findViewById(R.id.emergency).setOnClickListener(this);
		rootView.findViewById(R.id.shareBalance).setOnClickListener(this);
		rootView.findViewById(R.id.loadBalanceBtn).setOnClickListener(this);
		rootView.findViewById(R.id.checkBalance).setOnClickListener(this);
		rootView.findViewById(R.id.donateBtn).setOnClickListener(this);
		rootView.findViewById(R.id.internetUse).setOnClickListener(this);
		rootView.findViewById(R.id.internetUse_t).setOnClickListener(this);
		rootView.findViewById(R.id.smsUse).setOnClickListener(this);
		rootView.findViewById(R.id.smsUse_t).setOnClickListener(this);
		rootView.findViewById(R.id.callUse).setOnClickListener(this);

		// Must follow the inflate call, because updateProgressView looks up views through
		// rootView.
		updateProgressView();
		return rootView;
	}

	/**
	 * Update values of called, and used internet, sms, and call
	 * */
	public void updateProgressView() {
		// Requires at least one MobileData record, because get(0) is called without a size check.
		mdd = new MobileDataDao();
		rootView.findViewById(R.id.internetUseTv).setOnClickListener(this);
		rootView.findViewById(R.id.smsUseTv).setOnClickListener(this);
		rootView.findViewById(R.id.callUseTv).setOnClickListener(this);
		mData = mdd.getAllData().get(0);
		// Live traffic counters for the whole device.
		TrafficSnapshot latest = new TrafficSnapshot(getActivity());
		long current = latest.device.rx + latest.device.tx;
		// Baseline is the sum of the stored download and upload byte counts.
		long previous = mData.dInternet + mData.uInternet;
		// Bytes are divided by 1,000,000 to get MB. For example, 350,000,000 now minus a baseline
		// of 100,000,000 gives 250 MB used.
		long used = (current - previous) / 1000000;
		// A zero total means no plan is set, and dividing by it would fail, so the bar is reset
		// instead. With 250 MB used of 1000, progress is 25 and 750 MB is left. The float cast
		// stops integer division from giving 0.
		if (mData.tInternet != 0) {
			((ProgressBar) rootView.findViewById(R.id.pgbInternet))
					.setProgress((int) (((float) used / mData.tInternet) * 100f));
			// Left is clamped at 0 once usage passes the plan.
			long left = mData.tInternet - used;
			if (left < 0)
				left = 0L;
			((TextView) rootView.findViewById(R.id.internetUseTv))
					.setText("Used: " + used + "MB Left: " + left+" MB");
		} else {
			((ProgressBar) rootView.findViewById(R.id.pgbInternet))
					.setProgress(0);
			((TextView) rootView.findViewById(R.id.internetUseTv))
					.setText("Used: 0MB Left: 0 MB");
		}
		// SMS counts are used as stored; with 30 used of 200, progress is 15 and 170 remain.
		if (mData.tSms != 0) {
			((ProgressBar) rootView.findViewById(R.id.pgbSms)).setProgress(
					(int) (((float) mData.uSms / mData.tSms) * 100f));
			long left = mData.tSms - mData.uSms;
			if (left < 0)
				left = 0L;
			((TextView) rootView.findViewById(R.id.smsUseTv)).setText("Used: "
					+ mData.uSms + " Left: " + left);
		} else {
			((ProgressBar) rootView.findViewById(R.id.pgbSms)).setProgress(0);
			((TextView) rootView.findViewById(R.id.smsUseTv))
					.setText("Used: 0 Left: 0");
		}
		// Call counts are handled like SMS; a zero total resets the bar.
		if (mData.tCall != 0) {
			((ProgressBar) rootView.findViewById(R.id.pgbCall))
					.setProgress((int) (((float) mData.uCall / mData.tCall) * 100f));
			long left = mData.tCall - mData.uCall;
			// Clamped to 0 when more was called than the plan allows.
			if (left < 0)
				left = 0L;
			((TextView) rootView.findViewById(R.id.callUseTv))
					.setText("Used: "
							+ (mData.uCall)
							+ " Left: " + left);
		} else {
			((ProgressBar) rootView.findViewById(R.id.pgbCall)).setProgress(0);
			((TextView) rootView.findViewById(R.id.callUseTv))
					.setText("Used: 0 Left: 0");
		}
	}

	/**
	 * Stops the timer so it does not outlive the fragment's attachment.
	 */
	@Override
	public void onDetach() {
		if (t != null)
			t.cancel();
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		if (t != null)
			t.cancel();
		super.onDestroy();
	}

	/**
	 * Refreshes the bars each time the fragment returns, for example after a usage settings screen
	 * closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateProgressView();
	}

	/**
	 * The PackageDetailActivity intent is created up front; only the four package cases use it,
	 * and the others build their own.
	 */
	@Override
	public void onClick(View v) {
		// Handle click events as required.
		Intent i = new Intent(mContext, PackageDetailActivity.class);
		switch (v.getId()) {
		// SMS Bundle button is clicked
		case R.id.sms_btn_layout:
			// Each of the four package buttons sends a distinct tableIndex (0 to 3) together with
			// a display label in "desc".
			i.putExtra(INDEX, index);// previousely
										// selected network
										// index
			i.putExtra("desc", "SMS bundles");
			i.putExtra("tableIndex", 0);
			mContext.startActivity(i);
			// Analytics event: category "Section", action is the network name, label "SMS" plus
			// the name. Call, GPRS and More send fixed labels.
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"SMS" + networks.get(index).name, null);
			break;
		// Call packages clicked
		case R.id.call_btn_layout:
			i.putExtra(INDEX, index);// Previousely
										// selected network
										// index
			i.putExtra("desc", "Call packges");
			i.putExtra("tableIndex", 1);
			mContext.startActivity(i);
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"Call", null);
			break;
		// GPRS bundles clicked
		case R.id.gprs_btn_layout:
			i.putExtra(INDEX, index);// Previousely
										// selected network
										// index
			i.putExtra("desc", "GPRS data packages");
			i.putExtra("tableIndex", 2);
			mContext.startActivity(i);
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"GPRS", null);
			break;
		// More services button clicked
		case R.id.more_btn_layout:
			i.putExtra(INDEX, index);// Previousely
										// selected network
										// index
			i.putExtra("desc", "More servies");
			i.putExtra("tableIndex", 3);
			mContext.startActivity(i);
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"More", null);
			break;
		// Check Balance clicked
		case R.id.checkBalance:
			// checkBal must be non-null; an empty code means the network offers no balance check.
			if (!networks.get(index).checkBal.equals("")) {

				showDialog();

			} else {
				Toast.makeText(mContext,
						"Function not available for this network",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// News feed service clicked
		case R.id.news_btn_layoyt:
			Intent newsIntent = new Intent(mContext, NewsFeed.class);
			newsIntent.putExtra(INDEX, index);// previousely selected
										// network index
			mContext.startActivity(newsIntent);
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"News", null);
			break;
		// Load balance
		case R.id.loadBalanceBtn:
			startActivity(new Intent(mContext, LoadBalance.class));
			break;
		// Donation clicked
		case R.id.donateBtn:
			// The cast requires the host to be MainActivity; this fragment is then swapped for
			// MoreFragment with argument 5.
			Fragment fragment = new MoreFragment();
			((MainActivity) getActivity()).changeFragment(fragment, 5);
			break;
		// Share Balance
		case R.id.shareBalance:
			startActivity(new Intent(mContext,ShareBalance.class));
			break;
		// Most popular clicked
		case R.id.populareBtn:
			Intent popularIntent = new Intent(mContext, MostPopular.class);
			popularIntent.putExtra(INDEX, index);// previousely selected
										// network index
			mContext.startActivity(popularIntent);
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"MostPopular" + networks.get(index).name, null);
			break;
		// Featured packages on button is clicked
		case R.id.featuredBtn:
			Intent featuredIntent = new Intent(mContext, FeaturedPackages.class);
			featuredIntent.putExtra(INDEX, index);// previousely selected
										// network index
			mContext.startActivity(featuredIntent);
			Utils.SendEvent(mContext, "Section", networks.get(index).name,
					"FeaturedPackages" + networks.get(index).name, null);
			break;
		// emergency
		case R.id.emergency:
			startActivity(new Intent(mContext, Emergency.class));
			break;

		// Both views open the same internet settings screen; the SMS pair below works the same
		// way.
		case R.id.internetUse_t:
		case R.id.internetUse:
			startActivity(new Intent(mContext, InternetUsageSettings.class));
			break;
		case R.id.smsUse_t:
		case R.id.smsUse:
			startActivity(new Intent(mContext,SMSUsageSettings.class));
			break;
		case R.id.callUse:
			startActivity(new Intent(mContext, CallUsageSettings.class));
			break;
		}
	}

	/**
	 * Show dialog box to check balance
	 * */
	public void showDialog() {
		// setCancelable(false) means only the Yes and No buttons close the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this.getActivity());

		// set title
		alertDialogBuilder.setTitle("Check balance");

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you want to check balance?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							// Uses the fragment's index field, so the dialog always checks the
							// network shown on this screen.
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, run the
								// balance check code and close the dialog
								checkBalance(index);
								dialog.cancel();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Looks up the network's check-balance code and dials it.
	 */
	private void checkBalance(int index) {
		runUssdCode(networks.get(index).checkBal);
	}

	/**
	 * This function is to make a call to a particular number
	 * 
	 * @param code
	 */
	private void runUssdCode(String code) {
		// In a tel: URI a raw '#' starts a fragment, so the final '#' of a USSD code is
		// percent-encoded. For example, "*123#" becomes tel:*123%23. ACTION_CALL dials at once and
		// needs the CALL_PHONE permission.
		Intent i;
		String callstring;
		// Only codes that both start with '*' and end with '#' are rewritten; anything else is
		// dialed unchanged.
		if (code.startsWith("*") && code.endsWith("#")) {

			callstring = code.substring(0, code.length() - 1);
			callstring += Uri.encode("#");
			Log.d("CALL TYPE---------->", "USSD CALL");
		} else {
			callstring = code;
			Log.d("CALL TYPE---------->", "Not a USSD CALL");
		}
		i = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + callstring));
        
		startActivity(i);
	}

	/**
	 * This function is to get sim serial number
	 */
	public String getSimInfo() {
		// Returns the SIM serial with every lowercase 'f' removed, so "8992f" becomes "8992". It
		// returns null when the serial is missing or any exception is thrown.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String s = telephonyManager.getSimSerialNumber();
			if (s != null) {
				s = s.replace("f", "");
				return s;
			} else
				return null;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs only when online. It sends the network name, SIM serial and app version as parameters
	 * to images.php.
	 */
	private void loadFromInternet() {
		if (Utils.isOnline(mContext)) {
			Bundle b = new Bundle();
			b.putString("type", networks.get(index).name);
			// String concatenation turns a null serial into the text "null".
			b.putString("serial", "" + getSimInfo());
			try {
				b.putString("version", ""
						+ mContext.getPackageManager().getPackageInfo(
								mContext.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e1) {
				// Falls back to "NA" when the package's own info cannot be read.
				b.putString("version", "NA");
			}
			JsonFetecher dataLoader = new JsonFetecher(mContext, "get", b,
					false);
			dataLoader.execute(Utils.BASE_URL + "images.php",
					"YWxpOnVyYWFuMTIzNA==");
			dataLoader.setOnApiListener(new ApiResultListener() {

				@Override
				public void onTimeOut() {

				}

				@Override
				public void onBackgroundProcess(String response) {

				}

				@Override
				public void onApiResult(String response) {
					// Success is judged by the exact text {"images": [{, including the space; any
					// other format shows an error toast.
					if (!response.contains("{\"images\": [{")) {
						Toast.makeText(mContext, "Some error occurred!",
								Toast.LENGTH_LONG).show();
					} else {
						try {
							JSONArray imgary = (new JSONObject(response))
									.getJSONArray("images");
							// Only the first element of the images array is converted to an Image
							// with Gson.
							if (imgary.length() > 0) {
								JSONObject imgObj = (JSONObject) imgary.get(0);
								Gson gson = new Gson();
								Image image = gson.fromJson(imgObj.toString(),
										Image.class);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				}
			});
		}
	}

	int adIndex = 0;

	/**
	 * Sends the given id to images.php when online; the listener callbacks ignore the response.
	 */
	private void adsClicked(String id) {
		if (Utils.isOnline(mContext)) {
			Bundle b = new Bundle();
			b.putString("id", id);
			JsonFetecher dataLoader = new JsonFetecher(mContext, "get", b,
					false);
			dataLoader.execute(Utils.BASE_URL + "images.php",
					"YWxpOnVyYWFuMTIzNA==");
			dataLoader.setOnApiListener(new ApiResultListener() {

				@Override
				public void onTimeOut() {

				}

				@Override
				public void onBackgroundProcess(String response) {

				}

				@Override
				public void onApiResult(String response) {

				}
			});
		}
	}

	/**
	 * Builds a focusable popup 130 dp wide; at density 2.0 that is 260 px. Content is wrap-height,
	 * with a drawable background and outside touches enabled.
	 */
	private void createPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = layoutInflater.inflate(R.layout.contex_popup, null,
				false);
		int width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 130, getResources()
						.getDisplayMetrics());
		pw = new PopupWindow(popUpView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setOutsideTouchable(true);
		pw.setTouchable(true);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_up_bg_drawable));

	}

	/**
	 * Returns null when no id has been stored.
	 */
	public String getFBID(Context context) {
		return context.getSharedPreferences(Utils.APP_PREFERENCE,
				Context.MODE_PRIVATE).getString(Utils.FBID, null);

	}

	/**
	 * commit() writes the id synchronously before returning.
	 */
	public void setFBID(Context context, String fbid) {
		context.getSharedPreferences(Utils.APP_PREFERENCE,
				Context.MODE_PRIVATE).edit().putString(Utils.FBID, fbid)
				.commit();
	}
}
