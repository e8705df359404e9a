package jp.zenvanex.omotenashi;

import android.os.Bundle;

/**
 * アプリの設定: manifest の meta-data と debuggable フラグ。
 */
public final class Config {
    private final boolean mDebugMode;
    private final Bundle mMetaData;

    Config(boolean debugMode, Bundle metaData) {
        mDebugMode = debugMode;
        mMetaData = metaData;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * @return meta-data の値。無い場合は null を返す.
     */
    public String get(String key) {
        return mMetaData == null ? null : mMetaData.getString(key);
    }
}
