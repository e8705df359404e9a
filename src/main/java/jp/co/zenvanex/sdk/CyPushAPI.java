/*
 * Static entry points for the app. Almost every call forwards to the PushManager singleton, so the
 * state behind them lives there. The connection flag is kept in this class, and the sender id is
 * read straight from the cypush_config XML resource through ConfigReader.
 */
package jp.co.zenvanex.sdk;

import android.content.Context;

import java.util.Set;

import org.json.JSONObject;

/**
 * The push SDK's public face.
 */
public class CyPushAPI {
	/**
	 * Volatile, so a change made on one thread is seen by any thread that reads it through
	 * isConnectionEnabled; it starts true.
	 */
	private static volatile boolean connectionEnabled = true;

	public static void initialize(Context context) {
		PushManager.getInstance().initialize(context);
	}

	public static void registerPush() {
		PushManager.getInstance().registerPush();
	}

	public static void setNotifyEnabled(boolean enabled) {
		PushManager.getInstance().setNotifyEnabled(enabled);
	}

	public static void saveNotifyEnabled(boolean enabled) {
		PushManager.getInstance().saveNotifyEnabled(enabled);
	}

	public static boolean isNotificationEnabled() {
		return PushManager.getInstance().isNotificationEnabled();
	}

	public static void sendEvent(String eventName, JSONObject param) {
		PushManager.getInstance().sendEvent(eventName, param);
	}

	public static boolean isRegistered() {
		return PushManager.getInstance().isRegistered();
	}

	public static void setReceiveNotificationsCallback(IReceiveNotificationsCallback callback) {
		PushManager.getInstance().setReceiveNotificationsCallback(callback);
	}

	public static Set<String> getTags() {
		return PushManager.getInstance().getTags();
	}

	public static void setConnectionEnabled(boolean enabled) {
		connectionEnabled = enabled;
	}

	public static boolean isConnectionEnabled() {
		return connectionEnabled;
	}

	/**
	 * Returns null when the resource has no SenderId element or cannot be read, because
	 * ConfigReader then returns only the entries it got and the lookup misses.
	 */
	public static String getSenderId(Context context) {
		return ConfigReader.read(context, PushManager.getResourceId("cypush_config", "xml")).get("SenderId");
	}
}
