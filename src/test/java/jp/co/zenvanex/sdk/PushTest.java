/*
 * Tests the push SDK under Robolectric, each test with its own StandInServer. setUp resets the
 * connection switch and the static started flag, initializes CyPushAPI from the app's resources,
 * and then points ServerConfig at the local server. Tests cover initialization, registration
 * through GCM broadcasts, the notify switch, events, HTTP failure and retry, delivery of a
 * received message, and the popup dialog. await polls the main looper and asserts. gcmBroadcast
 * plays GCM by broadcasting and then running the service the receiver started. received searches
 * the server's request log.
 */
package jp.co.zenvanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private StandInServer standIn;

	/**
	 * PushManager.started is static and set by initialize, so it is cleared so that each test sees
	 * what its own initialize sets. setConnectionEnabled(true) undoes the test that turns the
	 * connection off. setHosts comes last because initialize sets the push host from config.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		standIn = new StandInServer();
		CyPushAPI.setConnectionEnabled(true);
		PushManager.started.set(false);
		CyPushAPI.initialize(app);
		ServerConfig.setHosts(standIn.url(), standIn.url(), standIn.url());
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, about 5 s in
	 * all, then asserts, so a condition still false fails the test.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Substring match over every logged "path query-or-body" line. For example, "\"reg-1\""
	 * matches the JSON body of the /push request.
	 */
	private boolean received(String text) {
		return standIn.received.stream().anyMatch(r -> r.contains(text));
	}

	/** Delivers a GCM broadcast to the manifest's receiver, then runs the service it started. */
	private void gcmBroadcast(Intent intent) {
		// The category is the app's package, as GCM broadcasts carry it. Idling runs the receiver,
		// whose service start is only recorded, so the service is built from that intent and its
		// onStartCommand is run once.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(CyPushNotificationsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void initializeReadsConfigAndStarts() {
		assertTrue(PushManager.started.get());
		assertEquals("com.example.app.MainActivity", PushManager.getInstance().getLaunchActivityName());
		assertEquals("000000000000", CyPushAPI.getSenderId(app));
		assertEquals("Notification SDK サンドボックスに接続", ShadowToast.getTextOfLatestToast());
		// A second initialize puts back the sandbox push host from config, replacing the host that
		// setUp set.
		CyPushAPI.initialize(app);
		assertEquals("https://sandbox.push-api.example", ServerConfig.getPushHost());
	}

	@Test
	public void initializeStopsOnBadConfigOrConnectionOff() {
		// Each qualifier selects a different resource set for initialize to read, and for each one
		// initialize must leave started false.
		for (String qualifiers : new String[] {"mcc001", "mcc002"}) {
			RuntimeEnvironment.setQualifiers(qualifiers);
			PushManager.started.set(false);
			CyPushAPI.initialize(app);
			assertFalse(qualifiers, PushManager.started.get());
		}
		// With a third resource set, only the connection switch being off keeps started false.
		RuntimeEnvironment.setQualifiers("mcc003");
		CyPushAPI.setConnectionEnabled(false);
		CyPushAPI.initialize(app);
		assertFalse(PushManager.started.get());
	}

	@Test
	public void registerSendsIdWithTagsAndKeepsNotificationsId() throws Exception {
		// No GSF package is installed yet, so registerPush must throw
		// UnsupportedOperationException.
		try {
			CyPushAPI.registerPush();
			fail("registered without GCM on the device");
		} catch (UnsupportedOperationException expected) {
		}
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = GcmHelper.GSF_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(gsf);
		CyPushAPI.getTags().add("vip");
		CyPushAPI.registerPush();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("000000000000", register.getStringExtra("sender"));

		// The service posts "reg-1" with the tags to /push. The server answers n1 for its first
		// new id, since it adds two map entries per new id and names ids "n" + size / 2 + 1.
		gcmBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		await(CyPushAPI::isRegistered);
		assertTrue(received("\"reg-1\"") && received("vip"));
		assertEquals("n1", new PushPreferences(app).getNotificationsId());

		// The second request goes straight to /push without GCM. The server answers n1 again for a
		// known registration or notifications id, and the stored id must stay n1.
		CyPushAPI.registerPush();
		await(() -> standIn.received.size() == 2);
		assertEquals("n1", new PushPreferences(app).getNotificationsId());
	}

	@Test
	public void notifySwitchIsSentAndKept() throws Exception {
		// The switch reaches the server, but the local flag that isNotificationEnabled reads
		// changes only with saveNotifyEnabled.
		CyPushAPI.setNotifyEnabled(false);
		await(() -> received("\"notify\":false"));
		assertTrue(CyPushAPI.isNotificationEnabled());
		CyPushAPI.saveNotifyEnabled(false);
		assertFalse(CyPushAPI.isNotificationEnabled());
	}

	@Test
	public void eventIsSent() throws Exception {
		CyPushAPI.sendEvent("purchase", new JSONObject().put("item", "sword"));
		await(() -> received("/event") && received("purchase") && received("sword"));
	}

	@Test
	public void failedRequestsGiveHttpExceptionAndAreRetried() throws Exception {
		// The 404 from the local server gives statusCode 404, and a connection that gets no HTTP
		// answer gives -1.
		RequestTracker tracker = new RequestTracker();
		tracker.start();
		try {
			new HttpRequester().executeRequest(tracker, new HttpGet(standIn.url() + "/missing"));
			fail();
		} catch (HttpException e) {
			assertEquals(404, e.statusCode);
		}
		try {
			new HttpRequester().executeRequest(tracker, new HttpGet("http://127.0.0.1:1/"));
			fail();
		} catch (HttpException e) {
			assertEquals(-1, e.statusCode);
		}
		// After the first /missing request, the log holds one entry, since the failed connection
		// never reached the server. Waiting for 4 means the queued request is sent three times:
		// one try plus 2 retries.
		PushManager.getInstance().getRequestQueue().enqueue(new HttpGet(standIn.url() + "/missing"), null, 2);
		await(() -> standIn.received.size() == 4);
	}

	@Test
	public void receivedPushReachesCallbackNotificationAndPopup() throws Exception {
		List<String> data = new ArrayList<>();
		CyPushAPI.setReceiveNotificationsCallback(data::add);
		// gcmBroadcast runs the service synchronously, so the callback, notification and popup
		// start are checked right away without await.
		gcmBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Sale today").putExtra("page", "news"));

		assertEquals("news", new JSONObject(data.get(0)).getString("page"));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Example App", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(PushManager.getResourceId("cypush_small_icon", "drawable"), notification.getSmallIcon().getResId());
		// Tapping the notification opens the app's launch activity read from config.
		Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.example.app.MainActivity", launch.getComponent().getClassName());
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationPopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("Sale today", popup.getStringExtra("dialog_message"));
	}

	/**
	 * Builds the intent directly, with the extras NotificationPopupActivity reads: title, message,
	 * icon URL, default icon id and the launch bundle, whose "page" the positive button passes on.
	 */
	private Dialog showPopup(String iconUrl) {
		Bundle launchExtras = new Bundle();
		launchExtras.putString("page", "news");
		Intent intent = new Intent(app, NotificationPopupActivity.class).putExtra("dialog_title", "Example App")
				.putExtra("dialog_message", "Sale today").putExtra("dialog_icon_url", iconUrl)
				.putExtra("dialog_default_icon_id", PushManager.getResourceId("cypush_icon", "drawable"))
				.putExtra("dialog_launch_extra_bundle", launchExtras);
		Robolectric.buildActivity(NotificationPopupActivity.class, intent).setup();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Unchecked cast. A wrong T fails with ClassCastException where the caller uses the result.
	 */
	private static <T> T view(Dialog dialog, String name) {
		return (T) dialog.findViewById(PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup_" + name, "id"));
	}

	/**
	 * Waits on an empty task submitted to ImageLoader.executor, then idles the main looper so a
	 * loaded bitmap that is posted back is set before the drawable is read.
	 */
	private static int iconWidth(Dialog dialog) throws Exception {
		ImageLoader.executor.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
		return ((BitmapDrawable) PushTest.<ImageView>view(dialog, "icon").getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void popupShowsMessageIconAndOpensLaunchActivity() throws Exception {
		Dialog dialog = showPopup(standIn.url() + "/ad/0/0/icon.png");
		assertEquals("Example App", PushTest.<TextView>view(dialog, "name").getText().toString());
		assertEquals("Sale today", PushTest.<TextView>view(dialog, "text").getText().toString());
		// The loaded icon.png is 57 px wide. When the load fails, the default drawable stays and
		// is 48 px wide, as the next test checks.
		assertEquals(57, iconWidth(dialog));
		PushTest.<TextView>view(dialog, "button_positive").performClick();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.app.MainActivity", launch.getComponent().getClassName());
		assertEquals("news", launch.getStringExtra("page"));
		// The positive button starts the launch activity with the bundle's extras and finishes the
		// popup activity.
		assertTrue(((Activity) dialog.getOwnerActivity()).isFinishing());
	}

	@Test
	public void popupNegativeClosesAndFailedIconKeepsDefault() throws Exception {
		Dialog dialog = showPopup(standIn.url() + "/missing.png");
		assertEquals(48, iconWidth(dialog));
		PushTest.<TextView>view(dialog, "button_negative").performClick();
		// The negative button only finishes the activity. No launch is checked for.
		assertTrue(dialog.getOwnerActivity().isFinishing());
	}
}
