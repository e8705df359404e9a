package jp.co.zenvanex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The intent that opens the app's launch activity named in the config.
 */
class LaunchIntentFactory {
	public static Intent createIntent(Context context, Bundle extras) {
		Intent intent = new Intent();
		intent.setClassName(PushManager.getInstance().getLaunchActivityPackage(), PushManager.getInstance().getLaunchActivityName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
