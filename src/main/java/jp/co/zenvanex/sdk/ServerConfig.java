package jp.co.zenvanex.sdk;

/**
 * The push API hosts and the ids that go with each request.
 */
public class ServerConfig {
	private static String pushHost;
	private static String eventHost;
	private static String applicationId;
	private static String packageId;

	/** The third host, for logs, is not used by this SDK. */
	public static void setHosts(String pushHost, String eventHost, String logHost) {
		ServerConfig.pushHost = pushHost;
		ServerConfig.eventHost = eventHost;
	}

	static void setApplicationId(String applicationId) {
		ServerConfig.applicationId = applicationId;
	}

	static void setPackageId(String packageId) {
		ServerConfig.packageId = packageId;
	}

	static String getPushHost() {
		return pushHost;
	}

	static String getEventHost() {
		return eventHost;
	}

	static String getApplicationId() {
		return applicationId;
	}

	static String getPackageId() {
		return packageId;
	}
}
