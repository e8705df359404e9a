/*
 * Runs both SDKs end to end in one Robolectric test against a local StandInServer, playing GCM by
 * sending its broadcasts and printing each result instead of asserting. The push half registers,
 * turns notifications off, sends an event, then delivers a message and follows it through the
 * notification, the popup activity and its positive button. The ad half marks the app debuggable
 * with a metadata server URL, shows four ads, taps the banner and removes ads by handle and then
 * all. Order matters: ServerConfig.setHosts must come after initialize, and the request count
 * awaited at the event step counts requests made by the earlier steps.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zenvanex.sdk.CyPushAPI;
import jp.co.zenvanex.sdk.CyPushNotificationsService;
import jp.co.zenvanex.sdk.NotificationPopupActivity;
import jp.co.zenvanex.sdk.ServerConfig;
import jp.zenvanex.omotenashi.Omotenashi;
import jp.zenvanex.omotenashi.ad.AdViewPromiseList;
import stubs.StandInServer;

/**
 * The example: an app that uses both SDKs, run by Robolectric against the stand-ins of stubs/. It also plays
 * GCM, by sending its broadcasts, and prints what each SDK gave. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Robolectric's application: broadcasts go through it, and the services and activities it
	 * starts are recorded on its shadow rather than run.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static void print(String step, Object result) {
		System.out.println("example: " + step + ": " + result);
	}

	/**
	 * Polls at most 500 times, idling the main looper and sleeping 10 ms each time, so it waits
	 * about 5 s at most. Unlike PushTest.await it returns quietly if the condition never holds.
	 * Idling is needed because work posted to the main looper runs only when Robolectric's paused
	 * looper is idled.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** GCM's part: a broadcast to the app, whose receiver starts the SDK's service. */
	private void gcm(Intent intent) {
		// The app's package name is added as the category, as GCM broadcasts carry it.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Idling runs the receiver, which only records a service start, so the next line builds
		// that service from the recorded intent and runs onStartCommand once.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(CyPushNotificationsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/**
	 * Resolves the view id by name in the app's package at run time. A missing id or a view that
	 * is not a TextView ends in an exception, not an empty string.
	 */
	private String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()))).getText().toString();
	}

	/**
	 * Recursive: appends the minimum size only when the width is above 0, then the children in
	 * List.toString form. A group with one child of minimum size 320 by 50 gives "Group[Child
	 * 320x50]", with the real class names in place of Group and Child.
	 */
	private static String describe(View view) {
		String text = view.getClass().getSimpleName();
		if (view.getMinimumWidth() > 0) {
			text += " " + view.getMinimumWidth() + "x" + view.getMinimumHeight();
		}
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			List<String> children = new ArrayList<>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				children.add(describe(((ViewGroup) view).getChildAt(i)));
			}
			text += children;
		}
		return text;
	}

	@Test
	public void run() throws Exception {
		StandInServer standIn = new StandInServer();
		// A real activity is needed because the ads attach to its content view.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without this package, registerPush throws UnsupportedOperationException, as PushTest
		// shows.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);

		CyPushAPI.initialize(activity);
		// Must follow initialize, which sets the push host from the app's config and would replace
		// these hosts.
		ServerConfig.setHosts(standIn.url(), standIn.url(), standIn.url());
		// Tags added before registerPush are sent with the registration.
		CyPushAPI.getTags().add("example");
		CyPushAPI.registerPush();
		// registerPush only starts GCM's REGISTER service. The registration id comes back through
		// the REGISTRATION broadcast on the next line.
		Intent register = shadowOf(app).getNextStartedService();
		print("GCM register intent", register.getAction() + " sender=" + register.getStringExtra("sender"));
		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-registration"));
		// The id is posted to /push off the main thread, so this polls.
		waitFor(CyPushAPI::isRegistered);
		print("isRegistered", CyPushAPI.isRegistered());

		// setNotifyEnabled only sends the switch to the server. saveNotifyEnabled stores it
		// locally, which is what isNotificationEnabled reads, so false is printed.
		CyPushAPI.setNotifyEnabled(false);
		CyPushAPI.saveNotifyEnabled(false);
		print("isNotificationEnabled", CyPushAPI.isNotificationEnabled());
		CyPushAPI.sendEvent("level_up", new JSONObject().put("level", 3));
		// Three requests: the registration, the notify switch and the event.
		waitFor(() -> standIn.received.size() == 3);

		// Set before the RECEIVE broadcast so the callback gets that message's data.
		CyPushAPI.setReceiveNotificationsCallback(data -> print("callback data", data));
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello from the example")
				.putExtra("icon_url", standIn.url() + "/ad/0/0/icon.png").putExtra("page", "news"));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		print("notification", notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
		// The service also starts the popup activity, which is only recorded, so the next line
		// builds it with that intent, and the activity shows the dialog.
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(NotificationPopupActivity.class, popupIntent).setup();
		Dialog popup = ShadowDialog.getLatestDialog();
		print("popup", text(popup, "jp_co_zenvanex_sdk_notification_popup_name") + " / " + text(popup, "jp_co_zenvanex_sdk_notification_popup_text"));
		popup.findViewById(app.getResources().getIdentifier("jp_co_zenvanex_sdk_notification_popup_button_positive", "id", app.getPackageName())).performClick();
		Intent launch = shadowOf(app).getNextStartedActivity();
		print("popup's positive button started", launch.getComponent().getClassName() + " page=" + launch.getStringExtra("page"));

		// The debuggable flag plus this metadata URL make Omotenashi use the local server, as
		// AdTest's server URL test shows. They are set before initialize.
		ApplicationInfo appInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		appInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		appInfo.metaData = new Bundle();
		appInfo.metaData.putString("DEV_OMOTENASHI_SDK_SERVER_URL", standIn.url() + "/api/v1");
		Omotenashi.initialize(activity);
		// Ad ids are showId × 100 + index, so the banner is ad 100. Show 3's six icons make a 372
		// px pass, which is wider than 320 px, so AdTest expects it to repeat.
		standIn.addShow(1, "banner", "top", "banner.png");
		standIn.addShow(2, "icon", "top_right", "icon.png", "icon.png");
		standIn.addShow(3, "icon_banner", "bottom", "icon.png", "icon.png", "icon.png", "icon.png", "icon.png", "icon.png");
		standIn.addShow(4, "popup", "", "popup.png");
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The returned handle is kept for removeAd below.
		int banner = Omotenashi.show(activity, 1, null);
		for (int showId = 2; showId <= 4; showId++) {
			Omotenashi.show(activity, showId, null);
		}
		// The banner, icon and icon banner ads join the content view, and the popup ad opens a
		// dialog other than the push popup, so both are awaited.
		waitFor(() -> content.getChildCount() == 3 && ShadowDialog.getLatestDialog() != popup);
		for (int i = 0; i < content.getChildCount(); i++) {
			print("ad on screen", describe(content.getChildAt(i)));
		}
		print("popup ad", describe(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)));
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		// Tapping the banner starts a view intent to its click URL, /api/v1/click/100?… here.
		print("banner tap opened", shadowOf(app).getNextStartedActivity().getDataString());
		// Removal is posted to the main looper, hence the idle before counting.
		AdViewPromiseList.getInstance().removeAd(banner);
		shadowOf(Looper.getMainLooper()).idle();
		print("ads on screen after removeAd", content.getChildCount());
		// removeAdAll also dismisses the popup ad's dialog.
		AdViewPromiseList.getInstance().removeAdAll();
		shadowOf(Looper.getMainLooper()).idle();
		print("ads on screen after removeAdAll", content.getChildCount() + ", popup showing: " + ShadowDialog.getLatestDialog().isShowing());
		standIn.stop();
	}
}
