package com.zenrera.evropa.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import butterknife.BindView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.ui.adapters.TabFragmentPageAdapter;
import com.zenrera.evropa.ui.callbacks.TabLayoutCallbacks;
import com.zenrera.evropa.ui.widgets.CustomViewPager;

import java.util.List;

/**
 * Base for section fragments that show their pages in a pager: subclasses fill fragments and
 * titles (same order), build pageAdapter and set it on viewPager. The tab strip belongs to the
 * host activity, which must implement TabLayoutCallbacks.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    protected List<Fragment> fragments;
    protected List<String> titles;
    protected TabFragmentPageAdapter pageAdapter;

    @BindView(R.id.view_pager)
    protected CustomViewPager viewPager;

    @Override
    public int getLayoutId() {
        // This layout must contain R.id.view_pager, because the binding requires it.
        return R.layout.fragment_view_pager;
    }

    protected TabLayout getTablayout() {
        // This throws ClassCastException if the host does not implement TabLayoutCallbacks.
        // getActivity() is null once the fragment is detached.
        return ((TabLayoutCallbacks) getActivity()).getTabLayout();
    }
}
