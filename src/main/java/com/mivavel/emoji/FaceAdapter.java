/*
 * Shows one page of ChatEmoji items, one per grid cell, and reuses recycled cells through a
 * ViewHolder kept in the view tag. The list given to the constructor is used as is. getCount
 * treats a null list as empty, but getItem expects a non-null list and a valid position.
 */
package com.mivavel.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivavel.R;

import java.util.List;

/**
 * 一页表情的 GridView 适配器
 */
public class FaceAdapter extends BaseAdapter {

    private List<ChatEmoji> data;
    private LayoutInflater inflater;

    public FaceAdapter(Context context, List<ChatEmoji> list) {
        this.inflater = LayoutInflater.from(context);
        this.data = list;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public ChatEmoji getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_face, null);
            holder.face = (ImageView) convertView.findViewById(R.id.item_face_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatEmoji emoji = getItem(position);
        // Filler cells have id 0 and are cleared rather than left showing the recycled cell's
        // previous image; the delete key has a real resource id and takes the else branch.
        if (emoji.getId() == 0) {
            // 补位的空格子
            holder.face.setImageDrawable(null);
        } else {
            holder.face.setImageResource(emoji.getId());
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView face;
    }
}
