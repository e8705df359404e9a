/*
 * An immutable record of one ad image: its id, URL, a hash of the URL, a type and a priority.
 * buildFromJsonString turns a JSON array of objects with "id", "image_url" and an optional
 * "priority" into these records, and all of them share the given type.
 */
package jp.zenvanex.omotenashi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {
	private final int mId;
	private final String mUrl;
	/** URL 文字列を MD5 ハッシュ値に変換して保持 */
	private final String mHash;
	private final String mType;
	/** 'priority' field on JSON settings file. if the field does not exist, priority is 1. */
	private final int mPriority;

	public AdInfo(int id, String url, String type, int priority) {
		mId = id;
		mUrl = url;
		mHash = Hash.string2MD5(url);
		mType = type;
		mPriority = priority;
	}

	/**
	 * @return JSON 文字列にエラーがあった場合は null を返す.
	 */
	public static AdInfo[] buildFromJsonString(String jsonString, String type) {
		try {
			JSONArray root = new JSONArray(jsonString);
			AdInfo[] info = new AdInfo[root.length()];
			JSONObject jobj = null;
			for (int i=0; i<root.length(); i++) {
				jobj = (JSONObject) root.get(i);
				int id = jobj.getInt("id");
				String url = jobj.getString("image_url");
				// isNull is true both for an absent key and for JSON null, so
				// {"id":3,"image_url":"x"} gets priority 1.
				int priority = jobj.isNull("priority") ? 1 : jobj.getInt("priority");
				info[i] = new AdInfo(id, url, type, priority);
			}
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		return String.format("ID:%d, URL:%s, Hash:%s, Type:%s, Priority:%d",
				mId, mUrl, mHash, mType, mPriority);
	}

	/**
	 * @return URL が広告サーバーの画像 URL の形式かどうかを返す
	 */
	public boolean isUrlOmotenashi() {
		Pattern pattern = Pattern.compile("^http://(.*\\.?)ad-server\\.example/ad/.+/.+/.+\\..+$");
		Matcher matcher = pattern.matcher(mUrl);
		return matcher.find();
	}

	public int getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getHash() {
		return mHash;
	}

	public String getType() {
		return mType;
	}

	public int getPriority() {
		return mPriority;
	}
}
