/*
 * Holds a comment row's image, author name, date and text views, looked up by id through
 * ButterKnife in the constructor. The text id comes from the support library's resources.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.name)
    public TextView name;
    @BindView(R.id.date)
    public TextView date;
    @BindView(android.support.v4.R.id.text)
    public TextView text;

    public CommentViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
