/*
 * Tests the package screens for the network picked in the side list: the four category buttons,
 * subscribe and unsubscribe SMS, most popular and featured packages. home() completes first start
 * and switches network, and each screen's list is read only after its adapter arrives. Expected
 * texts, codes and counts come from the data the local ApiServer serves.
 */
package com.calroro.mobipack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.zalrinor.entity.Packages;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

public class PackagesTest extends AppTestBase {

	/** Home of the network at that position of the side list. */
	static MainActivity home(int network) throws Exception {
		// Country 1 is always picked first, so the side list positions refer to that country's
		// networks.
		MainActivity main = firstStart(1);
		tapRow((ListView) main.findViewById(R.id.side_list), network);
		// Cleared so startNext after the next click finds the activity that click started, not one
		// queued earlier.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	static ListView packages(final Activity screen) throws Exception {
		// Waits for both the view and its adapter, as the list is filled only after the packages
		// load.
		waitFor(() -> screen.findViewById(R.id.list_packegs) != null
				&& ((ListView) screen.findViewById(R.id.list_packegs)).getAdapter() != null);
		return (ListView) screen.findViewById(R.id.list_packegs);
	}

	static Packages item(ListView list, int position) {
		return (Packages) list.getItemAtPosition(position);
	}

	static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void categoryButtonsListTheNetworksPackages() throws Exception {
		MainActivity main = home(1);
		int[] buttons = { R.id.sms_btn_layout, R.id.call_btn_layout,
				R.id.gprs_btn_layout, R.id.more_btn_layout };
		// Parallel to buttons: index i holds the first description expected under button i.
		String[] firsts = { "Mobinet 500 SMS for 1 day",
				"Mobinet 60 on-net minutes for 1 day", "Mobinet 100 MB for 1 day",
				"Mobinet Caller tune of your choice" };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			ListView list = packages(startNext(main, PackageDetailActivity.class));
			assertEquals(2, list.getCount());
			assertEquals(firsts[i], item(list, 0).description);
			assertEquals("Mobinet", item(list, 1).type);
		}

		// The network at side list position 4 has no packages in the last category, so the same
		// screen opens with an empty list.
		tapRow((ListView) main.findViewById(R.id.side_list), 4);
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.more_btn_layout);
		assertEquals(0, packages(startNext(main, PackageDetailActivity.class)).getCount());
	}

	@Test
	public void subscribeAndUnsubscribeSendTheRowsMessages() throws Exception {
		MainActivity main = home(1);
		click(main, R.id.sms_btn_layout);
		ListView list = packages(startNext(main, PackageDetailActivity.class));
		// Each row's buttons send its own subscribe or unsubscribe text to its own short code; row
		// 1 is the weekly SMS package.
		row(list, 1).findViewById(R.id.subscribeBtn).performClick();
		assertEquals("7201", lastSms().getDestinationAddress());
		assertEquals("SUB WEEKLYSMS", lastSms().getText());
		row(list, 1).findViewById(R.id.unsubscribeBtn).performClick();
		assertEquals("UNSUB WEEKLYSMS", lastSms().getText());
	}

	@Test
	public void mostPopularShowsTheNetworksPopularPackages() throws Exception {
		MainActivity main = home(1);
		click(main, R.id.populareBtn);
		MostPopular popular = startNext(main, MostPopular.class);
		ListView list = packages(popular);
		assertEquals(2, list.getCount());
		assertEquals("Mobinet 100 MB for 1 day", item(list, 1).description);
		// Subscribing from the popular list sends the data package's code, so rows carry their own
		// number and message here too.
		row(list, 1).findViewById(R.id.subscribeBtn).performClick();
		assertEquals("9200", lastSms().getDestinationAddress());
		assertEquals("SUB DAILYDATA", lastSms().getText());
	}

	@Test
	public void featuredShowsTheNetworksFeaturedPackages() throws Exception {
		MainActivity main = home(2);
		click(main, R.id.featuredBtn);
		ListView list = packages(startNext(main, FeaturedPackages.class));
		assertEquals(2, list.getCount());
		assertEquals("Telemax 500 on-net minutes for 7 days", item(list, 0).description);
		assertEquals("Telemax 5 GB for 30 days", item(list, 1).description);
	}
}
