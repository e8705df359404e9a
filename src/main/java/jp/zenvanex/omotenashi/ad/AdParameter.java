package jp.zenvanex.omotenashi.ad;

import android.view.Gravity;

/**
 * 広告サーバーの位置指定を Gravity に変換します。
 */
final class AdParameter {
    private AdParameter() {
    }

    /**
     * @param position "top" または "bottom"
     */
    static int getBannerGravityFromPosition(String position) {
        return ("top".equals(position) ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
    }

    /**
     * @param position "top_left", "top_right", "bottom_left" または "bottom_right"
     */
    static int getIconGravityFromPosition(String position) {
        return (position.startsWith("top") ? Gravity.TOP : Gravity.BOTTOM)
                | (position.endsWith("left") ? Gravity.LEFT : Gravity.RIGHT);
    }
}
