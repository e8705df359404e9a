/*
 * Chooses the ad server API base URL. In debug mode, a DEV_OMOTENASHI_SDK_SERVER_URL config value
 * wins and the staging URL is used otherwise; outside debug mode, the production URL is always
 * used.
 */
package jp.zenvanex.omotenashi;

final class OmoteServerUrl {
	private OmoteServerUrl() {
	}
	private static final String SERVER_URL_DEBUG = "http://stg.ad-server.example/api/v1";
	private static final String SERVER_URL_PROD = "http://ad-server.example/api/v1";
	public static String getUrl() {
		final Config config = ConfigManager.getDefaultConfig();
		final boolean isDebugMode = config.isDebugMode();
		String url = null;

		if (isDebugMode) {
			url = config.get("DEV_OMOTENASHI_SDK_SERVER_URL");
			if (url != null) {
				return url;
			}
		}

		url = isDebugMode ? SERVER_URL_DEBUG : SERVER_URL_PROD;
		return url;
	}
}
