/*
 * Supplies list rows for a List of User, each showing the nickname and an avatar. getCount and
 * getView read users directly. getItem returns null and getItemId returns 0, so callers look
 * entries up in their own list by position instead. Each row's child views are cached in a
 * ViewHolder stored as the row's tag, so a recycled row skips the findViewById lookups.
 */
package com.evvotix.yoyo.module.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.model.User;

import java.util.List;

/**
 * Adapter class for searched friends result.
 */
public class SearchResultAdapter extends BaseAdapter {
    /**
     * Package-visible so ACSearch can swap in a new list before calling notifyDataSetChanged; it
     * must not be null once the list asks for a count.
     */
    List<User> users = null;

    private LayoutInflater inflater;

    public SearchResultAdapter(Context context, List<User> users) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached; otherwise the cached holder is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_search, null);

            holder.avatar = (Avatar) convertView.findViewById(R.id.item_msg_avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.item_msg_nick);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bound on every call, new or recycled, so a reused row never keeps the previous user's
        // nickname or avatar.
        User u = users.get(pos);
        holder.nick.setText(u.nick);
        String avatar = u.avatar;
        holder.avatar.setAvatarByGender(avatar, true);
        return convertView;
    }

    private static class ViewHolder {
        public TextView nick;
        public Avatar avatar;
    }
}
