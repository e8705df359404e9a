package jp.co.zenvanex.sdk;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the entries of a config XML resource: each element under the root is a key, its text the value.
 */
class ConfigReader {
	public static Map<String, String> read(Context context, int xmlResId) {
		Map<String, String> config = new HashMap<String, String>();
		try {
			XmlResourceParser parser = context.getResources().getXml(xmlResId);
			String key = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					key = parser.getName();
				} else if (event == XmlPullParser.TEXT && key != null) {
					config.put(key, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					key = null;
				}
			}
			parser.close();
		} catch (Exception e) {
			// an absent or unreadable resource: the entries read so far, and the caller logs what is missing
		}
		return config;
	}
}
