package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldano.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the list adapters: the item list, the item click callback and the inflation of
 * item layouts by name.
 */
public abstract class RecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public final Context context;
    public final List<T> data = new ArrayList<>();
    public RecyclerItemCallback<T, H> recItemClick;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the items (null clears them) and redraws the list.
     */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getDataSource() {
        return data;
    }

    public void setRecItemClick(RecyclerItemCallback<T, H> recItemClick) {
        this.recItemClick = recItemClick;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Inflates the item layout named layoutName into parent without attaching it.
     */
    public View inflate(ViewGroup parent, String layoutName) {
        return LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), parent, false);
    }

    /**
     * Wires the item click; adapters call it from onCreateViewHolder.
     */
    public H bindClick(final H holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemClick(holder, 0);
            }
        });
        return holder;
    }

    /**
     * Hands a click on the holder's current item to the callback. Clicks on a holder that is no
     * longer bound to an item are dropped.
     */
    public void dispatchItemClick(H holder, int tag) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= data.size()) {
            return;
        }
        if (recItemClick != null) {
            recItemClick.onItemClick(position, data.get(position), tag, holder);
        }
    }
}
