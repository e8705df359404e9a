package jp.zenvanex.omotenashi;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.io.File;

import jp.zenvanex.omotenashi.ad.AdViewPromise;
import jp.zenvanex.omotenashi.ad.AdViewPromiseList;

/**
 * Omotenashi SDK の入口です。
 */
public final class Omotenashi {
    private static Context sContext;

    private Omotenashi() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        ConfigManager.setContext(sContext);
    }

    /**
     * showId の広告を取得して表示します。
     *
     * @param parent 広告を置く View。null なら広告の位置に従って Activity に置きます。
     * @return ハンドルID。{@link AdViewPromiseList#removeAd} に渡すと広告を削除します。
     */
    public static int show(Activity activity, int showId, ViewGroup parent) {
        final AdViewPromise promise = new AdViewPromise(
                AdViewPromiseList.getInstance().generateHandleId(), showId, activity, parent);
        AdViewPromiseList.getInstance().recordAd(promise);
        promise.load();
        return promise.getHandleId();
    }

    /**
     * @return 画像 URL の保存先。アプリ専用の領域にある、URL の MD5 を名前とするファイル。
     */
    public static String getImageFileFullPath(String url) {
        return new File(sContext.getFilesDir(), Hash.string2MD5(url)).getPath();
    }

    /**
     * @return 広告サーバーの path の URL。SDK のバージョンとエディションを付けます。
     */
    public static String getServerUrl(String path) {
        return OmoteServerUrl.getUrl() + path + "?sdk_version=" + SdkVersion.getSdkVersion()
                + "&sdk_edition=" + SdkVersion.getSdkEdition();
    }
}
