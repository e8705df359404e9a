package jp.zenvanex.omotenashi.ad;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * 画面に表示する広告です。
 */
interface Ad {
    /**
     * 組み立てた View を Activity に置きます。メインスレッドで呼びます。
     */
    void buildOnMainLooper(@NonNull Activity activity);

    /**
     * 画面から取り除きます。メインスレッドで呼びます。
     */
    void onRemove();

    /**
     * 有効な画像が1枚も無いとき true。
     */
    boolean isEmpty();
}
