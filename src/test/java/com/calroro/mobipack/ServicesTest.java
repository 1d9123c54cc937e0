/*
 * Tests the service screens: news, the offline message, live TV, balance loading and sharing,
 * emergency numbers, and the usage settings shown as bars on home. Each test starts the app
 * through firstStart or PackagesTest.home, opens a screen with startNext, and checks its list or
 * the call it dials. dialled() reads the next started activity and checks it is a call, so a null
 * result means nothing was dialled.
 */
package com.calroro.mobipack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinor.dao.MobileDataDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

public class ServicesTest extends AppTestBase {

	static ListView loaded(final Activity screen, final int id) throws Exception {
		waitFor(() -> ((ListView) screen.findViewById(id)).getAdapter() != null);
		return (ListView) screen.findViewById(id);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the screen started nothing, as after a refused form; otherwise the intent
	 * must be a call.
	 */
	static String dialled(Activity screen) {
		Intent call = shadowOf(screen).getNextStartedActivity();
		if (call == null)
			return null;
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	@Test
	public void newsListsStoriesAndOpensLink() throws Exception {
		MainActivity main = PackagesTest.home(1);
		click(main, R.id.news_btn_layoyt);
		NewsFeed news = startNext(main, NewsFeed.class);
		ListView list = loaded(news, R.id.news_list);
		assertEquals(2, list.getCount());
		assertEquals("Mobinet: New rates", list.getItemAtPosition(1));
		tapRow(list, 1);
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.example/mobinet/8", open.getDataString());
	}

	@Test
	public void noAnswerFromServerSaysOffline() throws Exception {
		MainActivity main = PackagesTest.home(1);
		// Nothing listens on port 1, so the featured screen's call gets no response and it shows
		// the offline toast.
		Utils.BASE_URL = "http://127.0.0.1:1/";
		click(main, R.id.featuredBtn);
		startNext(main, FeaturedPackages.class);
		waitFor(() -> "You are offline!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void liveTvHandsStreamToPlayerOrAsksToInstallIt() throws Exception {
		MainActivity main = firstStart(1);
		// Side list position 6 is the "Live TV" entry.
		tapRow((ListView) main.findViewById(R.id.side_list), 6);
		TVActivity tv = startNext(main, TVActivity.class);
		ListView list = loaded(tv, R.id.news_list);
		assertEquals(3, list.getCount());
		assertEquals("Sports live", ((TextView) row(list, 1)).getText());
		tapRow(list, 1);
		Intent play = shadowOf(tv).getNextStartedActivity();
		assertEquals("com.mxtech.videoplayer.pro", play.getPackage());
		assertEquals("http://tv.example/live/92/2.m3u8", play.getDataString());

		// With checkActivities on, starting an activity that nothing installed can handle throws,
		// so the second tap ends in the install prompt instead of a player.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRow(list, 1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please install MX Player"));
	}

	@Test
	public void liveTvWithFailedCallListsNoChannels() throws Exception {
		MainActivity main = firstStart(1);
		// Every call now answers 404, and the TV list still gets an adapter, just with no
		// channels.
		failCalls();
		tapRow((ListView) main.findViewById(R.id.side_list), 6);
		assertEquals(0, loaded(startNext(main, TVActivity.class), R.id.news_list).getCount());
	}

	@Test
	public void loadBalanceDialsCardNumber() throws Exception {
		MainActivity main = PackagesTest.home(1);
		click(main, R.id.loadBalanceBtn);
		LoadBalance load = startNext(main, LoadBalance.class);
		click(load, R.id.actionBtn);
		// An empty card number dials nothing.
		assertNull(dialled(load));
		type(load, R.id.field1, "12345678901234");
		click(load, R.id.actionBtn);
		// The # of the code is percent-encoded as %23 in the tel URI.
		assertEquals("tel:*126*12345678901234%23", dialled(load));
	}

	@Test
	public void shareBalanceDialsNumberAndAmount() throws Exception {
		MainActivity main = PackagesTest.home(1);
		click(main, R.id.shareBalance);
		ShareBalance share = startNext(main, ShareBalance.class);
		type(share, R.id.field1, "03001234567");
		click(share, R.id.actionBtn);
		// A number alone is not enough; the amount field must also be filled before dialling.
		assertNull(dialled(share));
		type(share, R.id.field2, "50");
		click(share, R.id.actionBtn);
		assertEquals("tel:*160*03001234567*50%23", dialled(share));
	}

	@Test
	public void emergencyListsNumbersAndDials() throws Exception {
		MainActivity main = firstStart(1);
		click(main, R.id.emergency);
		Emergency emergency = startNext(main, Emergency.class);
		ListView list = (ListView) emergency.findViewById(R.id.news_list);
		assertEquals(3, list.getCount());
		assertEquals("Ambulance\n115", list.getItemAtPosition(1));
		tapRow(list, 1);
		assertEquals("tel:115", dialled(emergency));
	}

	@Test
	public void usageSettingsShowOnHomeBars() throws Exception {
		MainActivity main = firstStart(1);
		// Counters total 21,000,000 bytes when reset is pressed; they later reach 51,000,000, so
		// 30,000,000 bytes count as used, shown as 30MB of a 100 MB plan with 70 left.
		ShadowTrafficStats.setTotalRxBytes(20000000);
		ShadowTrafficStats.setTotalTxBytes(1000000);
		click(main, R.id.internetUse);
		Activity internet = startNext(main, InternetUsageSettings.class);
		type(internet, R.id.field1, "100");
		click(internet, R.id.resetBtn);
		click(internet, R.id.actionBtn);
		assertTrue(internet.isFinishing());
		ShadowTrafficStats.setTotalRxBytes(45000000);
		ShadowTrafficStats.setTotalTxBytes(6000000);

		click(main, R.id.smsUse);
		Activity sms = startNext(main, SMSUsageSettings.class);
		type(sms, R.id.field1, "300");
		type(sms, R.id.field2, "20");
		click(sms, R.id.actionBtn);

		click(main, R.id.callUse);
		Activity calls = startNext(main, CallUsageSettings.class);
		type(calls, R.id.field1, "100");
		type(calls, R.id.field2, "40");
		click(calls, R.id.actionBtn);

		// Pausing and resuming home makes it redraw the bars from the saved settings.
		comeBack(main);
		assertEquals("Used: 30MB Left: 70 MB", StartTest.text(main, R.id.internetUseTv));
		// SMS plan 300 with 20 used leaves 280.
		assertEquals("Used: 20 Left: 280", StartTest.text(main, R.id.smsUseTv));
		assertEquals("Used: 40 Left: 60", StartTest.text(main, R.id.callUseTv));
	}

	@Test
	public void usageSettingsRefuseEmptyOrNonNumberFields() throws Exception {
		MainActivity main = firstStart(1);
		click(main, R.id.smsUse);
		Activity sms = startNext(main, SMSUsageSettings.class);
		// An empty total and then a non-numeric used count are both refused: the screen stays open
		// and the saved SMS total remains 0.
		type(sms, R.id.field1, "");
		click(sms, R.id.actionBtn);
		type(sms, R.id.field1, "300");
		type(sms, R.id.field2, "lots");
		click(sms, R.id.actionBtn);
		assertFalse(sms.isFinishing());
		assertEquals(0, new MobileDataDao().getAllData().get(0).tSms);
	}
}
