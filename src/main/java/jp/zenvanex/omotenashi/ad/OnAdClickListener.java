/*
 * Opens the ad's click URL on the ad server in a browser when the view is tapped.
 */
package jp.zenvanex.omotenashi.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.Omotenashi;

/**
 * タップされた広告のクリック URL をブラウザで開きます。
 */
class OnAdClickListener implements View.OnClickListener {
    private final Context mContext;
    private final AdInfo mInfo;

    OnAdClickListener(Context context, AdInfo info) {
        mContext = context;
        mInfo = info;
    }

    @Override
    public void onClick(View v) {
        final Uri uri = Uri.parse(Omotenashi.getServerUrl("/click/" + mInfo.getId()));
        // NEW_TASK lets the start work from a non-Activity context; the URL carries the SDK
        // version and edition added by getServerUrl.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
