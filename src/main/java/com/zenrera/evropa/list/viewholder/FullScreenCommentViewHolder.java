/*
 * Holds the views of a comment row, all bound by id through ButterKnife in the constructor: the
 * card, the inner layout, the image, the name, the date and the text. Because the card and the
 * inner layout are held along with the content views, binding code can reach the row's containers
 * as well.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrera.europaplustv.R;

public class FullScreenCommentViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.comment_card_view)
    public CardView cardView;
    @BindView(R.id.comment_layout)
    public View commentLayout;
    @BindView(R.id.image)
    public ImageView image;
    @BindView(R.id.name)
    public TextView name;
    @BindView(R.id.date)
    public TextView date;
    @BindView(android.support.v4.R.id.text)
    public TextView text;

    public FullScreenCommentViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
