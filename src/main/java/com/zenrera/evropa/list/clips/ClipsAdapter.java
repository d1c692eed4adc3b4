/*
 * Binds clips into video rows that show a thumbnail, title, date and a favourite checkbox backed
 * by the database. Checking the box saves a FavoriteClip built from the clip and logs an add
 * event. Unchecking deletes the favourite by clip id and logs a removal event. If a thumbnail
 * fails, the row retries once with an alternate image path.
 */
package com.zenrera.evropa.list.clips;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.FavoriteClip;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.list.BaseRecyclerAdapter;
import com.zenrera.evropa.list.viewholder.ClipsViewHolder;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ClipsMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClipsAdapter extends BaseRecyclerAdapter<Clip> {

    private OnItemClickListener<Clip> onClipClickListener;

    public ClipsAdapter(Context context, List<Clip> items) {
        super(context, items);
    }

    public void setOnClipClickListener(OnItemClickListener<Clip> onClipClickListener) {
        this.onClipClickListener = onClipClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(int type) {
        return createVideoViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
        bindClipViewHolder((ClipsViewHolder) holder, (Clip) item, position);
    }

    private void bindClipViewHolder(ClipsViewHolder viewHolder,
                                    Clip clip,
                                    int position) {

        // The lambda captures this bind's clip and position, so the row must be rebound when its
        // position changes. The listener field is read only at tap time.
        viewHolder.itemView.setOnClickListener(view -> {
            if (onClipClickListener != null) {
                onClipClickListener.onItemClicked(clip, position);
            }
        });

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
                        // The fallback load uses the alternate path from clipToImagePath(clip,
                        // false). If it fails too, nothing further is attempted.
                        Picasso.with(context)
                                .load(ClipsMapper.clipToImagePath(clip, false))
                                .fit()
                                .centerCrop()
                                .into(viewHolder.image);
                    }
                });

        viewHolder.title.setText(ClipsMapper.clipToTitle(clip));
        viewHolder.date.setText(ClipsMapper.clipToDate(clip));
        // drop the listener of a recycled holder so it is not fired for the previous clip
        viewHolder.favoriteCheckbox.setOnCheckedChangeListener(null);
        // This runs while no listener is attached, so restoring the state of a recycled row never
        // saves or deletes a favourite.
        viewHolder.favoriteCheckbox.setChecked(ClipsMapper.isClipFavorite(clip));
        viewHolder.favoriteCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // A new FavoriteClip object is built on each check, so saving depends on the
                // clip's data and not on object identity.
                DatabaseHelper.saveFavoriteClip(new FavoriteClip(clip));
                AnalyticsHelper.sendEventAddFavorites();
            } else {
                // Removal is keyed by the clip id, not by the object saved earlier, so it matches
                // the FavoriteClip created when the box was checked.
                DatabaseHelper.deleteFavoriteClipById(clip.getId());
                AnalyticsHelper.sendEventRemoveFavorites();
            }
        });
    }

    private ClipsViewHolder createVideoViewHolder() {
        return new ClipsViewHolder(createView(R.layout.item_video));
    }

}
