/*
 * Wraps one private SharedPreferences file holding the GCM registration id, the id given by the
 * push API and the notify flag; every setter commits before returning.
 */
package jp.co.zenvanex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's state, kept in the app's SharedPreferences.
 */
class PushPreferences {
	private final SharedPreferences prefs;

	public PushPreferences(Context context) {
		this.prefs = context.getSharedPreferences("jp.co.zenvanex.sdk.push", Context.MODE_PRIVATE);
	}

	public String getRegistrationId() {
		return prefs.getString("registration_id", "");
	}

	public void setRegistrationId(String registrationId) {
		// commit blocks until the value is written, so the id survives a process kill right after
		// this call.
		prefs.edit().putString("registration_id", registrationId).commit();
	}

	public String getNotificationsId() {
		return prefs.getString("notifications_id", "");
	}

	public void setNotificationsId(String notificationsId) {
		prefs.edit().putString("notifications_id", notificationsId).commit();
	}

	public boolean isNotifyEnabled() {
		// Notifications stay on until false is stored by setNotifyEnabled.
		return prefs.getBoolean("notify", true);
	}

	public void setNotifyEnabled(boolean enabled) {
		prefs.edit().putBoolean("notify", enabled).commit();
	}

	/** Registered once the push API has given a notifications id. */
	public boolean isRegistered() {
		return !getNotificationsId().equals("");
	}
}
