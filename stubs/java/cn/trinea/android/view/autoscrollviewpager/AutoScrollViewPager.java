// Stand-in for trinea's AutoScrollViewPager (not served): a ViewPager that moves to the next page every interval, back to the first after the last.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Touching the pager does not pause the scrolling here, whereas the library stops auto scroll on
 * touch by default.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll;

    private final Runnable scrollOnce = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < count ? next : 0, next < count);
            }
            if (autoScroll) {
                postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(scrollOnce);
        autoScroll = true;
        postDelayed(scrollOnce, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollOnce);
    }
}
