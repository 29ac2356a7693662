/*
 * Shows contacts as list rows with avatar, nickname, gender and age, region and a follow button,
 * and lets the user follow or unfollow from the row. getView binds each ContactsUserInfo through a
 * ViewHolder and attaches a ClickListener that carries the user's id. On click the listener reads
 * the button's current state and calls concern or unConcern, which send a POST or DELETE with the
 * app token as the Authorization header to the follow endpoint. The response callback then moves
 * the button to its new state, toggling within the pairs 0 and 1, and 2 and 3.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.ContactsUserInfo;
import com.mivavel.db.AreaDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.ConcernButton;
import com.mivavel.widgets.GenderAgeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendAdapter extends BaseAdapter {
    private Context context;
    private List<ContactsUserInfo> datas;
    private LayoutInflater inflater;

    public FriendAdapter(Context context, List<ContactsUserInfo> datas) {
        this.context = context;
        this.datas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (datas != null) ? datas.size() : 0;
    }

    @Override
    public ContactsUserInfo getItem(int position) {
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
            convertView = inflater.inflate(R.layout.item_friend, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_friend_avatar);
            holder.nick = (BoldTextView) convertView.findViewById(R.id.item_friend_nick);
            holder.genderAgeView = (GenderAgeView) convertView.findViewById(R.id.item_friend_gender_age);
            holder.location = (BoldTextView) convertView.findViewById(R.id.item_friend_loc);
            holder.concernButton = (ConcernButton) convertView.findViewById(R.id.item_friend_concern);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactsUserInfo cui = getItem(position);
        // 显示头像
        if (cui.getUrlOfAvatarThumb().equals("")) {
            if (cui.getUrlOfAvatar().equals("")) {
                Picasso.with(context)
                        .load(R.mipmap.icon_default_boy)
                        .into(holder.avatar);
            } else {
                Picasso.with(context)
                        .load(cui.getUrlOfAvatar())
                        .placeholder(R.mipmap.icon_default_boy)
                        .error(R.mipmap.icon_default_boy)
                        .into(holder.avatar);
            }
        } else {
            Picasso.with(context)
                    .load(cui.getUrlOfAvatarThumb())
                    .placeholder(R.mipmap.icon_default_boy)
                    .error(R.mipmap.icon_default_boy)
                    .into(holder.avatar);
        }

        holder.nick.setText(cui.getNickname());
        holder.genderAgeView.setAge(cui.getAge());
        holder.genderAgeView.setGender(cui.getGender());
        String location;

        // Region text appears only when both ids are non-zero; otherwise the text is set blank,
        // which also clears any text left on a recycled row.
        if (cui.getProvinceID() != 0 && cui.getCityID() != 0) {
            location = new AreaDAO(context).getLocation(cui.getCityID(), cui.getProvinceID());
        } else {
            location = "";
        }

        holder.location.setText(location);
        // A new listener replaces the recycled row's old one, so a tap acts on this row's user.
        holder.concernButton.setState(cui.getRelation());
        holder.concernButton.setOnClickListener(new ClickListener(cui.getRelation(), cui.getUserID(), holder));
        return convertView;
    }

    class ViewHolder {
        private CircleImageView avatar;
        private BoldTextView nick;
        private GenderAgeView genderAgeView;
        private BoldTextView location;
        private ConcernButton concernButton;
    }

    /**
     * The callback ignores the response body and changes state 2 to 3 or 0 to 1. Any other
     * captured state leaves the button as it was.
     */
    private void concern(int id, int state, final ViewHolder holder) {
        String uri = "http://203.0.113.1/mivavel/userRelation/follow/users/" + id;
        RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
        HttpConnection.getInstance().post(uri, "", header, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(String result) {
                if (state == 2) {
                    holder.concernButton.setState(3);
                } else if (state == 0) {
                    holder.concernButton.setState(1);
                }
            }
        });
    }

    /**
     * Mirrors concern with a DELETE on the same URI: state 1 becomes 0 and state 3 becomes 2.
     */
    private void unConcern(int id, int state, final ViewHolder holder) {
        String uri = "http://203.0.113.1/mivavel/userRelation/follow/users/" + id;
        RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
        HttpConnection.getInstance().delete(uri, header, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(String result) {
                if (state == 1) {
                    holder.concernButton.setState(0);
                } else if (state == 3) {
                    holder.concernButton.setState(2);
                }
            }
        });
    }

    /**
     * Holds the target user id and the row's holder. The state passed in at construction is
     * overwritten on every click.
     */
    class ClickListener implements View.OnClickListener {
        int state;
        int id;
        ViewHolder holder;

        public ClickListener(int state, int id, ViewHolder holder) {
            this.state = state;
            this.id = id;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Reading the button's live state, not the construction-time value, lets repeated taps
            // follow the last result; e.g. relation 0, tap sends POST and the button becomes 1,
            // next tap sends DELETE and it returns to 0.
            state = holder.concernButton.getState();
            // A state outside 0 to 3 matches no case, and nothing is sent.
            switch (state) {
                case 1:
                    unConcern(id, state, holder);
                    break;
                case 0:
                case 2:
                    concern(id, state, holder);
                    break;
                case 3:
                    unConcern(id, state, holder);
                    break;
            }
        }
    }
}
