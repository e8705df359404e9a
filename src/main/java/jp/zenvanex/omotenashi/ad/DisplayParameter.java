/*
 * Reads the current display width and height in pixels from the context's display metrics.
 */
package jp.zenvanex.omotenashi.ad;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

final class DisplayParameter {
    private DisplayParameter() {
    }

    /**
     * @return ディスプレイのピクセル単位の大きさ
     */
    static Point getDisplaySize(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
