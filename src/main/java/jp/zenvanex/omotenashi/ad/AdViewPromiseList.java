package jp.zenvanex.omotenashi.ad;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.OmoteLog;

/**
 * 表示状態の広告の一覧へのアクセスを提供します。
 * {@link AdViewPromise} を一覧で保持することで、 Activity の多重生成による広告の複数表示を防ぎます。
 *
 */
public final class AdViewPromiseList {

    /**
     * この Holder のフィールド sInstance を参照することで、遅延ロードを実現する。
     * sInstance は初めて Holder のフィールドが参照されるまで実体化しない。
     */
    private static final class Holder {
        /**
         * Class initialization runs once, on the first getInstance() call, and the JVM makes it
         * thread-safe.
         */
        private static final AdViewPromiseList sInstance = new AdViewPromiseList();
    }

    /** ハンドルIDを発行するためのカウンタ */
    private int mHandleCounter;

    /** 画面表示中の AdViewPromise を保持する */
    private final Map<Integer, AdViewPromise> mPromises;

    private AdViewPromiseList() {
        mHandleCounter = 0;
        mPromises = new ConcurrentHashMap<>();
    }

    /**
     * 唯一のインスタンスを取得します。
     */
    public static AdViewPromiseList getInstance() {
        return Holder.sInstance;
    }

    /**
     * 画像壁紙広告を識別するための一意のIDを発行します。
     *
     * @return 発行されたID
     */
    public int generateHandleId() {
        // Returns the current value and then increments it, so the first ID is 0, then 1, 2 and so
        // on.
        return mHandleCounter++;
    }

    /**
     * 画像壁紙広告の生存情報を一覧に記録します。
     *
     * @param ad 広告
     */
    public void recordAd(AdViewPromise ad) {
        mPromises.put(ad.getHandleId(), ad);
    }

    /**
     * 一覧に記録された {@link AdViewPromise} のうち、 引数の handleId に対応する画像壁紙広告を生存一覧から削除します。
     *
     * @param handleId Omotenashi SDK が管理する画像壁紙広告を識別するID。<br>
     *                 {@link AdViewPromise#getHandleId} を通して取得します。
     */
    public void removeAd(int handleId) {
        // An unknown or already removed handle is only logged, so calling removeAd twice for the
        // same ad does nothing the second time.
        if (!mPromises.containsKey(handleId)) {
            OmoteLog.i("Handle ID: %d の広告は登録されていません。", handleId);
            return;
        }
        final AdViewPromise promise = mPromises.get(handleId);
        OmoteLog.i("Handle ID: %d の広告 [Type:%s ShowID:%d] を削除します。",
                handleId, promise.getType(), promise.getShowId());
        // The entry leaves the map before promise.remove() runs.
        mPromises.remove(handleId);
        promise.remove();
    }

    /**
     * 画面表示する広告一覧に記録された {@link AdViewPromise} のうち、 現在表示している広告をすべて削除します。
     */
    public void removeAdAll() {
        // This is a live view of the ConcurrentHashMap. Its iterator tolerates removeAd deleting
        // entries during the loop and does not throw ConcurrentModificationException.
        Set<Integer> handles = mPromises.keySet();
        for (Integer handle : handles) { // NOPMD
            removeAd(handle);
        }
    }
}
