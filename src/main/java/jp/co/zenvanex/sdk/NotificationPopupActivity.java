package jp.co.zenvanex.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the push popup: shows {@link NotificationDialogFragment} with the intent's extras as its arguments.
 */
public class NotificationPopupActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			NotificationDialogFragment dialog = new NotificationDialogFragment();
			dialog.setArguments(getIntent().getExtras());
			dialog.show(getSupportFragmentManager(), "jp.co.zenvanex.sdk.popup");
		}
	}
}
