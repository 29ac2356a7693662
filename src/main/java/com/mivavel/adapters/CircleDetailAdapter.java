/*
 * Binds a post's comments to item_circle_detail rows, each with the commenter's avatar, a relative
 * time and one text line. The line is "nickname:content", or "nickname:@other content" for a reply
 * to a named user; StringFormatUtil colors the prefix, and the result is then passed through
 * FaceConversionUtil for emoji conversion. Rows are recycled through a ViewHolder in the view tag,
 * and every field is rewritten on each bind, so nothing needs clearing.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavel.R;
import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.emoji.FaceConversionUtil;
import com.mivavel.tools.StringFormatUtil;
import com.mivavel.tools.TimeUtils;
import com.mivavel.widgets.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircleDetailAdapter extends BaseAdapter {
    private Context context;
    private List<DynamicCommentResp> dcrs;
    private LayoutInflater inflater;

    public CircleDetailAdapter(Context context, List<DynamicCommentResp> dcrs) {
        this.context = context;
        this.dcrs = dcrs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dcrs != null ? dcrs.size() : 0;
    }

    @Override
    public DynamicCommentResp getItem(int position) {
        return dcrs.get(position);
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
            convertView = inflater.inflate(R.layout.item_circle_detail, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_circle_detail_avatar);
            holder.content = (TextView) convertView.findViewById(R.id.item_circle_detail_nick_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_circle_detail_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DynamicCommentResp dcr = getItem(position);
        BasicUserInfo commenter = dcr.getCommentUserInfo();
        BasicUserInfo commented = dcr.getCommentedUserInfo();

        int type = dcr.getType();
        String commentContent = dcr.getCommentContent();
        long moment = dcr.getMoment();


        // A null commenter or an empty thumbnail URL both fall back to the default icon; unlike
        // the post list, no full-size avatar URL is tried.
        if (commenter == null || commenter.getUrlOfAvatarThumb().equals("")) {
            Picasso.with(context).load(R.mipmap.icon_default_boy)
                    .resize(80, 80)
                    .into(holder.avatar);
        } else {
            Picasso.with(context).load(commenter.getUrlOfAvatarThumb())
                    .resize(80, 80)
                    .placeholder(R.mipmap.icon_default_boy)
                    .error(R.mipmap.icon_default_boy)
                    .into(holder.avatar);
        }
        holder.time.setText(TimeUtils.getTime(moment));


        String wholeTxt = "";
        String highLightTxt = "";

        // Type 0 requires a non-null commenter; any other type, or type 1 without a commenter,
        // leaves both strings empty, so the row shows blank text.
        if (type == 0) {
            wholeTxt = commenter.getNickname() + ":" + commentContent;
            highLightTxt = commenter.getNickname() + ":";

        } else if (type == 1 && commenter != null) {
            if (commented != null) {
                wholeTxt = commenter.getNickname() + ":@" + commented.getNickname() + " " + commentContent;
                // Here the highlighted part includes the trailing space, so "n1:@n2 hello" colors
                // "n1:@n2 ".
                highLightTxt = commenter.getNickname() + ":@" + commented.getNickname() + " ";

            } else {
                wholeTxt = commenter.getNickname() + ":" + commentContent;
                highLightTxt = commenter.getNickname() + ":";
            }
        }
        // The colored builder is handed to the emoji converter, and its returned SpannableString
        // is what the row displays.
        SpannableStringBuilder ssb = new StringFormatUtil(context, wholeTxt, highLightTxt, R.color.small_txt).fillColor().getResult();
        SpannableString ss = FaceConversionUtil.getInstance().getExpressionString(context, ssb);
        holder.content.setText(ss);

        return convertView;
    }

    /**
     * Holds the three views looked up once per inflated row.
     */
    class ViewHolder {
        private CircleImageView avatar;
        private TextView content;
        private TextView time;
    }
}
