package com.calroro.mobipack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;


import apistub.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the API stand-in and drives the app from its start, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ApiServer(0, "stubs/api-data.json");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void reset() {
		controllers.clear();
		Utils.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
	}

	/** The stand-in answers 404 to every call from now on. */
	static void failCalls() {
		Utils.BASE_URL += "gone?";
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(Utils.APP_PREFERENCE, 0);
	}

	/** Runs the main looper until the condition holds (background calls included). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static AlertDialog waitForDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The splash second passes. */
	static SplashScreen startSplash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return splash;
	}

	/** First start: picks the country at that position and opens home with its packages. */
	static MainActivity firstStart(int country) throws Exception {
		final SplashScreen splash = startSplash();
		AlertDialog dialog = waitForDialog();
		dialog.getListView().setItemChecked(country, true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> splash.isFinishing());
		MainActivity main = startNext(splash, MainActivity.class);
		waitFor(() -> "1".equals(prefs().getString("version", "")));
		return main;
	}

	/** Starts the activity that the given one asked for, as Android would. */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + next, next != null
				&& type.getName().equals(next.getComponent().getClassName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** The user comes back to the activity from another screen. */
	static void comeBack(Activity activity) {
		controllers.get(activity).pause().stop().restart().start().resume();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}
}
