/*
 * Builds a vertical column of tappable ad icons, one ImageView for each AdInfo whose image file
 * gives a valid size, and each icon opens its ad through OnAdClickListener. The constructor
 * creates the views but attaches nothing. buildOnMainLooper then puts the column into either the
 * caller's parent or a full-screen RelativeLayout added to the Activity, and onRemove detaches and
 * empties them. isEmpty reports whether any icon survived, because invalid images are skipped
 * without notice.
 */
package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.zenvanex.omotenashi.AdInfo;

/**
 * アイコン画像を縦に並べて表示する広告です。
 *
 */
class IconAd implements Ad {
    @NonNull
    private final ViewGroup mRoot;
    private boolean mIsExternalRoot;
    @NonNull
    private final Context mContext;
    @NonNull
    private final LinearLayout mImageContainerLayout;
    @NonNull
    private final ArrayList<ImageView> mIconViews;

    public IconAd(@NonNull Context context, @Nullable ViewGroup parent, @NonNull AdInfo[] info,
            @NonNull String position, float density) {
        // With a caller-supplied parent, the position string and its gravity are not used, and
        // onRemove leaves that parent attached where it is.
        if (parent != null) {
            mRoot = parent;
            mIsExternalRoot = true;
        } else {
            final RelativeLayout root = new RelativeLayout(context);
            root.setGravity(AdParameter.getIconGravityFromPosition(position));
            mRoot = root;
            mIsExternalRoot = false;
        }

        mContext = context;
        mImageContainerLayout = new LinearLayout(mContext);
        mIconViews = new ArrayList<>();

        build(info, density);
    }

    private void build(@NonNull AdInfo[] info, float density) {
        mImageContainerLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mImageContainerLayout.setOrientation(LinearLayout.VERTICAL);

        for (final AdInfo adInfo : info) {
            final AdImageInfo imageInfo = new AdImageInfo(adInfo, density);
            // Icons whose image failed to size are dropped, so mIconViews can hold fewer entries
            // than info, or none.
            if (imageInfo.isValid()) {
                final ImageView imageView = new ImageView(mContext);
                // Equal max and min sizes pin the view to the density-scaled image size.
                imageView.setMaxWidth(imageInfo.getResizedWidth());
                imageView.setMaxHeight(imageInfo.getResizedHeight());
                imageView.setMinimumWidth(imageInfo.getResizedWidth());
                imageView.setMinimumHeight(imageInfo.getResizedHeight());
                imageView.setImageURI(imageInfo.getLocalImageUri());
                imageView.setOnClickListener(new OnAdClickListener(mContext, adInfo));
                mIconViews.add(imageView);
                mImageContainerLayout.addView(imageView);
            }
        }
    }

    @Override
    public void buildOnMainLooper(@NonNull Activity activity) {
        mRoot.addView(mImageContainerLayout);
        if (!mIsExternalRoot) {
            activity.addContentView(mRoot, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Every icon except the last, compared by identity, gets a 5 pixel bottom gap that is not
        // scaled by density; with three icons, the first two get it.
        for (ImageView imageView : mIconViews) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            if (marginLayoutParams != null &&
                    imageView != mIconViews.get(mIconViews.size() - 1)) {
                marginLayoutParams.bottomMargin = 5;
            }
        }
    }

    @Override
    public void onRemove() {
        if (!mIsExternalRoot) {
            final ViewParent parent = mRoot.getParent();// 親View
            // A root created here only has a parent after buildOnMainLooper has added it to the
            // Activity, and until the app replaces the Activity's content view.
            if (parent != null) {
                assert parent instanceof ViewGroup;
                ((ViewGroup) parent).removeView(mRoot);// 親Viewから削除
            }
        }

        // Clearing each drawable before the views are dropped removes the ImageViews' references
        // to their images.
        for (int i = 0; i < mImageContainerLayout.getChildCount(); i++) {
            final View v = mImageContainerLayout.getChildAt(i);
            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(null);
            }
        }
        mImageContainerLayout.removeAllViews();
        // For a caller-supplied parent, this removes every child of that parent, not only the icon
        // column.
        mRoot.removeAllViews();
    }

    /**
     * True when no AdInfo had a usable image, so the column has no icons.
     */
    public boolean isEmpty() {
        return mIconViews.isEmpty();
    }
}
