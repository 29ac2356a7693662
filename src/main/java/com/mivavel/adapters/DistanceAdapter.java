/*
 * Binds a list of FarUserInfo entries to ListView rows that show avatar, nickname, signature,
 * relative time, gender and age, a match value and a location-plus-distance label. getView
 * inflates distance_item only for a fresh row, caches its child views in a ViewHolder stored as
 * the row's tag, then fills them from the item at that position. The avatar comes through Picasso
 * from the thumbnail URL, falling back to the full avatar URL and then to a bundled default icon.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavel.R;
import com.mivavel.beans.FarUserInfo;
import com.mivavel.db.AreaDAO;
import com.mivavel.tools.TimeUtils;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.GenderAgeView;
import com.mivavel.widgets.MatchValue;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DistanceAdapter extends BaseAdapter {
    /**
     * Used for Picasso loads and to open an AreaDAO when a row has both a city and a province.
     */
    private Context context;
    /**
     * Backing list, held by reference, so the owner changes it and then calls
     * notifyDataSetChanged.
     */
    private List<FarUserInfo> users;
    private LayoutInflater inflater;

    public DistanceAdapter(Context context, List<FarUserInfo> users) {
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows an empty list instead of failing.
        return (users != null) ? users.size() : 0;
    }

    @Override
    public FarUserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched with findViewById; a recycled row reuses the
        // holder from its tag, which avoids repeated lookups while scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.distance_item, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.distance_item_avatar);
            holder.genderAge = (GenderAgeView) convertView.findViewById(R.id.distance_item_gender_age);
            holder.areaDistance = (TextView) convertView.findViewById(R.id.distance_item_address);
            holder.nick = (TextView) convertView.findViewById(R.id.distance_item_nick);
            holder.signature = (TextView) convertView.findViewById(R.id.distance_item_sign);
            holder.matchValue = (MatchValue) convertView.findViewById(R.id.distance_item_match);
            holder.time = (TextView) convertView.findViewById(R.id.distance_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FarUserInfo info = getItem(position);
        String nick = info.getNickname();
        String signature = info.getSignature();
        String time = TimeUtils.getTime(info.getMoment());
        int age = info.getAge();
        int gender = info.getGender();
        int match = info.getMatchValue();
        String location;
        // Region names are looked up only when both ids are non-zero; for example, a distance of 3
        // gives "<region>|3km" with both ids set, and just "3km" if either id is 0.
        if (info.getCityID() != 0 && info.getProvinceID() != 0) {
            location = new AreaDAO(context).getLocation(info.getCityID(), info.getProvinceID()) + "|" + info.getDistance() + "km";
        } else {
            location = info.getDistance() + "km";
        }
        // 显示头像
        if (info.getUrlOfAvatarThumb().equals("")) {
            if (info.getUrlOfAvatar().equals("")) {
                Picasso.with(context)
                        .load(R.mipmap.icon_default_boy)
                        .resize(80, 80)
                        .into(holder.avatar);
            } else {
                Picasso.with(context)
                        .load(info.getUrlOfAvatar())
                        .resize(80, 80)
                        .placeholder(R.mipmap.icon_default_boy)
                        .error(R.mipmap.icon_default_boy)
                        .into(holder.avatar);
            }
        } else {
            Picasso.with(context)
                    .load(info.getUrlOfAvatarThumb())
                    .resize(80, 80)
                    .placeholder(R.mipmap.icon_default_boy)
                    .error(R.mipmap.icon_default_boy)
                    .into(holder.avatar);
        }
        // Every view is set on each call because a recycled row still shows the previous item's
        // values.
        holder.nick.setText(nick);
        holder.signature.setText(signature);
        holder.time.setText(time);
        holder.genderAge.setGender(gender);
        holder.genderAge.setAge(age);
        holder.matchValue.setValue(match);
        holder.areaDistance.setText(location);
        return convertView;
    }

    /**
     * One instance per inflated row, kept in the row's tag.
     */
    class ViewHolder {
        private CircleImageView avatar;
        private GenderAgeView genderAge;
        private TextView areaDistance;
        private TextView nick;
        private TextView signature;
        private MatchValue matchValue;
        private TextView time;
    }
}
