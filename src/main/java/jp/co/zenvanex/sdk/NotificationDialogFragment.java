/*
 * Shows a full-screen popup with no title bar for a received notification, filling its title,
 * message and icon from the fragment's argument bundle. The positive button starts an intent built
 * from the nested "dialog_launch_extra_bundle" and then finishes the hosting activity. The
 * negative button and Back only finish the activity. Every view is found by resource name through
 * PushManager.getResourceId, so PushManager must already hold a context.
 */
package jp.co.zenvanex.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationDialogFragment extends DialogFragment {
	private final ImageLoader imageLoader = new ImageLoader();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity());

		// Window features must be requested before setContentView, which comes a few lines below;
		// Android throws if the order is reversed.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int layoutId = PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup", "layout");
		dialog.setContentView(layoutId);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ));

		this.setMessage(dialog);
		this.setTitle(dialog);
		this.loadIcon(dialog);
		
		int buttonId = PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup_button_positive", "id");
		dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchIntent  = LaunchIntentFactory.createIntent(getActivity().getApplicationContext(), getArguments().getBundle("dialog_launch_extra_bundle"));
				startActivity(launchIntent);
				getActivity().finish();
			}
		});
		
		int negativeButtonId = PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup_button_negative", "id");
		dialog.findViewById(negativeButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Taps outside the popup are ignored, and the key listener below consumes keys, so the
		// popup closes only through its buttons or Back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().finish();
				}
				// Returning true for every key swallows them all, including the dialog's own
				// dismiss on Back, which is handled above by finishing the activity.
				return true;
			}
		});
		
		return dialog;
	}

	private void loadIcon(Dialog dialog) {
		// A missing "dialog_default_icon_id" reads as 0, the default of Bundle.getInt.
		int defaultIconId = getArguments().getInt("dialog_default_icon_id");
		String iconUrl = getArguments().getString("dialog_icon_url");
		int iconId = PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup_icon", "id");
		ImageView imgView = (ImageView)dialog.findViewById(iconId);
		// The target view is set on the shared loader before load is called; load gets the URL and
		// the default icon id from the arguments.
		imageLoader.imageView = imgView;
		ImageCache imageCache = new ImageCache(getActivity());
		imageLoader.load(imageCache, iconUrl, defaultIconId);
	}

	private void setTitle(Dialog dialog) {
		int nameId = PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup_name", "id");
		TextView name = (TextView)dialog.findViewById(nameId);
		name.setText(getArguments().getString("dialog_title"));
	}

	private void setMessage(Dialog dialog) {
		int textId = PushManager.getResourceId("jp_co_zenvanex_sdk_notification_popup_text", "id");
		TextView txt = (TextView)dialog.findViewById(textId);
		txt.setText(getArguments().getString("dialog_message"));
	}
}
