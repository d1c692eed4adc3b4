/*
 * Binds artists into square tiles whose side is half the screen width. The portrait is loaded with
 * Picasso, and a default avatar is shown if the load fails. Taps are forwarded, with the artist
 * and its position, to the listener stored in onArtistClickListener.
 */
package com.zenrera.evropa.list.artists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.list.BaseRecyclerAdapter;
import com.zenrera.evropa.list.viewholder.ArtistViewHolder;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ArtistsMapper;
import com.zenrera.evropa.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArtistsAdapter extends BaseRecyclerAdapter<Artist> {

    private OnItemClickListener<Artist> onArtistClickListener;

    public ArtistsAdapter(Context context, List<Artist> items) {
        super(context, items);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(int type) {
        return createArtistViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
        bindArtistViewHolder(((ArtistViewHolder) holder), (Artist) item, position);
    }

    private ArtistViewHolder createArtistViewHolder() {
        return new ArtistViewHolder(createView(R.layout.item_artist));
    }

    private void bindArtistViewHolder(ArtistViewHolder viewHolder, Artist artist, int position) {
        // The layout params are changed in place. For example, on a 1080-pixel-wide screen the
        // image becomes 540 by 540 pixels.
        viewHolder.image.getLayoutParams().height = UiUtils.getScreenWidth(context) / 2;
        viewHolder.image.getLayoutParams().width = UiUtils.getScreenWidth(context) / 2;
        // Editing the LayoutParams fields directly does not schedule a new layout pass, so one is
        // requested here for the new size to apply.
        viewHolder.image.requestLayout();

        viewHolder.itemView.setOnClickListener(view -> {
            if (onArtistClickListener != null) {
                onArtistClickListener.onItemClicked(artist, position);
            }
        });

        // Because fit() waits for measurement, the image is scaled to the half-width size set
        // above. The error drawable is shown in place of a failed load.
        Picasso.with(context)
                .load(ArtistsMapper.artistToImageUrl(artist))
                .error(R.drawable.ic_profile_default_avatar)
                .fit()
                .centerCrop()
                .into(viewHolder.image);

        viewHolder.name.setText(ArtistsMapper.artistToName(artist));
    }

    public void setOnArtistClickListener(OnItemClickListener<Artist> onArtistClickListener) {
        this.onArtistClickListener = onArtistClickListener;
    }

    /**
     * Adds nothing of its own; it only delegates to the base implementation.
     */
    @Override
    public void updateItems(List<Artist> items) {
        super.updateItems(items);
    }

}
