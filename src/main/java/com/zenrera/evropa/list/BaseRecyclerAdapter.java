/*
 * Bridges RecyclerView binding to the subclass hook: each bound position is resolved to its item
 * and passed, with that position, to bindViewHolder, and every row reports view type 0.
 */
package com.zenrera.evropa.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends BaseAdapter<T> {

    public BaseRecyclerAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(holder, getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
