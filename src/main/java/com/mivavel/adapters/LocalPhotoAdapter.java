/*
 * Feeds a grid of local photos. Each cell loads the image file of one ImageItem with Picasso,
 * sized to the cell. getView recycles cells through a ViewHolder tag and picks the file for each
 * item.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivavel.R;
import com.mivavel.image.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 本地相册图片的 GridView 适配器
 */
public class LocalPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<ImageItem> datas;
    private LayoutInflater inflater;

    public LocalPhotoAdapter(Context context, List<ImageItem> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return (datas != null) ? datas.size() : 0;
    }

    @Override
    public ImageItem getItem(int position) {
        return datas.get(position);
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
            convertView = inflater.inflate(R.layout.item_local_photo, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_local_photo_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = getItem(position);
        // 有缩略图时显示缩略图，否则缩小显示原图
        String path = item.imagePath;
        // The thumbnail is used only if its path is set and the file exists; e.g. a thumbnail that
        // has been deleted falls back to imagePath.
        if (item.thumbnailPath != null && new File(item.thumbnailPath).exists()) {
            path = item.thumbnailPath;
        }
        // fit() waits for the ImageView's size and scales the image to it, so even a full-size
        // original is decoded at cell size. pic_non shows while loading and on failure. Calling
        // into() again on a recycled view replaces its earlier request.
        Picasso.with(context)
                .load(new File(path))
                .placeholder(R.mipmap.pic_non)
                .error(R.mipmap.pic_non)
                .fit()
                .centerCrop()
                .into(holder.image);
        return convertView;
    }

    class ViewHolder {
        private ImageView image;
    }
}
