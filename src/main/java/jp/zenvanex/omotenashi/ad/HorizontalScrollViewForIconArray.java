/*
 * Scrolls itself right by mAutoMoveSpeed pixels every 50 ms through a Runnable that reposts
 * itself, wrapping by the loop width. Both setters are read again on every tick.
 */
package jp.zenvanex.omotenashi.ad;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 繰り返し並べたアイコンを自動でスクロールします。一周分の幅を過ぎると同じ幅だけ戻るので、継ぎ目無くループします。
 */
class HorizontalScrollViewForIconArray extends HorizontalScrollView {
    private static final long TICK_MILLIS = 50;
    private int mLoopWidth;
    private int mAutoMoveSpeed;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX() + mAutoMoveSpeed;
            // Wraps by one loop width: with width 300, position 290 and speed 20, x is 310 and
            // becomes 10, which shows the same icons.
            if (x >= mLoopWidth) {
                x -= mLoopWidth;
            }
            scrollTo(x, 0);
            postDelayed(this, TICK_MILLIS);
        }
    };

    HorizontalScrollViewForIconArray(Context context) {
        super(context);
    }

    void setLoopWidth(int loopWidth) {
        mLoopWidth = loopWidth;
    }

    void setAutoMoveSpeed(int speed) {
        mAutoMoveSpeed = speed;
    }

    void startAutoScroll() {
        removeCallbacks(mTick);
        postDelayed(mTick, TICK_MILLIS);
    }

    void stopAutoScroll() {
        removeCallbacks(mTick);
    }
}
