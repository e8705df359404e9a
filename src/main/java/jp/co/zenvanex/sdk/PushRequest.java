package jp.co.zenvanex.sdk;

import org.json.JSONArray;

/**
 * Sends a registration or notifications id and the notify flag to the push API.
 */
class PushRequest extends ApiRequest {
	public PushRequest(String id, boolean notify) {
		super(ServerConfig.getPushHost() + "/push", "id", id, "notify", notify,
				"application_id", ServerConfig.getApplicationId(), "package_id", ServerConfig.getPackageId(),
				"tags", new JSONArray(PushManager.getInstance().getTags()), "sdk_version", BuildInfo.getBuildVersion());
	}
}
