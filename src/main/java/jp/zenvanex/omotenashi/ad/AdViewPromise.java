/*
 * One ad display requested through Omotenashi.show. load queues a fetch on a single shared thread,
 * which downloads the ad list for the show id, stores its images, builds the Ad for the answer's
 * type and hands it to the main thread. remove also goes through the main thread, where mAd and
 * mRemoved are only touched, so a removal that runs before the build keeps the ad from appearing.
 */
package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.OmoteLog;
import jp.zenvanex.omotenashi.Omotenashi;

/**
 * 表示を約束した広告です。広告の一覧と画像をバックグラウンドで取得し、メインスレッドで表示します。
 */
public final class AdViewPromise {
    /** 広告の取得を順に行うスレッド */
    static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final int mHandleId;
    private final int mShowId;
    private final Activity mActivity;
    private final ViewGroup mParent;
    /**
     * Volatile because fetch writes it on the loader thread, while getType may be called from any
     * thread.
     */
    private volatile String mType;
    private Ad mAd; // メインスレッドでのみ触ります
    private boolean mRemoved; // メインスレッドでのみ触ります

    public AdViewPromise(int handleId, int showId, Activity activity, ViewGroup parent) {
        mHandleId = handleId;
        mShowId = showId;
        mActivity = activity;
        mParent = parent;
    }

    public int getHandleId() {
        return mHandleId;
    }

    /**
     * @return 広告の種類。取得前は null。
     */
    public String getType() {
        return mType;
    }

    public int getShowId() {
        return mShowId;
    }

    /**
     * 広告を取得し、空でなく削除されてもいなければメインスレッドで表示します。
     */
    public void load() {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Ad ad = fetch();
                if (ad != null && !ad.isEmpty()) {
                    runOnMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the build when remove has already run on the main thread;
                            // without this check, a removed ad would still appear.
                            if (!mRemoved) {
                                mAd = ad;
                                ad.buildOnMainLooper(mActivity);
                            }
                        }
                    });
                }
            }
        });
    }

    public void remove() {
        runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                mRemoved = true;
                // Null when the fetch has not finished, failed or gave an empty ad; in those cases
                // mRemoved stops any later build.
                if (mAd != null) {
                    mAd.onRemove();
                    mAd = null;
                }
            }
        });
    }

    private Ad fetch() {
        try (InputStream in = new URL(Omotenashi.getServerUrl("/ads/" + mShowId)).openStream()) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            final JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            mType = answer.getString("type");
            final String position = answer.optString("position");
            final AdInfo[] info = AdInfo.buildFromJsonString(answer.getJSONArray("ads").toString(), mType);
            if (info == null || info.length == 0) {
                return null;
            }
            // Images are stored before any Ad is built, one download at a time on this thread.
            for (AdInfo adInfo : info) {
                storeImage(adInfo.getUrl());
            }
            final float density = mActivity.getResources().getDisplayMetrics().density;
            // Banner and popup show only the highest-priority entry, while icon and icon_banner
            // get the whole list; an unknown type is logged and nothing is shown.
            switch (mType) {
                case "banner":
                    return new SimpleBannerAd(mActivity, mParent, getTopPriority(info), position, density);
                case "icon":
                    return new IconAd(mActivity, mParent, info, position, density);
                case "icon_banner":
                    return new IconBannerAd(mActivity, mParent, info, position, density);
                case "popup":
                    return new PopupAd(mActivity, getTopPriority(info), density);
                default:
                    OmoteLog.w("ShowID: %d の広告の種類 %s は表示できません。", mShowId, mType);
                    return null;
            }
        } catch (IOException | JSONException e) {
            OmoteLog.w("ShowID: %d の広告を取得できません: %s", mShowId, e);
            return null;
        }
    }

    private static AdInfo getTopPriority(AdInfo[] info) {
        // Keeps the first of equal priorities, so priorities 2, 5, 5 give the entry at index 1;
        // info is non-empty here because fetch returns early otherwise.
        AdInfo top = info[0];
        for (AdInfo adInfo : info) {
            if (adInfo.getPriority() > top.getPriority()) {
                top = adInfo;
            }
        }
        return top;
    }

    /**
     * 未保存の画像をダウンロードして保存します。失敗したときはファイルを残しません。
     */
    private static void storeImage(String url) {
        final File file = new File(Omotenashi.getImageFileFullPath(url));
        // An image already stored under the MD5 of its URL is not downloaded again.
        if (file.exists()) {
            return;
        }
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            file.delete();
            OmoteLog.w("画像を取得できません: %s", url);
        }
    }

    private static void runOnMainLooper(Runnable task) {
        // Tasks posted to the main looper run in posting order, so a remove posted after a build
        // runs after it.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
