/*
 * Tests the More screen end to end: bulk SMS with per-number sent and delivery status, contact
 * export and import through the server's savedata.php, SMS blocking, and the SMS ringtone. Before
 * each test a TestContacts provider is registered under the contacts authority with three name and
 * number pairs, and most tests enter through more(). Incoming SMS are built as real PDU intents by
 * sms() and handed to the manifest's single receiver by deliver(), which reports whether that
 * receiver aborted the broadcast.
 */
package com.calroro.mobipack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinor.fragments.HomeFragment;
import com.zalrinor.fragments.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MoreTest extends AppTestBase {

	/**
	 * Runs before every test, so each one starts with exactly these three contacts; Kamran's
	 * four-digit number is the one the export test expects to be left out.
	 */
	@Before
	public void contacts() {
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
		TestContacts.hold("Bilal", "03001234567", "Ayesha", "03111234567",
				"Kamran", "1234");
	}

	/**
	 * Clearing the started activities means a later startNext sees only the activity started by
	 * the test's own click, not the ones queued during first start.
	 */
	static MainActivity more() throws Exception {
		MainActivity main = firstStart(1);
		click(main, R.id.donateBtn);
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	@Test
	public void donateAndSideListShowMoreScreen() throws Exception {
		MainActivity main = firstStart(1);
		click(main, R.id.donateBtn);
		Fragment shown = StartTest.shown(main);
		assertTrue(shown instanceof MoreFragment);
		LinearLayout buttons = (LinearLayout) shown.getView();
		// The More screen is a plain LinearLayout whose six children are its buttons.
		assertEquals(6, buttons.getChildCount());

		tapRow((ListView) main.findViewById(R.id.side_list), 0);
		assertTrue(StartTest.shown(main) instanceof HomeFragment);
		// Side list position 0 brings back the home fragment and position 5, the "More" entry, the
		// More fragment.
		tapRow((ListView) main.findViewById(R.id.side_list), 5);
		assertTrue(StartTest.shown(main) instanceof MoreFragment);
	}

	static ListView contactList(final Activity sms) throws Exception {
		// The list's adapter is set only once the contacts have loaded, so waitFor keeps idling
		// the main looper until it appears.
		waitFor(() -> ((ListView) sms.findViewById(R.id.smsListView)).getAdapter() != null);
		return (ListView) sms.findViewById(R.id.smsListView);
	}

	static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void bulkSmsGoesToTickedNumbersOneAfterAnother() throws Exception {
		MainActivity main = more();
		// Receiver count taken before the SMS screen opens, so the end of the test can check that
		// the screen unregisters everything it registered.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		click(main, R.id.bulk_sms_btn_layout);
		Activity sms = startNext(main, SMSActivity.class);
		ListView list = contactList(sms);
		assertEquals(3, list.getCount());
		// The list is ordered by name, not in the order TestContacts holds the contacts, so row 0
		// is Ayesha and row 1 is Bilal.
		row(list, 0).findViewById(R.id.selectBox).performClick(); // Ayesha
		row(list, 1).findViewById(R.id.selectBox).performClick(); // Bilal
		((EditText) sms.findViewById(R.id.editText1)).setText("hi");
		click(sms, R.id.sendBtn);

		LinearLayout sending = (LinearLayout) sms.findViewById(R.id.smsSendingLayout);
		// Only the first ticked number has been sent to; the next message waits for this one's
		// sent result.
		assertEquals("03111234567", lastSms().getDestinationAddress());
		assertEquals("hi", lastSms().getText());
		assertEquals("Sending...", status(sending, 0));
		// Firing the sent intent with RESULT_OK marks row 0 "Sent" and makes the screen send to
		// the next number, which adds a second status row.
		lastSms().getSentIntent().send(sms, Activity.RESULT_OK, null);
		waitFor(() -> sending.getChildCount() == 2);
		assertEquals("Sent", status(sending, 0));
		assertEquals("Sending...", status(sending, 1));
		// Trimmed because the second destination may carry surrounding whitespace.
		assertEquals("03001234567", lastSms().getDestinationAddress().trim());
		// each status reaches its own number's row alone
		lastSms().getSentIntent().send(sms, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		// The delivery result arrives after the failed send result, and row 1 ends on the delivery
		// text, while row 0 keeps "Sent".
		lastSms().getDeliveryIntent().send(sms, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sent", status(sending, 0));
		assertEquals("SMS not delivered", status(sending, 1));
		// Destroying the activity must unregister its status receivers, bringing the count back to
		// where it started.
		controllers.get(sms).pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	static String status(LinearLayout sending, int row) {
		return ((TextView) sending.getChildAt(row).findViewById(R.id.msgTv)).getText().toString();
	}

	@Test
	public void bulkSmsWithNoneTickedAsksForNumbers() throws Exception {
		MainActivity main = more();
		click(main, R.id.bulk_sms_btn_layout);
		Activity sms = startNext(main, SMSActivity.class);
		contactList(sms);
		// Clearing the last sent message means the null check below proves this test sent nothing,
		// whatever earlier tests did.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		((EditText) sms.findViewById(R.id.editText1)).setText("hi");
		click(sms, R.id.sendBtn);
		assertEquals("Select numbers first!", ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());
	}

	/**
	 * Reads back what the server holds for an id, using the same readJson call the app uses, with
	 * an empty token and the get method.
	 */
	static String stored(String fbid) {
		Bundle b = new Bundle();
		b.putString("action", "get");
		b.putString("FBID", fbid);
		return Utils.readJson(Utils.BASE_URL + "savedata.php", "", b, "get");
	}

	@Test
	public void exportStoresLongNumbersUnderSignedInId() throws Exception {
		MainActivity main = more();
		click(main, R.id.ExportBtn);
		// Without a signed-in id the export stops at a toast and shows no dialog.
		assertEquals("Sign in first!", ShadowToast.getTextOfLatestToast());

		// Stores fb-export as the signed-in id, so the next export is saved under it.
		new HomeFragment().setFBID(main, "fb-export");
		click(main, R.id.ExportBtn);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Data saved".equals(ShadowToast.getTextOfLatestToast()));
		String saved = stored("fb-export");
		assertTrue(saved, saved.contains("03001234567") && saved.contains("Ayesha"));
		// Both eleven-digit numbers and their names are saved, but Kamran, whose number has four
		// digits, is not.
		assertFalse(saved, saved.contains("Kamran"));
	}

	@Test
	public void importAddsTheMissingContactAlone() throws Exception {
		// Seeds the server before the app starts: Bilal is already on the phone, Zara is not.
		Bundle b = new Bundle();
		b.putString("action", "insert");
		b.putString("FBID", "fb-import");
		b.putString("Data", "[{\"name\":\"Bilal\",\"number\":\"03001234567\"},"
				+ "{\"name\":\"Zara\",\"number\":\"03211234567\"}]");
		Utils.readJson(Utils.BASE_URL + "savedata.php", "", b, "post");
		MainActivity main = more();
		new HomeFragment().setFBID(main, "fb-import");
		click(main, R.id.ImportBtn);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "Sync completed".equals(ShadowToast.getTextOfLatestToast()));
		// Three held contacts plus Zara gives four; Bilal, already present with the same number,
		// is not added a second time.
		assertEquals(4, TestContacts.phones.size());
		assertEquals("Zara", TestContacts.phones.get(3)[0]);
		assertEquals("03211234567", TestContacts.phones.get(3)[1]);
	}

	/** An incoming SMS as the radio hands it over: a GSM deliver PDU, 7-bit text. */
	static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, so an eleven-digit number writes 11, not the six bytes
		// it fills.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd digit count is padded with an F nibble so the digits pair up: "03001234567"
		// becomes "03001234567F".
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0); // 7-bit alphabet
		// Seven timestamp bytes, the same for every message built here.
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }, 0, 7);
		// The user data length counts characters, since each takes seven bits.
		pdu.write(text.length());
		// Packs characters seven bits at a time, low bits first: for "ab" (0x61, 0x62) acc becomes
		// 0x61 | 0x62 << 7 = 0x3161, the byte 0x61 is written, and 0x31 remains with six bits;
		// lowercase letters have the same codes in the GSM 7-bit alphabet as in ASCII.
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= c << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Writes the leftover bits of the last character, which would otherwise be lost whenever
		// the total bit count is not a multiple of eight.
		if (bits > 0)
			pdu.write(acc);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The receiver expects a "pdus" array and a "format" extra, as the platform's SMS_RECEIVED
		// broadcast carries.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}

	/** Hands the SMS to the receivers the manifest declares; true where one aborts it. */
	static boolean deliver(Intent sms) {
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(sms);
		// Exactly one manifest receiver must match the SMS action; deliver always hands the
		// message to that one.
		assertEquals(1, receivers.size());
		AtomicBoolean aborted = new AtomicBoolean();
		// Robolectric's onReceive variant sets the AtomicBoolean when the receiver calls
		// abortBroadcast.
		shadowOf(receivers.get(0)).onReceive(RuntimeEnvironment.getApplication(), sms, aborted);
		return aborted.get();
	}

	@Test
	public void blockedNumbersSmsAreAborted() throws Exception {
		MainActivity main = more();
		click(main, R.id.blockSMSBtn);
		Activity block = startNext(main, BlockSMSActivity.class);
		// Pressing the action button with an empty field adds nothing, so the list stays empty.
		click(block, R.id.actionBtn);
		ListView list = (ListView) block.findViewById(R.id.list);
		assertEquals(0, list.getCount());
		((EditText) block.findViewById(R.id.field1)).setText("03001234567");
		click(block, R.id.actionBtn);
		assertEquals("03001234567", list.getItemAtPosition(0));
		assertTrue(deliver(sms("03001234567", "offer")));
		assertFalse(deliver(sms("03111234567", "hello")));
		// Tapping a blocked number removes it, after which the same sender gets through again.
		tapRow(list, 0);
		assertEquals(0, list.getCount());
		assertFalse(deliver(sms("03001234567", "offer")));
	}

	@Test
	public void pickedToneIsKeptAndPlayedForSms() throws Exception {
		MainActivity main = more();
		click(main, R.id.ringToonSms);
		Activity tone = startNext(main, SMSRingToon.class);
		Intent picker = shadowOf(tone).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		// Returning the picker result with a chosen URI must store that URI under SMS_TOONS.
		shadowOf(tone).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), prefs().getString(Utils.SMS_TOONS, null));

		// Registers a 1000 ms length for the picked URI so a MediaPlayer given that source can be
		// prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, picked),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		final MediaPlayer[] played = new MediaPlayer[1];
		// Captures whichever player the receiver creates, so its source and state can be checked
		// after delivery.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
		assertFalse(deliver(sms("03111234567", "hello")));
		assertEquals(DataSource.toDataSource(main, picked), shadowOf(played[0]).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played[0]).getState());
	}
}
