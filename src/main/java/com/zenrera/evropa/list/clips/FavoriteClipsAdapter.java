/*
 * Lists saved favourite clips in the same video row layout as the main clip list. Each valid
 * FavoriteClip is wrapped in a Clip so the Clip-based ClipsMapper helpers produce the image path,
 * title and date. Every bound row shows its checkbox as checked. Any change to the box deletes
 * that favourite by id and logs a removal event.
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

import io.realm.RealmObject;

import java.util.List;

public class FavoriteClipsAdapter extends BaseRecyclerAdapter<FavoriteClip> {

    private OnItemClickListener<FavoriteClip> onClipClickListener;

    public FavoriteClipsAdapter(Context context, List<FavoriteClip> items) {
        super(context, items);
    }

    public void setOnClipClickListener(OnItemClickListener<FavoriteClip> onClipClickListener) {
        this.onClipClickListener = onClipClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(int type) {
        return createVideoViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
        bindClipViewHolder((ClipsViewHolder) holder, (FavoriteClip) item, position);
    }

    private void bindClipViewHolder(ClipsViewHolder viewHolder,
                                    FavoriteClip clip,
                                    int position) {
        // The list may still hold a Realm object that has since been deleted. A null or invalid
        // entry is not bound; the row is cleared and its listeners removed instead.
        if (clip != null && RealmObject.isValid(clip)) {

            // The lambda captures this bind's favourite and position, so a tap reports the entry
            // bound most recently to this row.
            viewHolder.itemView.setOnClickListener(view -> {
                if (onClipClickListener != null) {
                    onClipClickListener.onItemClicked(clip, position);
                }
            });

            // From here on, the mapper calls and the checkbox listener read this Clip, not the
            // FavoriteClip.
            Clip fakeClip = new Clip(clip);

            Picasso.with(context)
                    .load(ClipsMapper.clipToImagePath(fakeClip))
                    .fit()
                    .centerCrop()
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The retry uses the alternate path from clipToImagePath(fakeClip,
                            // false). It is attempted once, with no further fallback.
                            Picasso.with(context)
                                    .load(ClipsMapper.clipToImagePath(fakeClip, false))
                                    .fit()
                                    .centerCrop()
                                    .into(viewHolder.image);
                        }
                    });

            viewHolder.title.setText(ClipsMapper.clipToTitle(fakeClip));
            viewHolder.date.setText(ClipsMapper.clipToDate(fakeClip));
            // Rows in this list are favourites by definition, so the box is always shown checked
            // instead of being looked up.
            viewHolder.favoriteCheckbox.setChecked(true);
            // The listener ignores isChecked, so any change to the box removes the favourite;
            // there is no path that re-adds it from this list.
            viewHolder.favoriteCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                DatabaseHelper.deleteFavoriteClipById(fakeClip.getId());
                AnalyticsHelper.sendEventRemoveFavorites();
            });
        } else {
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.favoriteCheckbox.setOnCheckedChangeListener(null);
            // Cancelling keeps a pending load from an earlier bind from landing in this cleared
            // row after it has been reset.
            Picasso.with(context).cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
            viewHolder.title.setText("");
            viewHolder.date.setText("");
        }
    }

    /**
     * Reuses the same item_video layout and ClipsViewHolder as ClipsAdapter, so both lists share
     * the same row fields.
     */
    private ClipsViewHolder createVideoViewHolder() {
        return new ClipsViewHolder(createView(R.layout.item_video));
    }

}
