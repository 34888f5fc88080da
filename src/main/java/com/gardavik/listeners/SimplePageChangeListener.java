package com.gardavik.listeners;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager listener that only needs the page selected.
 */
public abstract class SimplePageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
