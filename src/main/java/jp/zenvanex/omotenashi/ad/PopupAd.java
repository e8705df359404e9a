/*
 * Shows one ad image as a dialog: tapping anywhere on it opens the ad, and tapping its top-right
 * corner closes it. The constructor measures the image and builds the image layout and close panel
 * only when the size is valid. buildOnMainLooper uses the close panel's presence to decide whether
 * to create and show the dialog. onRemove dismisses the dialog, clears its background and
 * listeners, and nulls every field.
 */
package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.OmoteLog;

/**
 * 画面をタップして消せるポップアップ表示を行います。
 *
 */
class PopupAd implements Ad {
    /**
     * Unscaled side of the square close area; it is multiplied by density, giving for example 240
     * pixels at density 2.
     */
    private static final float CLOSE_BUTTON_ORIGINAL_SIZE_BASE = 120f;

    @NonNull
    private Context mContext;
    private FrameLayout mLayoutRoot; // Nullにします。
    private View mClosePanel; // Nullにします。
    private Dialog mDialog; // Nullにします。
    private AdImageInfo mImageInfo; // Nullにします。
    private AdInfo mInfo; // Nullにします。

    public PopupAd(@NonNull Context context, @NonNull AdInfo info, float density) {
        mContext = context;
        mLayoutRoot = new FrameLayout(mContext);
        mInfo = info;
        mImageInfo = new AdImageInfo(info, density);
        if (mImageInfo.isValid()) {
            build(density);
        }
    }

    private void build(float density) {
        // The image is the layout's background rather than a child view, so the close panel can
        // sit over its corner. The API level check uses setBackground from Jelly Bean on and
        // setBackgroundDrawable below it.
        final Drawable imageDrawable = Drawable.createFromPath(mImageInfo.getLocalImageUri().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLayoutRoot.setBackground(imageDrawable);
        } else {
            mLayoutRoot.setBackgroundDrawable(imageDrawable);
        }
        mLayoutRoot.setLayoutParams(
                new FrameLayout.LayoutParams(
                        mImageInfo.getResizedWidth(), mImageInfo.getResizedHeight()));
        mLayoutRoot.setMinimumWidth(mImageInfo.getResizedWidth());
        mLayoutRoot.setMinimumHeight(mImageInfo.getResizedHeight());

        mClosePanel = new View(mContext);
        final int closePanelSize = (int) (CLOSE_BUTTON_ORIGINAL_SIZE_BASE * density);
        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(closePanelSize, closePanelSize);
        // The close panel has no drawable; it is an invisible tap target over the top-right of the
        // image.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        mClosePanel.setLayoutParams(params);
        mLayoutRoot.addView(mClosePanel);
    }

    @Override
    public void buildOnMainLooper(@NonNull Activity activity) {
        // mClosePanel is set only by build, so an invalid image shows nothing here.
        if (mClosePanel != null) {
            // ダイアログの用意。
            mDialog = new Dialog(activity);
            // A Dialog needs window features requested before setContentView, so this call comes
            // first.
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // ダイアログのContentViewを決定
            mDialog.setContentView(mLayoutRoot);

            // A tap anywhere on the image goes to OnPopupAdClickListener, which also receives the
            // dialog. Taps on the close panel are taken by that child view and only dismiss the
            // dialog.
            mLayoutRoot.setOnClickListener(new OnPopupAdClickListener(mContext, mDialog, mInfo));
            // 閉じるボタン
            mClosePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    @Override
    public void onRemove() {
        if (mDialog == null) {
            OmoteLog.w("ダイアログが null なので削除できません");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mLayoutRoot.setBackground(null);
            } else {
                mLayoutRoot.setBackgroundDrawable(null);
            }
            mDialog.dismiss();
            mLayoutRoot.removeAllViews();
            mLayoutRoot.setOnClickListener(null);
            mClosePanel.setOnClickListener(null);
        }
        mLayoutRoot = null;
        mDialog = null;
        mClosePanel = null;
        mImageInfo = null;
        mInfo = null;
    }

    public boolean isEmpty() {
        return !mImageInfo.isValid();
    }
}
