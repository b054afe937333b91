package util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animation of the help pager: the page sliding out fades as it moves, and pages
 * wholly off screen are hidden.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
