/*
 * Base RecyclerView adapter that holds a list of items and leaves holder creation to subclasses
 * through newViewHolder. RecyclerView calls onCreateViewHolder, which goes through buildViewHolder
 * to newViewHolder. It then calls onBindViewHolder, which goes through bindViewHolder: the holder
 * gets its item and position, and a row click handler is set if an item listener exists. The
 * context and the inflater come from the activity of the BaseFRCompat given at construction.
 */
package com.evvotix.yoyo.common.base.list.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.base.BaseFRCompat;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter {
    public static final String TAG = "BaseRecycleAdapter";
    public static int screenWidth;

    public ArrayList<T> items;
    public LayoutInflater inflater;
    public OnItemClickListener itemClickListener;
    /**
     * Only stored and returned here; calling it is left to code that reads it through
     * getChildClickListener.
     */
    public OnItemChildClickListener childClickListener;
    public Context context;

    public BaseRecycleAdapter(ArrayList<T> items, BaseFRCompat baseFRCompat) {
        this.items = items;
        this.context = baseFRCompat.getActivity();
        this.inflater = LayoutInflater.from(context);
        // screenWidth is static, so each construction overwrites the one value that all adapter
        // instances share.
        screenWidth = GlobalApplication.getInstance().getScreenWidth();
    }

    public OnItemChildClickListener getChildClickListener() {
        return childClickListener;
    }

    protected abstract BaseViewHolder newViewHolder(ViewGroup viewGroup, int viewType);

    public T getItem(int position) {
        // Yields null rather than throwing past the end: in a 3-item list, position 3 gives null.
        return items == null || position >= items.size() ? null : items.get(position);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRecycleAdapter<T> adapter, int position, T data);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setChildClickListener(OnItemChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public interface OnItemChildClickListener<T> {
        void onClick(BaseRecycleAdapter<T> adapter, View v, int position, JSONObject obj);
    }

    /**
     * The click handler is attached only if itemClickListener is set when the row is bound, so a
     * listener set later reaches only rows bound afterwards. The handler reports the position
     * fixed at bind time and fetches the item again when clicked.
     */
    public void bindViewHolder(BaseViewHolder holder, final int position) {
        holder.bind(getItem(position), position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(BaseRecycleAdapter.this, position, getItem(position));
                }
            });
        }
    }

    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }
}
