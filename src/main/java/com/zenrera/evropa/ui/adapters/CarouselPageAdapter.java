package com.zenrera.evropa.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.listener.LoopingPagerAdapter;
import com.zenrera.evropa.ui.fragments.carousel.CarouselFragment;

import java.util.List;

/**
 * Banner carousel that loops: it repeats the banners LOOPS times, so page p shows banner
 * p % banners.size(); e.g. 4 banners give 4000 pages and page 2001 shows banner 1. The owner
 * starts in the middle (size * 500) so both directions have room.
 */
public class CarouselPageAdapter extends FragmentStatePagerAdapter implements LoopingPagerAdapter {

    private static final int LOOPS = 1000;

    private List<Banner> banners;

    public CarouselPageAdapter(FragmentManager fragmentManager, List<Banner> banners) {
        super(fragmentManager);
        this.banners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        // With an empty list getCount() is 0, so the pager asks for no position and the modulo by
        // zero is never reached.
        return CarouselFragment.getInstance(banners.get(position % getRealCount()).getBannerId());
    }

    @Override
    public int getCount() {
        return getRealCount() * LOOPS;
    }

    @Override
    public int getRealCount() {
        // This is the real banner count, which the page indicator uses to map a pager position to
        // its dot.
        return banners.size();
    }
}
