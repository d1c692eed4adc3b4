/*
 * Holds a row containing a looping view pager and its circle page indicator, bound by id through
 * ButterKnife in the constructor, so that binding code can set up the pager and its indicator for
 * that row.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.ui.adapters.pageindicator.LoopingCirclePageIndicator;
import com.zenrera.evropa.ui.widgets.InfiniteViewPager;

public class NewsItemCarouselViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.pager)
    public InfiniteViewPager pager;
    @BindView(R.id.page_indicator)
    public LoopingCirclePageIndicator pageIndicator;

    public NewsItemCarouselViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
