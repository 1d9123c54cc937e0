/*
 * Shared constants and static helpers used across the app: preference keys and server base URLs,
 * connectivity checks, one shared progress dialog, JSON parsing through Gson and org.json, and
 * HTTP requests through Apache HttpClient. readJson builds its request with getMethod and
 * getNameValueList, sends it with 30-second timeouts and returns the body as one string, which
 * callers parse with Gson. The progress dialog is a single static field, so showDialog and
 * hideDialog calls from different screens act on the same instance. checkInternetConnection
 * expects an Activity context and uses request code 2222 for the Wi-Fi settings screen.
 */
package com.calroro.mobipack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static String font = "cambria.ttf";
	public static String font_b = "cambria.ttf";

	public static final String DB_VERSION = "db_version";
	public static final String HOME_INDEX = "home.index";
	/**
	 * Keys in the APP_PREFERENCE shared preferences; SplashScreen writes both after loading the
	 * networks for the chosen country.
	 */
	public static final String COUNTRY_CODE = "country_code";
	public static final String COUNTRY_SELECTED = "country_selected";

	public static int INTERNET_REFRESH_TIME = 60000;

	public static String BLOCKED_SMS = "BlockedSMS";
	public static String SMS_TOONS = "SMSToon";

	// facebook permissions
	public static final int ACTIVITY_SSO = 1002;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String PERMISSIONS = "user_location";

	/**
	 * Name of the shared preferences file that the preference keys above are stored in.
	 */
	public static final String APP_PREFERENCE = "com.calroro.mobipack";

	public static final String IS_ICON_CREATED = "is_icon_created";

	public static String IMAGES_BASE_URL = "http://mobile-api.example/imgs/";

	public static final String DATA_UPDATED = "com.calroro.main.data";

	public static final String[] PACKAGES = { "SMS", "CALLS", "INTERNET" };
	public static String[] IMG_IDS = { "more_icon", "info_icon",
			"fb_login_icon" };

	/**
	 * Static, so it outlives any single activity; showDialog replaces it and hideDialog clears it.
	 */
	private static ProgressDialog dialog = null;

	public static final String NOTIFICATION_CODE = "notification_code";

	public static final String PARSENOTIFICATIONBROADCAST = "com.mobipack.PushReceived";

	public static Intent getOpenFacebookIntent(Context context, String ID) {

		try {
			// getPackageInfo throws when the app package is not installed, which sends the catch
			// branch to the web profile URL instead of the app scheme.
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
					+ ID));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/" + ID));
		}
	}

	public static void showDialog(Context context, String msg) {
		// The first call builds the dialog; a later call without hideDialog in between hides the
		// old one and shows a fresh non-cancelable one on the new context.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			dialog.hide();
			dialog = ProgressDialog.show(context, "", msg, false);
		}

	}

	public static int getPixelFromDip(Context context, int dip) {
		Resources r = context.getResources();
		// Scales density-independent pixels by the display density and truncates, e.g. 10 dip at
		// density 1.5 gives 15.
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
						r.getDisplayMetrics());
	}

	public static boolean checkInternetConnection(final Context mContext) {
		boolean bRet = isOnline(mContext);
		if (!bRet) {
			// The alert appears only when offline; the return value still reports the state so
			// callers can branch on it.
			new AlertDialog.Builder(mContext)
					.setTitle(
							mContext.getString(R.string.alertTitle_Network))
					.setMessage("No internet connection!")
					.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request code 2222 is what SplashScreen.onActivityResult checks to
							// retry after the user leaves settings.
							Intent intent = new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS);
							((Activity) mContext).startActivityForResult(
									intent, 2222);
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) mContext).finish();
						}
					}).show();
		}

		return bRet;
	}

	public static void showDialog(Context context, String msg,
			boolean isCancelable) {
		// Same as the two-argument showDialog, but the caller chooses whether the dialog can be
		// cancelled.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setMessage(msg);
			dialog.setCancelable(isCancelable);
			dialog.show();
		} else {
			dialog.hide();
			dialog = ProgressDialog.show(context, "", msg, false, isCancelable);
		}

	}

	public static void hideDialog() {
		// Setting the field to null after hide makes the next showDialog build a new dialog rather
		// than reuse this one.
		if (dialog != null) {
			dialog.hide();
			dialog = null;
		}
	}

	public static Drawable getImage(Context context, String strName) {
		Drawable oDrawable = null;
		try {

			// Any failure, including a name with no drawable, is swallowed and yields null.
			oDrawable = context.getResources().getDrawable(
					context.getResources().getIdentifier(strName, "drawable",
							context.getPackageName()));

		} catch (Exception e) {

		}
		return oDrawable;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Online means Wi-Fi or mobile is both available and connected; a link that is still
		// connecting does not count.
		return ((wifi != null) && wifi.isAvailable() && wifi.isConnected())
				|| ((mobile != null) && (mobile.isAvailable() && mobile
						.isConnected()));

	}

	public static boolean isOnlineMobile(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Unlike isOnline, this accepts a mobile link that is still connecting and ignores Wi-Fi.
		return ((mobile != null) && mobile.isConnectedOrConnecting());

	}

	/**
	 * One Gson instance shared by parseJson and the parseFromJson helpers.
	 */
	static Gson gson = new GsonBuilder().create();

	public static <T> T parseJson(String s, Class<?> className) {
		// Unchecked cast: the caller's target type must match className, otherwise a
		// ClassCastException surfaces at the caller's assignment.
		return (T) gson.fromJson(s, className);
	}

	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	public static String getBase64Encoded(String userName, String password) {
		// Builds the user:password pair for an HTTP Basic Authorization header; NO_WRAP keeps the
		// Base64 text on one line, and null is returned only if UTF-8 encoding is unsupported.
		String credentials = userName + ":" + password;
		String base64EncodedCredentials = null;
		try {
			base64EncodedCredentials = Base64.encodeToString(
					credentials.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return base64EncodedCredentials;
	}

	public static ArrayList<Object> parseFromJson(String objName,
			JSONObject obj, Class<?> className) {
		JSONArray list = null;
		try {
			// A missing key or a non-array value returns an empty list instead of throwing.
			list = obj.getJSONArray(objName);
		} catch (JSONException e) {
			e.printStackTrace();
			return new ArrayList<Object>();
		}

		ArrayList<Object> arrList = new ArrayList<Object>();
		for (int i = 0; i < list.length(); i++) {
			// Each element must be a JSON object, because optJSONObject gives null for anything
			// else before toString is called.
			JSONObject jobj = list.optJSONObject(i);
			Object object = Utils.parseJson(jobj.toString(), className);
			arrList.add(object);
		}
		return arrList;
	}

	/**
	 * Same per-element conversion as above, starting from an array the caller already holds.
	 */
	public static ArrayList<Object> parseFromJson(JSONArray obj,
			Class<?> className) {

		ArrayList<Object> arrList = new ArrayList<Object>();
		for (int i = 0; i < obj.length(); i++) {
			JSONObject jobj = obj.optJSONObject(i);
			Object object = Utils.parseJson(jobj.toString(), className);
			arrList.add(object);
		}
		return arrList;
	}

	static final String NAME = "user.fb.name";
	public static final String FBID = "user.fb.id";
	static final String PICTURE = "user.fb.picture";
	static final String LOCATION = "location";

	protected static final Object BR_FACEBOOK_REGISTER = "facebook.auth";
	protected static final Object MSG_RECEIVED = "msg.received";

	public static String BASE_URL = "https://www.mobile-api.example/api/mobipack/";
	public static String BASE_URL_IMGS = "http://www.mobile-api.example/imgs/";

	public static ArrayList<Object> parseFromJsonObject(String objName,
			JSONObject obj, Class<?> className) {
		JSONObject jobj = null;
		try {
			// Wraps a single nested object in a one-element list, so callers can treat it like the
			// array variants; a missing key gives an empty list.
			jobj = obj.getJSONObject(objName);
		} catch (JSONException e) {
			e.printStackTrace();
			return new ArrayList<Object>();
		}
		ArrayList<Object> arrList = new ArrayList<Object>();

		Object object = Utils.parseJson(jobj.toString(), className);
		arrList.add(object);

		return arrList;
	}

	public static String readJson(String url, String token, Bundle params,
			String method) {

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();

		HttpUriRequest methodType = null;

		// For GET the parameters go into the query string, e.g. code=92 turns url into
		// url?code=92; other methods hand the bundle to getMethod, where only POST uses it as a
		// form body.
		if (params != null && method.equalsIgnoreCase("get")) {
			url += "?" + getNameValueList(params);
			methodType = getMethod(url, token, method, null);
		} else {

			methodType = getMethod(url, token, method, params);
		}

		// Connection and read timeouts are both 30 seconds on this request.
		HttpConnectionParams.setConnectionTimeout(methodType.getParams(),
				30000);
		HttpConnectionParams.setSoTimeout(methodType.getParams(), 30000);
		try {
			HttpResponse response = client.execute(methodType);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// A non-200 status only logs and ends with an empty string; null is returned only on
			// protocol or I/O errors, so callers see the two cases differently.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line breaks, so the body comes back as all lines joined with
				// nothing between them.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			} else {
				Log.e("Failed", "Request Failed");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, shutting down this client's connections after each request.
			client.getConnectionManager().shutdown();
		}

		return builder.toString();

	}

	public static String getNameValueList(Bundle params) {
		Set<String> keys = params.keySet();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String string : keys) {
			nameValuePairs
					.add(new BasicNameValuePair(string, params.getString(string)));
		}
		// Joins pairs as key=value separated by & with UTF-8 percent-encoding; the order follows
		// the bundle's key set.
		return URLEncodedUtils.format(nameValuePairs, "utf-8");
	}

	public static HttpUriRequest getMethod(String url, String token,
			String method, Bundle bundle) {
		HttpUriRequest methodType = null;

		// Method names match case-insensitively and each request carries the token as a Basic
		// Authorization header; any other name returns null.
		if (method.equalsIgnoreCase("get")) {
			HttpGet get = new HttpGet(url);
			get.setHeader("Authorization", "Basic " + token);
			methodType = get;
		} else if (method.equalsIgnoreCase("post")) {
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Authorization", "Basic " + token);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(
						getNameValueEntity(bundle)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			methodType = httppost;

		} else if (method.equalsIgnoreCase("delete")) {
			HttpDelete delete = new HttpDelete(url);
			delete.setHeader("Authorization", "Basic " + token);
			methodType = delete;
		}

		return methodType;
	}

	private static List<NameValuePair> getNameValueEntity(Bundle params) {
		// Same pairs as getNameValueList but unencoded, leaving encoding to the form entity.
		Set<String> keys = params.keySet();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (String string : keys) {
			nameValuePairs
					.add(new BasicNameValuePair(string, params.getString(string)));
		}
		return nameValuePairs;
	}

	public static void SendEvent(Context context, String category,
			String action, String label, Long value) {
	}

	public static String getProviderName(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the registered network operator's name as reported by TelephonyManager.
		return manager.getNetworkOperatorName();
	}

	public static String getSimSerial(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/**
	 * Returns a value from min to max inclusive, e.g. min 1 and max 6 call nextInt(6) and add 1,
	 * giving 1 to 6; max below min makes nextInt throw.
	 */
	public static int randInt(int min, int max) {

		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}

}
