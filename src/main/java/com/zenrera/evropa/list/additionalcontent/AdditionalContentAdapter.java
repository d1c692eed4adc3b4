/*
 * Shows a mixed list of news and clip entries in one row layout. Each ListContentItem carries a
 * type tag, and bindViewHolder switches on it to cast the wrapped data to News or Clip and fill
 * the shared AdditionalItemViewHolder. Clicks go to the listener given through the setter, with
 * the wrapper item and its position. When a clip thumbnail fails to load, it is requested once
 * more from an alternate image path.
 */
package com.zenrera.evropa.list.additionalcontent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.listitems.ListContentItem;
import com.zenrera.evropa.list.BaseRecyclerAdapter;
import com.zenrera.evropa.list.viewholder.AdditionalItemViewHolder;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.zenrera.evropa.mapper.NewsMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdditionalContentAdapter extends BaseRecyclerAdapter<ListContentItem> {

    private OnItemClickListener<ListContentItem> onAdditionalContentItemClickListener;

    public AdditionalContentAdapter(Context context, List<ListContentItem> items) {
        super(context, items);
    }

    /**
     * Every type gets the same holder, which matches the single view type 0 reported by the base
     * class.
     */
    @Override
    protected RecyclerView.ViewHolder createViewHolder(int type) {
        return createAdditionalItemViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
        // The listener field is read at click time, so a listener set after binding still fires.
        // The lambda captures this bind's item and position, and rebinding a recycled row replaces
        // it.
        holder.itemView.setOnClickListener(view -> {
            if (onAdditionalContentItemClickListener != null) {
                onAdditionalContentItemClickListener.onItemClicked(((ListContentItem) item), position);
            }
        });

        // An item whose type is neither NEWS nor CLIP gets only the click handler from this call;
        // no text or image is set for it.
        switch (((ListContentItem) item).getType()) {
            // news item
            case Constants.ListItemTypes.NEWS:
                // The cast of getData() must agree with the type tag; a tag of NEWS wrapping any
                // other class throws ClassCastException here.
                bindAdditionalNewsItem(((AdditionalItemViewHolder) holder), (News) ((ListContentItem) item).getData(), position);
                break;
            // clip item
            case Constants.ListItemTypes.CLIP:
                bindAdditionalClipItem(((AdditionalItemViewHolder) holder), (Clip) ((ListContentItem) item).getData(), position);
            default:
                break;
        }
    }

    private AdditionalItemViewHolder createAdditionalItemViewHolder() {
        return new AdditionalItemViewHolder(createView(R.layout.item_additional_content));
    }

    private void bindAdditionalNewsItem(AdditionalItemViewHolder viewHolder,
                                        News item,
                                        int position) {
        // fit() delays the request until the image view has been measured, and centerCrop then
        // scales the picture to fill those bounds.
        Picasso.with(context)
                .load(NewsMapper.newsToImagePath(item))
                .fit()
                .centerCrop()
                .into(viewHolder.image);

        viewHolder.title.setText(item.getTitle());
        viewHolder.date.setText(NewsMapper.newsToDate(item));
    }

    private void bindAdditionalClipItem(AdditionalItemViewHolder viewHolder,
                                        Clip clip,
                                        int position) {

        Picasso.with(context)
                .load(ClipsMapper.clipToImagePath(clip))
                .fit()
                .centerCrop()
                .into(viewHolder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // On failure the same clip is requested again with clipToImagePath(clip,
                        // false). A failure of this second load is not retried.
                        if (viewHolder.image != null) {
                            Picasso.with(context)
                                    .load(ClipsMapper.clipToImagePath(clip, false))
                                    .fit()
                                    .centerCrop()
                                    .into(viewHolder.image);
                        }
                    }
                });

        viewHolder.title.setText(ClipsMapper.clipToTitle(clip));
        viewHolder.date.setText(ClipsMapper.clipToDate(clip));
    }

    /**
     * Passing null clears the handler. Rows already bound pick up the change because their click
     * lambdas read this field when tapped.
     */
    public void setOnAdditionalContentItemClickListener(OnItemClickListener<ListContentItem> onAdditionalContentItemClickListener) {
        this.onAdditionalContentItemClickListener = onAdditionalContentItemClickListener;
    }

}
