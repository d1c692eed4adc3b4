/*
 * Holds a row's image, title and date views, looked up by id through ButterKnife when the holder
 * is built, so that binding code can fill them directly.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;

public class AdditionalItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image)
    public ImageView image;
    @BindView(android.support.v4.R.id.title)
    public TextView title;
    @BindView(R.id.date)
    public TextView date;

    public AdditionalItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
