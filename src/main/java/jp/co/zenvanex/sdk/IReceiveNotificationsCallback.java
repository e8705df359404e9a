/*
 * Implemented by the app to get pushed message data as a string.
 */
package jp.co.zenvanex.sdk;

public interface IReceiveNotificationsCallback {
	void onReceiveNotifications(String data);
}
