/*
 * Tests how the app starts and what home shows: first start with the country list, cancelling it,
 * a failed network load, starting offline, the side list and saved choice, the usage bars, balance
 * checks, and changing country. Most tests go through firstStart, then start a new SplashScreen to
 * check what a later start does with the stored preferences and tables.
 */
package com.calroro.mobipack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinor.dao.DataDao;
import com.zalrinor.dao.EmergencyDao;
import com.zalrinor.dao.MobileDataDao;
import com.zalrinor.dao.NetworkDao;
import com.zalrinor.entity.MobileData;
import com.zalrinor.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.security.Permission;

public class StartTest extends AppTestBase {

	/**
	 * Reads the fragment currently in the content frame.
	 */
	static Fragment shown(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void firstStartPicksCountryAndLaterStartsGoHome() throws Exception {
		firstStart(1);
		// The chosen country has five networks, Mobinet at position 1.
		assertEquals(5, new NetworkDao().getAllRecord().size());
		assertEquals("Mobinet", new NetworkDao().getAllRecord().get(1).name);
		assertTrue(prefs().getBoolean(Utils.COUNTRY_SELECTED, false));

		// With the country already chosen, the splash skips the list and starts home, finishing
		// itself.
		SplashScreen again = startSplash();
		startNext(again, MainActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void cancelOnCountryListClosesApp() throws Exception {
		SplashScreen splash = startSplash();
		waitForDialog();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertFalse(prefs().getBoolean(Utils.COUNTRY_SELECTED, false));
	}

	@Test
	public void failedNetworkListKeepsTablesAndAsksAgain() throws Exception {
		firstStart(1);
		// Clears the flag so the next splash shows the country list again while the tables from
		// first start remain.
		prefs().edit().putBoolean(Utils.COUNTRY_SELECTED, false).commit();
		SplashScreen splash = startSplash();
		AlertDialog first = waitForDialog();
		// Calls fail only after the dialog is up, so the list loaded but the network load after
		// confirming gets a 404.
		failCalls();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Error: check Internet connection!".equals(ShadowToast.getTextOfLatestToast()));
		// Restores the working address so the country list can load again for the new dialog.
		reset();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		// The failed load leaves the five networks from first start in place, and the splash stays
		// open.
		assertEquals(5, new NetworkDao().getAllRecord().size());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void offlineStartOffersSettingsOrCancel() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// With no mobile or Wi-Fi network info the splash treats the device as offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		SplashScreen splash = startSplash();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection!", shadowOf(dialog).getMessage());
		assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeListsNetworksKeepsChoiceAndFillsTables() throws Exception {
		MainActivity main = firstStart(1);
		ListView side = (ListView) main.findViewById(R.id.side_list);
		// Five networks followed by "More" and "Live TV" give seven entries.
		assertEquals(7, side.getCount());
		assertEquals("Skylink", side.getItemAtPosition(0));
		assertEquals("More", side.getItemAtPosition(5));
		assertEquals("Live TV", side.getItemAtPosition(6));
		assertEquals(2, new DataDao("SMS").getPackages("Mobinet").size());
		assertEquals(2, new DataDao("INTERNET").getPackages("Orbit").size());
		assertEquals(3, new EmergencyDao().getAllRecord().size());

		tapRow(side, 2);
		assertEquals(2, shown(main).getArguments().getInt(HomeFragment.INDEX));
		MainActivity next = startNext(startSplash(), MainActivity.class);
		// The network tapped last is kept, so a fresh start opens home at the same index.
		assertEquals(2, shown(next).getArguments().getInt(HomeFragment.INDEX));
	}

	@Test
	public void barsShowUseAgainstTotals() throws Exception {
		firstStart(1);
		MobileDataDao dao = new MobileDataDao();
		MobileData data = dao.getAllData().get(0);
		ShadowTrafficStats.setTotalRxBytes(10000000);
		ShadowTrafficStats.setTotalTxBytes(5000000);
		// The saved baseline equals the counters at this moment, 15,000,000 bytes; after they
		// reach 45,000,000 the 30,000,000 difference shows as 30MB of the 100 MB plan.
		data.dInternet = 10000000;
		data.uInternet = 5000000;
		data.tInternet = 100;
		data.tSms = 300;
		data.uSms = 320;
		dao.save(data);
		ShadowTrafficStats.setTotalRxBytes(35000000);
		ShadowTrafficStats.setTotalTxBytes(10000000);

		MainActivity main = startNext(startSplash(), MainActivity.class);
		assertEquals("Used: 30MB Left: 70 MB", text(main, R.id.internetUseTv));
		// over the plan: nothing left, not a negative figure
		assertEquals("Used: 320 Left: 0", text(main, R.id.smsUseTv));
		// no total: zeros, not a division by zero
		assertEquals("Used: 0 Left: 0", text(main, R.id.callUseTv));
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void checkBalanceDialsNetworkCode() throws Exception {
		MainActivity main = firstStart(1);
		tapRow((ListView) main.findViewById(R.id.side_list), 1);
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.checkBalance);
		// The check asks for confirmation first; confirming dials the network's balance code.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:*111%23", call.getDataString());

		tapRow((ListView) main.findViewById(R.id.side_list), 4);
		// The network at position 4 has no balance code, so a toast is shown and nothing is
		// dialled.
		click(main, R.id.checkBalance);
		assertEquals("Function not available for this network",
				ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void changeCountryRestartsAtCountryList() throws Exception {
		MainActivity main = firstStart(1);
		click(main, R.id.donateBtn);
		click(main, R.id.changeCountry);
		SecurityManager before = System.getSecurityManager();
		// System.exit would end the test run, so checkExit throws instead; checkPermission allows
		// everything else, including restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			press(AlertDialog.BUTTON_POSITIVE);
			// Reached only if confirming did not call System.exit.
			fail("the app goes on");
		} catch (SecurityException exited) {
		} finally {
			System.setSecurityManager(before);
		}
		// Defaulting to true means this passes only when the flag is stored as false, not when it
		// is missing.
		assertFalse(prefs().getBoolean(Utils.COUNTRY_SELECTED, true));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The restart is a scheduled alarm whose PendingIntent holds the intent that reopens the
		// splash screen.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent();
		assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
	}
}
