package jp.co.zenvanex.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a registration or notifications id and the notify flag to the push API.
 */
class PushRequest extends ApiRequest {
	public PushRequest(String id, boolean notify) {
		super(ServerConfig.getPushHost() + "/push", body(id, notify));
	}

	private static JSONObject body(String id, boolean notify) {
		JSONObject body = new JSONObject();
		try {
			body.put("id", id);
			body.put("notify", notify);
			body.put("application_id", ServerConfig.getApplicationId());
			body.put("package_id", ServerConfig.getPackageId());
			body.put("tags", new JSONArray(PushManager.getInstance().getTags()));
			body.put("sdk_version", BuildInfo.getBuildVersion());
		} catch (JSONException e) {
			SdkLog.logException(e);
		}
		return body;
	}
}
