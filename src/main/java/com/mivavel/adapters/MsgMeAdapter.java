/*
 * Renders notifications addressed to the user (likes, comments, replies and follows) as list rows.
 * getView binds a row through a ViewHolder and formats the push time. judge then picks a fixed
 * phrase for the push type, prefixes it with the first sender's nickname, and passes it to config.
 * config loads the sender's avatar thumbnail and, for photo-related types, the photo thumbnail;
 * for other types the image slot is hidden.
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
import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.PushCustom;
import com.mivavel.tools.TimeUtils;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MsgMeAdapter extends BaseAdapter {
    /**
     * Push type codes compared against PushCustom.getType; the codes ending in ALL have their own
     * phrase variants.
     */
    public static final int LIKE = 1;
    public static final int COMMENT = 2;
    public static final int COMMENT_REPLY = 3;
    public static final int FOLLOW = 4;
    public static final int FOLLOW_ALL = 5;
    public static final int DYNAMIC_ALL_COMMENT = 6;
    public static final int DYNAMIC_ALL_COMMENT_REPLY = 7;
    public static final int DYNAMIC_ALL_LIKE = 8;

    private Context context;
    private List<PushCustom> datas;
    private LayoutInflater inflater;

    public MsgMeAdapter(Context context, List<PushCustom> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public PushCustom getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_msg_me, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_msg_me_avatar);
            holder.content = (BoldTextView) convertView.findViewById(R.id.item_msg_me_content);
            holder.resource = (ImageView) convertView.findViewById(R.id.item_msg_me_iv);
            holder.time = (BoldTextView) convertView.findViewById(R.id.item_msg_me_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PushCustom pc = getItem(position);
        String timeTxt = TimeUtils.getTime(pc.getTime());
        holder.time.setText(timeTxt);
        final int type = pc.getType();
        judge(type, pc, holder);
        return convertView;
    }

    class ViewHolder {
        private CircleImageView avatar;
        private BoldTextView content;
        private ImageView resource;
        private BoldTextView time;
    }

    /**
     * Expects the push to hold at least one user; only the first is named and shown, even for
     * aggregated types. The photo thumbnail is shown for LIKE, COMMENT, COMMENT_REPLY and
     * DYNAMIC_ALL_COMMENT, and hidden for both follow types, DYNAMIC_ALL_COMMENT_REPLY and
     * DYNAMIC_ALL_LIKE. A type outside 1 to 8 never reaches config, so the avatar, text and image
     * are left as they were.
     */
    private void judge(int type, PushCustom pc, ViewHolder holder) {
        List<BasicUserInfo> buis = pc.getUserInfos();
        BasicUserInfo bui = buis.get(0);
        String nickname = bui.getNickname();
        switch (type) {
            case LIKE: {
                String content = nickname + "赞了你的照片";
                config(true, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case COMMENT: {
                String content = nickname + "评论了你的照片";
                config(true, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case COMMENT_REPLY: {
                String content = nickname + "回复了你";
                config(true, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case FOLLOW: {
                String content = nickname + "关注了你";
                config(false, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case FOLLOW_ALL: {
                String content = nickname + "等关注了你";
                config(false, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case DYNAMIC_ALL_COMMENT: {
                String content = nickname + "等评论了你的照片";
                config(true, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case DYNAMIC_ALL_COMMENT_REPLY: {
                String content = nickname + "等回复了你";
                config(false, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
            case DYNAMIC_ALL_LIKE: {
                String content = nickname + "等赞了你的照片";
                config(false, holder, content, bui.getUrlOfAvatarThumb(), pc.getUrlOfImageThumb());
                break;
            }
        }
    }

    /**
     * An empty avatar string is passed to Picasso as null, so the placeholder is shown and nothing
     * is fetched.
     */
    private void config(boolean toShowImage, ViewHolder holder, String content, String avatar, String resource) {
        Picasso.with(context)
                .load(TextUtils.isEmpty(avatar) ? null : avatar)
                .resize(80, 80)
                .placeholder(R.mipmap.icon_default_boy)
                .error(R.mipmap.icon_default_boy)
                .into(holder.avatar);
        holder.content.setText(content);
        // Visibility is set on every path because a recycled row may still show or hide the image
        // from a previous item. INVISIBLE keeps the image's space, so the text layout does not
        // shift between rows.
        if (toShowImage) {
            if (!TextUtils.isEmpty(resource)) {
                // 复用的条目可能之前被隐藏
                holder.resource.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(resource)
                        .resize(80, 80)
                        .placeholder(R.mipmap.pic_show)
                        .error(R.mipmap.pic_non)
                        .into(holder.resource);
            } else {
                holder.resource.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.resource.setVisibility(View.INVISIBLE);
        }
    }
}
