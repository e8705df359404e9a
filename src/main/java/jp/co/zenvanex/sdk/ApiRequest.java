package jp.co.zenvanex.sdk;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A JSON POST to the push API, as the request queue runs it.
 */
class ApiRequest extends HttpPost {
	ApiRequest(String url, JSONObject body) {
		super(url);
		setHeader("Content-Type", "application/json; charset=UTF-8");
		setEntity(new StringEntity(body.toString(), "UTF-8"));
	}
}
