/*
 * Feeds a grid of the user's posted pictures, loading each Picture's remote URL with Picasso and
 * cropping it to the cell. Cells are recycled through a ViewHolder tag, and getView chooses the
 * URL for each item.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivavel.R;
import com.mivavel.beans.Picture;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 我的相册（自己发布过的动态图片）的 GridView 适配器
 */
public class MyPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<Picture> pictures;
    private LayoutInflater inflater;

    public MyPhotoAdapter(Context context, List<Picture> pictures) {
        this.context = context;
        this.pictures = pictures;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return (pictures != null) ? pictures.size() : 0;
    }

    @Override
    public Picture getItem(int position) {
        return pictures.get(position);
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
            convertView = inflater.inflate(R.layout.item_my_photo, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_my_photo_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Picture p = getItem(position);
        // 优先显示缩略图
        String url = p.getUrlOfImageThumb();
        // Tries the thumbnail URL, then the full image URL; empty and null both count as missing.
        // If both are missing, the local pic_non image is loaded, which also replaces any picture
        // a recycled cell still shows.
        if (TextUtils.isEmpty(url)) {
            url = p.getUrlOfImage();
        }
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).load(R.mipmap.pic_non).into(holder.image);
        } else {
            // pic_show appears while the download runs and pic_non if it fails; fit() with
            // centerCrop fills the cell and trims the overflow.
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.mipmap.pic_show)
                    .error(R.mipmap.pic_non)
                    .fit()
                    .centerCrop()
                    .into(holder.image);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView image;
    }
}
