package jp.co.zenvanex.sdk;

import org.json.JSONObject;

/**
 * Sends an app event and its parameters to the push API.
 */
class EventRequest extends ApiRequest {
	public EventRequest(String eventName, JSONObject param) {
		super(ServerConfig.getEventHost() + "/event", "event", eventName, "params", param,
				"application_id", ServerConfig.getApplicationId(),
				"notifications_id", new PushPreferences(PushManager.getInstance().getContext()).getNotificationsId());
	}
}
