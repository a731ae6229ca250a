package app.ui;

import androidx.viewpager.widget.ViewPager;

import pager.WindowFader;

/**
 * Fades the history page's menu icons in as the pager scrolls to page 1 and out as it leaves it.
 */
public class PageFadeListener implements ViewPager.OnPageChangeListener {
    /**
     * The icons' alpha on the history page.
     */
    public static final int SHOWN = 225;
    public final WindowFader fader;

    public PageFadeListener(WindowFader fader) {
        this.fader = fader;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 0 covers both directions between pages 0 and 1. Alpha rises with the offset:
        // 0.4 gives round(225 × 0.4) = 90.
        if (position == 0) {
            fader.onIconAlphaChanged(Math.round(SHOWN * positionOffset));
        } else if (position == 1) {
            // Moving from page 1 towards page 2, alpha falls: offset 0.4 gives 135. Other pages
            // leave it unchanged.
            fader.onIconAlphaChanged(Math.round(SHOWN * (1 - positionOffset)));
        }
    }

    @Override
    public void onPageSelected(int position) {
        fader.onPageSelected(position);
        // Once a page is chosen, alpha settles at exactly 225 or 0.
        fader.onIconAlphaChanged(position == 1 ? SHOWN : 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
