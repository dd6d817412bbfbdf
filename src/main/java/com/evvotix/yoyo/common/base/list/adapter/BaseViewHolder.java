/*
 * Base RecyclerView holder that keeps the last item and position passed to bind, and offers
 * helpers to inflate its row and look up child views.
 */
package com.evvotix.yoyo.common.base.list.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    public M data;
    public int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup viewGroup, @LayoutRes int layout) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets layout params that suit it.
        super(LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false));
    }

    protected Context getContext(){
        return  itemView.getContext();
    }

    /**
     * The cast is unchecked, so a wrong target type fails as a ClassCastException where the result
     * is used.
     */
    protected <T extends View> T findView(@IdRes int id){
        return (T) itemView.findViewById(id);
    }

    public void bind(M data, int position) {
        this.data = data;
        this.position = position;
    }
}
