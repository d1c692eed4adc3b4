/*
 * Page indices on this pager are virtual positions folded back onto the adapter's real pages.
 * Setting an adapter jumps to real page 0 at an offset far into the range, the one-argument
 * setCurrentItem adds that offset, and getRealCurrentItem maps a virtual position back to a real
 * index by modulo. The other two setters pass positions to the parent unchanged.
 */
package com.zenrera.europaplustv.view.InfiniteViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.zenrera.europaplustv.view.PreviewPager;

public class InfiniteViewPager extends PreviewPager {
    public InfiniteViewPager(Context context) {
        super(context);
    }

    public  InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Divides by an InfinitePagerAdapter's real count, otherwise by the adapter's count; with no
     * adapter it returns 0, and with a count of 0 it returns the input.
     */
    public int getRealCurrentItem(int offsetfakeCurrentItem){
        int fakeCurrentItem;
        if (getAdapter() == null){
            fakeCurrentItem = 0;
        }
        else {
            int count = getAdapter().getCount();
            if (getAdapter() instanceof InfinitePagerAdapter) {
                InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
                count = infAdapter.getRealCount();
            }
            if (count > 0) {
                fakeCurrentItem = offsetfakeCurrentItem % count;
                // Java's % keeps the dividend's sign, so -3 % 5 is -3, and adding the count gives
                // real index 2.
                if (fakeCurrentItem < 0) {
                    fakeCurrentItem = fakeCurrentItem + count;
                }
            } else {
                fakeCurrentItem = offsetfakeCurrentItem;
            }
        }
        return fakeCurrentItem;
    }

    public void autoscrollSetCurrentItem(int item){
        super.setCurrentItem(item, true);
    }

    /**
     * Skips this class's one-argument offset mapping, so item must already be a virtual position.
     */
    public void setRealViewPagerCurrentItem(int item, boolean smoothScroll){
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        if (getAdapter() == null) {
            super.setCurrentItem(item);
            return;
        }
        // With a real count of 4 the offset is 400, so item 0 lands on virtual page 400; a zero
        // adapter count skips the modulo to avoid division by zero.
        super.setCurrentItem(getAdapter().getCount() == 0 ? getOffsetAmount() : getOffsetAmount() + item % getAdapter().getCount() );
    }

    // Starts far into the virtual page range so the pager can scroll in both directions
    private int getOffsetAmount(){
        int k=0;
        if (getAdapter() instanceof InfinitePagerAdapter){
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            k = infAdapter.getRealCount() * 100;
        }
        return k;
    }
}
