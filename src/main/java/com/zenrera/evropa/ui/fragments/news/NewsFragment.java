/*
 * Hosts the news section as a view pager with a single NewsPageFragment page under an empty title.
 * Each onStart sets the screen title and rebuilds the page list, titles and adapter, then replaces
 * the pager's adapter.
 */
package com.zenrera.evropa.ui.fragments.news;

import android.view.View;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.ui.adapters.TabFragmentPageAdapter;
import com.zenrera.evropa.ui.fragments.BaseViewPagerFragment;

import java.util.ArrayList;

public class NewsFragment extends BaseViewPagerFragment {

    public static NewsFragment getInstance() {
        return new NewsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.news_title);
        initViewPager();
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(NewsPageFragment.getInstance());

        titles = new ArrayList<>();
        // The one empty title pairs with the one page, and the tab layout is hidden.
        titles.add("");
        pageAdapter = new TabFragmentPageAdapter(getChildFragmentManager(), titles, fragments);
        getTablayout().setVisibility(View.GONE);
        viewPager.setAdapter(pageAdapter);
    }
}
