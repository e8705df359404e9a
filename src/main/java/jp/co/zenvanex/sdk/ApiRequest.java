package jp.co.zenvanex.sdk;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON POST to the push API, as the request queue runs it: its body holds the given keys and values.
 */
class ApiRequest extends HttpPost {
	ApiRequest(String url, Object... keysAndValues) {
		super(url);
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			SdkLog.logException(e);
		}
		setHeader("Content-Type", "application/json; charset=UTF-8");
		setEntity(new StringEntity(body.toString(), "UTF-8"));
	}
}
