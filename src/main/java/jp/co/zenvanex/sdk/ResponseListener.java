package jp.co.zenvanex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the notifications id of the push API's answer to a registration.
 */
class ResponseListener {
	public void onResponse(String body) {
		try {
			String notificationsId = new JSONObject(body).getString("notifications_id");
			new PushPreferences(PushManager.getInstance().getContext()).setNotificationsId(notificationsId);
		} catch (JSONException e) {
			SdkLog.logException(e);
		}
	}
}
