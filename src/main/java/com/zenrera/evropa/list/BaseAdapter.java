package com.zenrera.evropa.list;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.evropa.listener.OnItemClickListener;

import java.util.List;

/**
 * RecyclerView adapter over a list of items: subclasses create their holders from a view type and
 * bind an item to a holder; the list itself (often a live Realm result) is kept by reference.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> items;
    protected OnItemClickListener<T> onItemClickListener;

    /**
     * The RecyclerView asking for a holder; createView inflates against it so the row keeps its
     * layout parameters.
     */
    private ViewGroup parent;

    public BaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(int type);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored before createViewHolder, so createView can only be called during
        // onCreateViewHolder.
        this.parent = parent;
        return createViewHolder(viewType);
    }

    protected View createView(@LayoutRes int layoutId) {
        // With attachToRoot false the RecyclerView adds the row itself.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Throws for a position outside the list.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows the given list from now on and redraws every row.
     */
    public void updateItems(List<T> items) {
        // The list is kept by reference, so later changes to it show on the next redraw.
        this.items = items;
        // Redraws everything without item animations.
        notifyDataSetChanged();
    }
}
