/*
 * Shows a list of program items as rows with a start time, a title and an indicator image, built
 * on the shared recycler adapter base. The base class calls createViewHolder and bindViewHolder
 * for each row. updateTimestamp stores one start timestamp and redraws every row, so only rows
 * whose start equals it show the indicator.
 */
package com.zenrera.evropa.list.program;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.ProgramItem;
import com.zenrera.evropa.list.BaseRecyclerAdapter;
import com.zenrera.evropa.list.viewholder.ProgramItemViewHolder;
import com.zenrera.evropa.mapper.DateMapper;

import java.util.List;

public class ProgramAdapter extends BaseRecyclerAdapter<ProgramItem> {

    /**
     * Start timestamp of the row whose indicator is shown. It stays 0 until updateTimestamp is
     * called, so no row matches unless an item starts at 0.
     */
    private long timestamp;

    public ProgramAdapter(Context context, List<ProgramItem> data) {
        super(context, data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(int viewType) {
        return createProgramItemViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position) {
        bindProgramItem((ProgramItemViewHolder) holder, (ProgramItem) item, position);
    }

    private ProgramItemViewHolder createProgramItemViewHolder() {
        return new ProgramItemViewHolder(createView(R.layout.item_program_layout));
    }

    private void bindProgramItem(ProgramItemViewHolder viewHolder, final ProgramItem object, final int position) {
        // The listener is set again on every bind, so a recycled row reports the item and position
        // it was last bound to.
        viewHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(object, position);
            }
        });

        viewHolder.timeTextView.setText(DateMapper.timestampToProgramTime(object.getStartTimestamp()));
        viewHolder.nameTextView.setText(object.getTitle());
        // Equality is exact: an item starting at 1000 shows the indicator only after
        // updateTimestamp(1000).
        viewHolder.voiceImageView.setVisibility(timestamp == object.getStartTimestamp() ? View.VISIBLE : View.GONE);
    }

    public void updateList(List<ProgramItem> list) {
        updateItems(list);
    }

    public void updateTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // A full refresh is needed because the row that matches can be anywhere in the list.
        notifyDataSetChanged();
    }
}
