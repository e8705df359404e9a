package jp.co.zenvanex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an app event and its parameters to the push API.
 */
class EventRequest extends ApiRequest {
	public EventRequest(String eventName, JSONObject param) {
		super(ServerConfig.getEventHost() + "/event", body(eventName, param));
	}

	private static JSONObject body(String eventName, JSONObject param) {
		JSONObject body = new JSONObject();
		try {
			body.put("event", eventName);
			body.put("params", param);
			body.put("application_id", ServerConfig.getApplicationId());
			body.put("notifications_id", new PushPreferences(PushManager.getInstance().getContext()).getNotificationsId());
		} catch (JSONException e) {
			SdkLog.logException(e);
		}
		return body;
	}
}
