/*
 * Formats a message with String.format and writes it to the Android log under the tag Omotenashi,
 * at verbose, info or warning level.
 */
package jp.zenvanex.omotenashi;

import android.util.Log;

/**
 * Omotenashi SDK のログ出力を行います。
 */
public final class OmoteLog {
    private static final String TAG = "Omotenashi";

    private OmoteLog() {
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }
}
