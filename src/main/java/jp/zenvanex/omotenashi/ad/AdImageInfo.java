/*
 * Reads only the pixel size of a cached ad image file, scales it by the display density, and keeps
 * the scaled size with a file URI that the ad views use to size and load their ImageViews. The
 * file path comes from Omotenashi.getImageFileFullPath for the ad's URL.
 */
package jp.zenvanex.omotenashi.ad;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.OmoteLog;
import jp.zenvanex.omotenashi.Omotenashi;

/**
 * 広告に使用する画像のデータを保持します。
 *
 */
class AdImageInfo {
    private int mResizedWidth;
    private int mResizedHeight;
    private Uri mLocalImageUri;

    /**
     * コンストラクタ
     *
     * @param info 広告の情報
     * @param density ディスプレイの密度
     */
    public AdImageInfo(AdInfo info, float density) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels. A file that
        // cannot be decoded yields -1 sizes, which isValid rejects.
        options.inJustDecodeBounds = true;
        String fullPath = getFileFullPath(info.getUrl());
        BitmapFactory.decodeFile(fullPath, options);
        if (density == 1f) {
            mResizedWidth = options.outWidth;
            mResizedHeight = options.outHeight;
        } else {
            // The cast truncates, so a 75 x 50 image at density 1.5 becomes 112 x 75.
            mResizedWidth = (int) (options.outWidth * density);
            mResizedHeight = (int) (options.outHeight * density);
        }
        mLocalImageUri = Uri.fromFile(new File(fullPath));
        OmoteLog.v("AdImageInfo [%d] Wx:%5d Hx:%5d  Wp:%5d Hp:%5d",
                info.getId(), options.outWidth, options.outHeight, mResizedWidth, mResizedHeight);
    }

    public int getResizedWidth() {
        return mResizedWidth;
    }

    public int getResizedHeight() {
        return mResizedHeight;
    }

    public Uri getLocalImageUri() {
        return mLocalImageUri;
    }

    public boolean isValid() {
        return (mLocalImageUri != null) && (mResizedWidth > 0) && (mResizedHeight > 0);
    }

    private static String getFileFullPath(String url) {
        String path = Omotenashi.getImageFileFullPath(url);
        OmoteLog.v("Image: %s -> %s", url, path);
        return path;
    }
}
