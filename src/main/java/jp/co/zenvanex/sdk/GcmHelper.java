/*
 * Checks that GCM can work on this device and app, then sends the registration request. The answer
 * comes back as a REGISTRATION broadcast, and the id it carries is read back from PushPreferences.
 */
package jp.co.zenvanex.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Talks to the device's GCM service: checks, registration, and the registration id it gave.
 */
class GcmHelper {
	static final String GSF_PACKAGE = "com.google.android.gsf";

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		// The app must define its own permission named after its package, so for package a.b the
		// name is a.b.permission.C2D_MESSAGE.
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
		// At least one receiver in the app must handle the RECEIVE action, or no message could be
		// delivered.
		if (pm.queryBroadcastReceivers(receive, 0).isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive com.google.android.c2dm.intent.RECEIVE");
		}
	}

	public static String getRegistrationId(Context context) {
		return new PushPreferences(context).getRegistrationId();
	}

	public static void register(Context context, String[] senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF_PACKAGE);
		// The PendingIntent identifies the calling app to the registration service; the sender ids
		// are joined with commas, so {"1","2"} becomes "1,2".
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
