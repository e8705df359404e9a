/*
 * Builds a horizontal strip of tappable ad icons inside HorizontalScrollViewForIconArray, which
 * scrolls on its own. The constructor lays out the icons, and when one round of them is wider than
 * the display, it repeats the rounds so the scroll view can loop over loopWidth. buildOnMainLooper
 * attaches the strip to the caller's parent or to a full-screen RelativeLayout on the Activity,
 * sets the gaps and starts scrolling. onRemove stops scrolling, detaches everything and nulls the
 * view fields.
 */
package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.OmoteLog;

/**
 * 複数の画像を横に並べて表示し、画像が画面に入りきらない場合はオートスクロールします。
 *
 */
class IconBannerAd implements Ad {
    private ViewGroup mRoot; // onRemove()でnullにします
    private boolean mIsExternalRoot;

    @NonNull
    private final Context mContext;
    private HorizontalScrollViewForIconArray mScrollView; // onRemove()でnullにします
    private LinearLayout mImageContainerLayout; // onRemove()でnullにします
    private ArrayList<ImageView> mIconViews; // onRemove()でnullにします
    /**
     * Gap between icons in pixels: 5 scaled by density, for example 10 at density 2. It is counted
     * in the strip width during build and applied as right margins in buildOnMainLooper.
     */
    private final int mIconMargin;

    public IconBannerAd(@NonNull Context context, @Nullable ViewGroup parent, @NonNull AdInfo[] info,
            @NonNull String position, float density) {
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
        mScrollView = new HorizontalScrollViewForIconArray(context);
        mImageContainerLayout = new LinearLayout(context);
        mIconViews = new ArrayList<>();
        mIconMargin = (int) (5.0 * density);

        build(info, density);
    }

    private void build(@NonNull AdInfo[] info, float density) {
        mImageContainerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mImageContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Display width in pixels, which the strip must keep filled while it scrolls.
        final int bannerWidth = DisplayParameter.getDisplaySize(mContext).x;

        int bannerHeight = 0;
        int menuIconsWidth = 0;
        int loopWidth = 0;
        boolean isFirstLoop = true;
        // アイコンの一周分が画面幅に収まらない場合は、ループスクロールのために同じ広告を繰り返して配置する。
        do {
            for (AdInfo adInfo : info) {
                final AdImageInfo imageInfo = new AdImageInfo(adInfo, density);
                if (imageInfo.isValid()) {
                    final ImageView imageView = new ImageView(mContext);
                    imageView.setMaxWidth(imageInfo.getResizedWidth());
                    imageView.setMaxHeight(imageInfo.getResizedHeight());
                    imageView.setMinimumWidth(imageInfo.getResizedWidth());
                    imageView.setMinimumHeight(imageInfo.getResizedHeight());
                    imageView.setImageURI(imageInfo.getLocalImageUri());
                    imageView.setOnClickListener(new OnAdClickListener(mContext, adInfo));
                    mIconViews.add(imageView);
                    mImageContainerLayout.addView(imageView);

                    // Each icon adds its width plus one margin, so the counted width also includes
                    // a margin after the last icon.
                    menuIconsWidth += imageInfo.getResizedWidth() + mIconMargin;
                    if (isFirstLoop && bannerHeight < imageInfo.getResizedHeight()) {
                        // 最初の一周の中で最も高いアイコンの高さを記録する。
                        bannerHeight = imageInfo.getResizedHeight();
                    }
                }
            }
            // After the first round, loopWidth holds the width of one full cycle. If that fits on
            // screen, the strip shows a single round with no repeats. This also ends the loop when
            // no image was valid, because the width stays 0.
            if (isFirstLoop) {
                loopWidth = menuIconsWidth;
                isFirstLoop = false;
                if (loopWidth <= bannerWidth) {
                    break;
                }
            }
        } while (menuIconsWidth < loopWidth * 2 + bannerWidth);

        // With no valid icon, the scroll view stays empty and no scrolling is configured.
        if (menuIconsWidth <= 0.0f) {
            return;
        }
        // オートスクロール処理追加
        mScrollView.addView(mImageContainerLayout);
        mScrollView.setHorizontalScrollBarEnabled(false); // スクロールバー非表示
        mScrollView.setLoopWidth(loopWidth); // ループする幅を設定
        // スクロールバーをフェードアウトさせない
        mScrollView.setScrollbarFadingEnabled(false);

        mScrollView.setAutoMoveSpeed((int) (10.0 * density));
        OmoteLog.v("BannerArray LinearLayout.width: %d", menuIconsWidth);
        // bannerHeight is used only by this log line.
        OmoteLog.v("BannerArray bannerHeight: %d", bannerHeight);
    }

    @Override
    public void onRemove() {
        if (!mIsExternalRoot) {
            final ViewParent parent = mRoot.getParent();// 親View
            if (parent != null) {
                assert parent instanceof ViewGroup;
                ((ViewGroup) parent).removeView(mRoot);// 親Viewから削除
            }
        }

        for (int i = 0; i < mImageContainerLayout.getChildCount(); i++) {
            final View v = mImageContainerLayout.getChildAt(i);
            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(null);
            }
        }
        mImageContainerLayout.removeAllViews();
        mScrollView.stopAutoScroll();
        mScrollView.removeAllViews();
        mRoot.removeAllViews();
        mRoot = null;
        mScrollView = null;
        mImageContainerLayout = null;
        mIconViews = null;
    }

    @Override
    public void buildOnMainLooper(@NonNull Activity activity) {
        mRoot.addView(mScrollView);
        if (!mIsExternalRoot) {
            activity.addContentView(mRoot, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each icon but the last gets mIconMargin on its right, so the icons are spaced without a
        // trailing gap. The params exist because addView gave the icons LinearLayout params in
        // build.
        for (ImageView imageView : mIconViews) { // NOPMD
            ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            if (marginLayoutParams != null &&
                    imageView != mIconViews.get(mIconViews.size() - 1)) {
                marginLayoutParams.rightMargin = mIconMargin;
            }
        }
        // Scrolling starts only after the strip and its margins are in place.
        mScrollView.startAutoScroll();
    }

    public boolean isEmpty() {
        return mIconViews.isEmpty();
    }
}
