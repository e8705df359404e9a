/*
 * Shows one ad image as a tappable banner. The constructor sizes the image and builds the
 * ImageView only when the size is valid, leaving mAdBanner null otherwise. buildOnMainLooper adds
 * the banner to the caller's parent or to a full-screen RelativeLayout on the Activity, positioned
 * by gravity from the position string. onRemove detaches and clears the views and nulls the
 * fields.
 */
package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.zenvanex.omotenashi.AdInfo;

/**
 * 画像を1枚表示するだけのバナー広告です。
 *
 */
class SimpleBannerAd implements Ad {
    private ViewGroup mRoot; // Removeでnullにします
    private boolean mIsExternalRoot;
    @NonNull
    private final Context mContext;
    private AdImageInfo mImageInfo; // Removeでnullにします
    private ImageView mAdBanner; // Removeでnullにします。

    public SimpleBannerAd(@NonNull Context context, @Nullable ViewGroup parent, @NonNull AdInfo info,
            @NonNull String position, float density) {
        // The position string sets gravity only on a root built here; a supplied parent keeps its
        // own layout.
        if (parent != null) {
            mRoot = parent;
            mIsExternalRoot = true;
        } else {
            final RelativeLayout root = new RelativeLayout(context);
            root.setGravity(AdParameter.getBannerGravityFromPosition(position));
            mRoot = root;
            mIsExternalRoot = false;
        }

        mContext = context;
        mImageInfo = new AdImageInfo(info, density);

        if (!mImageInfo.isValid()) {
            mAdBanner = null;
        } else {
            mAdBanner = build(info);
        }
    }

    @NonNull
    private ImageView build(@NonNull AdInfo info) {
        final ImageView adBanner = new ImageView(mContext);
        // Setting max and min to the same scaled size fixes the banner at that size; for example,
        // a 320 x 50 file at density 2 becomes 640 x 100.
        adBanner.setMaxWidth(mImageInfo.getResizedWidth());
        adBanner.setMaxHeight(mImageInfo.getResizedHeight());
        adBanner.setMinimumWidth(mImageInfo.getResizedWidth());
        adBanner.setMinimumHeight(mImageInfo.getResizedHeight());
        adBanner.setImageURI(mImageInfo.getLocalImageUri());
        adBanner.setOnClickListener(new OnAdClickListener(mContext, info));
        return adBanner;
    }

    @Override
    public void onRemove() {
        if (!mIsExternalRoot) {
            // A root created here only has a parent after buildOnMainLooper has added it to the
            // Activity, and until the app replaces the Activity's content view.
            final ViewGroup parent = (ViewGroup) mRoot.getParent();// 親View
            if (parent != null) {
                parent.removeView(mRoot);// 親Viewから削除
            }
        }

        // For a supplied parent, this removes all of its children, not only the banner.
        mRoot.removeAllViews();
        if (mAdBanner != null) {
            // Removes the image from the view and drops the click listener, which holds the
            // context and ad info.
            mAdBanner.setImageDrawable(null);
            mAdBanner.setOnClickListener(null);
        }
        mRoot = null;
        mImageInfo = null;
        mAdBanner = null;
    }

    @Override
    public void buildOnMainLooper(@NonNull Activity activity) {
        mRoot.addView(mAdBanner);
        if (!mIsExternalRoot) {
            activity.addContentView(mRoot, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isEmpty() {
        return !mImageInfo.isValid();
    }
}
