/*
 * Binds DialogueUserInfo entries to item_contact rows showing the other user's avatar, nickname,
 * place with distance, and a preview and timestamp of the last chat message. For each row it
 * fetches the EMChatManager conversation keyed by the target user id as a string and reads its
 * last message. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mivavel.R;
import com.mivavel.beans.DialogueUserInfo;
import com.mivavel.db.AreaDAO;
import com.mivavel.emoji.FaceConversionUtil;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    private static final String TAG="contact adapter";
    private Context context;
    private List<DialogueUserInfo> infos;
    private LayoutInflater inflater;

    public ContactAdapter(Context context,List<DialogueUserInfo> infos){
        this.context=context;
        this.infos=infos;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return infos!=null?infos.size():0;
    }

    @Override
    public DialogueUserInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_contact,null);
            holder.avatar= (CircleImageView) convertView.findViewById(R.id.item_contact_avatar);
            holder.nickname= (BoldTextView) convertView.findViewById(R.id.item_contact_nick);
            holder.content= (BoldTextView) convertView.findViewById(R.id.item_contact_content);
            holder.location= (BoldTextView) convertView.findViewById(R.id.item_contact_loc);
            holder.time= (BoldTextView) convertView.findViewById(R.id.item_contact_time);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
            // Preview and time are set only when a last message exists, so they are blanked on
            // reuse; otherwise a recycled row would keep another contact's message.
            holder.content.setText("");
            holder.time.setText("");
        }
        DialogueUserInfo dui=getItem(position);
        // The conversation is requested with the numeric target id turned into a string; a
        // conversation with no messages gives a null last message, leaving the preview and time
        // blank.
        EMConversation conversation = EMChatManager.getInstance().getConversation(""+dui.getTargetUserID());
        EMMessage lastMsg = conversation.getLastMessage();
        if (lastMsg!=null){
            // Image and voice messages get fixed labels, text bodies go through the emoji
            // converter, and any other type leaves the preview empty while the time is still
            // shown.
            if (lastMsg.getType() == EMMessage.Type.IMAGE) {
                holder.content.setText("[图片]");
            } else if (lastMsg.getType() == EMMessage.Type.VOICE) {
                holder.content.setText("[语音]");
            }else if (lastMsg.getType() == EMMessage.Type.TXT) {
                TextMessageBody tBody= (TextMessageBody) lastMsg.getBody();
                holder.content.setText(FaceConversionUtil.getInstance().getExpressionString(context,tBody.getMessage()));
            }
            holder.time.setText(DateUtils.getTimestampString(new Date(lastMsg.getMsgTime())));

        }

        // Fallback order is thumbnail, then full avatar scaled to 80 by 80, then the default icon;
        // the thumbnail itself is loaded without resizing.
        if (dui.getUrlOfAvatarThumb().equals("")){
            if (dui.getUrlOfAvatar().equals("")){
                Picasso.with(context).load(R.mipmap.icon_default_boy)
                        .into(holder.avatar);
            }else {
                Picasso.with(context).load(dui.getUrlOfAvatar())
                        .resize(80, 80)
                        .placeholder(R.mipmap.icon_default_boy)
                        .error(R.mipmap.icon_default_boy)
                        .into(holder.avatar);
            }
        }else {
            Picasso.with(context).load(dui.getUrlOfAvatarThumb())
                    .placeholder(R.mipmap.icon_default_boy)
                    .error(R.mipmap.icon_default_boy)
                    .into(holder.avatar);
        }
        holder.nickname.setText(dui.getNickname());
        String location;
        // The place name appears only when both city and province ids are non-zero, giving place +
        // "|" + distance + "km" with no spaces; if either id is 0, only the distance with "km" is
        // shown.
        if (dui.getCityID()==0||dui.getProvinceID()==0){
            location=dui.getDistance()+"km";
        }else {
            location=new AreaDAO(context).getLocation(dui.getCityID(),dui.getProvinceID())+"|"+dui.getDistance()+"km";
        }
        holder.location.setText(location);

        return convertView;
    }

    /**
     * Caches the five child views so recycled rows skip findViewById.
     */
    class ViewHolder{
        private CircleImageView avatar;
        private BoldTextView nickname;
        private BoldTextView content;
        private BoldTextView location;
        private BoldTextView time;
    }
}
