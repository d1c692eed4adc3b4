/*
 * Row holder for an artist tile whose picture and name views are filled by ButterKnife.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;

/**
 * Artist tile with picture and name, bound by ButterKnife.
 */
public class ArtistViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.name)
    public TextView name;

    public ArtistViewHolder(View itemView) {
        super(itemView);
        // Must run in the constructor so both fields are set before any bind call reads them.
        ButterKnife.bind(this, itemView);
    }
}
