/*
 * Shows system notices, mostly about moderation of reported content and accounts, as list rows.
 * getView binds a row through a ViewHolder, judge maps the push type to a message, and config
 * writes it into the content view. The time text comes from TimeUtils for each row.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivavel.R;
import com.mivavel.beans.PushCustom;
import com.mivavel.tools.TimeUtils;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.CircleImageView;

import java.util.List;

public class MsgSystemAdapter extends BaseAdapter {
    /**
     * Type codes compared against PushCustom.getType. Code 0 carries free text in the push
     * content, and codes 9 to 15 select fixed report notices.
     */
    public static final int CUSTOM = 0;            // 自定义内容
    public static final int REPORT_DYNAMIC = 9;    //删除动态
    public static final int REPORT_WARN = 10;      //警告
    public static final int REPORT_BLOCKADE = 11;   //封号
    public static final int REPORT_REMOVE = 12;     //永久封号
    public static final int REPORT_DYNAMIC_ALL = 13; //动态被多人举报
    public static final int REPORT_WARN_ALL = 14;     //警告(多次)
    public static final int REPORT_BLOCKADE_ALL = 15; //封号(多次)

    private Context context;
    private List<PushCustom> datas;
    private LayoutInflater inflater;

    public MsgSystemAdapter(Context context, List<PushCustom> datas) {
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
            convertView = inflater.inflate(R.layout.item_msg_system, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_msg_system_avatar);
            holder.content = (BoldTextView) convertView.findViewById(R.id.item_msg_system_content);
            holder.nick = (BoldTextView) convertView.findViewById(R.id.item_msg_system_nick);
            holder.time = (BoldTextView) convertView.findViewById(R.id.item_msg_system_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PushCustom pc = getItem(position);
        judge(pc, holder);
        String timeTxt = TimeUtils.getTime(pc.getTime());
        holder.time.setText(timeTxt);
        return convertView;
    }

    /**
     * Most codes map to a fixed sentence. CUSTOM shows the content as given, while REPORT_WARN_ALL
     * and REPORT_BLOCKADE_ALL splice the content into the sentence as a count, so content "3" puts
     * 3 into the text. Any other code, including 1 to 8, falls back to a generic notice, so every
     * row gets some text.
     */
    private void judge(PushCustom pc, ViewHolder holder) {
        String content;
        switch (pc.getType()) {
            case CUSTOM:
                content = pc.getContent();
                break;
            case REPORT_DYNAMIC:
                content = "你的动态由于违规被举报，已删除";
                break;
            case REPORT_WARN:
                content = "你被举报了，请不要发布色情、暴力、欺诈、广告等消息";
                break;
            case REPORT_BLOCKADE:
                content = "你被多次举报，已作封号处理";
                break;
            case REPORT_REMOVE:
                content = "由于你多次违规操作，被举报次数过多，已作永久封号处理";
                break;
            case REPORT_DYNAMIC_ALL:
                content = "你所发表的动态被多个用户举报，请不要发表违规内容";
                break;
            case REPORT_WARN_ALL:
                content = "你已经被举报" + pc.getContent() + "次，请不要发表违规内容";
                break;
            case REPORT_BLOCKADE_ALL:
                content = "由于你的多次违规操作，已被封号多次。封号次数：" + pc.getContent();
                break;
            default:
                content = "你被人举报了，请规范你的言行";
                break;
        }
        config(content, holder);
    }

    /**
     * Logs each message at error level under a fixed tag, then shows it.
     */
    private void config(String content, ViewHolder holder) {
        Log.e("system adapter content", content);
        holder.content.setText(content);
    }

    class ViewHolder {
        private CircleImageView avatar;
        private BoldTextView nick;
        private BoldTextView content;
        private BoldTextView time;
    }
}
