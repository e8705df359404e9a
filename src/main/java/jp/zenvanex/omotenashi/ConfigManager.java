/*
 * Builds a fresh Config from the package's manifest meta-data and debuggable flag on each call;
 * Omotenashi.initialize must have set the context first.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * {@link Omotenashi#initialize} に渡されたアプリの設定を読み出します。
 */
public final class ConfigManager {
    private static Context sContext;

    private ConfigManager() {
    }

    static void setContext(Context context) {
        sContext = context;
    }

    public static Config getDefaultConfig() {
        try {
            final ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            // Only the FLAG_DEBUGGABLE bit of the flags decides debug mode; metaData is null when
            // the manifest declares none, and Config handles that.
            return new Config((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
