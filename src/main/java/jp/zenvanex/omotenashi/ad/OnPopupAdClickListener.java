/*
 * Adds closing the popup dialog that holds the ad to the parent's click handling.
 */
package jp.zenvanex.omotenashi.ad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import jp.zenvanex.omotenashi.AdInfo;

/**
 * ポップアップ広告のタップでクリック URL を開き、ポップアップを閉じます。
 */
class OnPopupAdClickListener extends OnAdClickListener {
    private final Dialog mDialog;

    OnPopupAdClickListener(Context context, Dialog dialog, AdInfo info) {
        super(context, info);
        mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The click URL is opened first, then the dialog is closed.
        mDialog.dismiss();
    }
}
