/*
 * Runs each GCM intent that GcmBroadcastReceiver forwards. A REGISTRATION stores the id and runs
 * registerPush again. A RECEIVE hands the extras as JSON to PushManager, posts a status-bar
 * notification that opens the launch activity, and starts NotificationPopupActivity. The static
 * title and icon ids are set by the app beforehand and shared by every message.
 */
package jp.co.zenvanex.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles what GCM sends: a registration id goes to the push API, a message to the app's callback,
 * the status bar and the popup.
 */
public class CyPushNotificationsService extends Service {
	/**
	 * Static, so values set once by the app apply to every later service start; if they are never
	 * set, the title is null and the icon ids are 0.
	 */
	private static String title;
	private static int iconResourceId;
	private static int smallIconResourceId;

	public static void setTitle(String title) {
		CyPushNotificationsService.title = title;
	}

	public static void setIconResourceId(int resourceId) {
		iconResourceId = resourceId;
	}

	public static void setSmallIconResourceId(int resourceId) {
		smallIconResourceId = resourceId;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A broadcast can start the service before the app has initialized the SDK, so it
		// initializes from the application context first.
		if (!PushManager.started.get()) {
			PushManager.getInstance().initialize(getApplicationContext());
		}
		String action = intent == null ? null : intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			onRegistered(intent.getStringExtra("registration_id"));
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(intent.getExtras());
		}
		// This stops the service only if no newer start has arrived since, so overlapping starts
		// each finish their work.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void onRegistered(String registrationId) {
		if (registrationId == null || !PushManager.started.get()) {
			return;
		}
		new PushPreferences(getApplicationContext()).setRegistrationId(registrationId);
		// with the id kept, registerPush sends it to the push API
		PushManager.getInstance().registerPush();
	}

	private void onMessage(Bundle extras) {
		Map<String, Object> data = new HashMap<String, Object>();
		for (String key : extras.keySet()) {
			data.put(key, extras.get(key));
		}
		PushManager.getInstance().notifyReceived(new JSONObject(data).toString());

		String message = extras.getString("message");
		String iconUrl = extras.getString("icon_url");
		// A copy, so removing the display-only keys leaves the extras sent to the callback
		// untouched; the launch activity receives every other key.
		Bundle launchExtras = new Bundle(extras);
		launchExtras.remove("message");
		launchExtras.remove("icon_url");

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("cypush", "CyPush", NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent launch = PendingIntent.getActivity(this, 0, LaunchIntentFactory.createIntent(this, launchExtras),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Id 1 is reused for every message, so a new push replaces the previous notification; when
		// no small icon is set, the large icon's id stands in.
		manager.notify(1, new Notification.Builder(this, "cypush").setContentTitle(title).setContentText(message)
				.setSmallIcon(smallIconResourceId != 0 ? smallIconResourceId : iconResourceId)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconResourceId))
				.setContentIntent(launch).setAutoCancel(true).build());

		Intent popup = new Intent(this, NotificationPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popup.putExtra("dialog_title", title);
		popup.putExtra("dialog_message", message);
		popup.putExtra("dialog_icon_url", iconUrl);
		popup.putExtra("dialog_default_icon_id", iconResourceId);
		popup.putExtra("dialog_launch_extra_bundle", launchExtras);
		startActivity(popup);
	}
}
