package com.zenrera.europaplustv.view.InfiniteViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter of real pages into an endless run of virtual pages for InfiniteViewPager:
 * virtual position p shows real page p % getRealCount(), so with 3 real pages positions 300, 301,
 * 302 and 303 show pages 0, 1, 2 and 0 again. The wrapped adapter only ever sees real positions.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Virtual page count: none without real pages, otherwise as many as the pager can address.
     */
    @Override
    public int getCount() {
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
