/*
 * Binds a list of DynamicResp posts to item_circle rows, each showing the author's avatar,
 * nickname, age and gender, place and distance, time, up to six liker avatars, up to four comment
 * lines and a tagged picture. getView recycles rows through a ViewHolder kept as the view's tag
 * and clears the dynamically added children before refilling them. Tapping the like area calls
 * like, which sends a DELETE or a POST depending on the post's current like flag. On success the
 * callback updates the DynamicResp, the isLiked map, the row's views and both local post stores,
 * then calls notifyDataSetChanged so visible rows rebind from the data.
 */
package com.mivavel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.ImageLabelReq;
import com.mivavel.beans.SimpleUserInfo;
import com.mivavel.beans.Status;
import com.mivavel.db.AreaDAO;
import com.mivavel.db.CircleFollowDAO;
import com.mivavel.db.CircleNearDAO;
import com.mivavel.db.CoordinateDAO;
import com.mivavel.db.UserInfoDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.picturetag.PictureLayout;
import com.mivavel.tools.DistanceCalculator;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.StringFormatUtil;
import com.mivavel.tools.TimeUtils;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.GenderAgeView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CircleAdapter extends BaseAdapter {
    private Context context;
    private List<DynamicResp> dynamics;
    /**
     * Like state per list position, seeded from the posts once in the constructor and then written
     * by the like callbacks; positions added to the list later have no entry until they are liked
     * or unliked.
     */
    private HashMap<Integer, Boolean> isLiked;
    private boolean isLikeOrNot;

    public HashMap<Integer, Boolean> getIsLiked() {
        return isLiked;
    }

    /**
     * Replaces the map outright; getView reads the like icon state from DynamicResp.isLikeOrNot,
     * not from this map, so swapping it changes no row.
     */
    public void setIsLiked(HashMap<Integer, Boolean> isLiked) {
        this.isLiked = isLiked;
    }

    private LayoutInflater inflater;

    /**
     * The list is held by reference, so callers that change it must call notifyDataSetChanged.
     * initData reads dynamics.size(), so the list passed here must not be null even though
     * getCount treats null as empty.
     */
    public CircleAdapter(Context context, List<DynamicResp> dynamics) {
        this.context = context;
        this.dynamics = dynamics;
        isLiked = new HashMap<Integer, Boolean>();
        initData();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies each post's like flag into isLiked keyed by index; for example, three posts flagged
     * false, true, false give {0=false, 1=true, 2=false}.
     */
    private void initData() {
        for (int i = 0; i < dynamics.size(); i++) {
            isLiked.put(i, dynamics.get(i).isLikeOrNot());
            System.out.println("islike :" + isLiked.get(i));
        }

    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return dynamics != null ? dynamics.size() : 0;
    }

    @Override
    public DynamicResp getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a post if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_circle, null);
            holder.gv = (LinearLayout) convertView.findViewById(R.id.item_circle_gv);
            holder.lv = (LinearLayout) convertView.findViewById(R.id.item_circle_comment_list);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_circle_avatar);
            holder.nick = (BoldTextView) convertView.findViewById(R.id.item_circle_nick);
            holder.genderAge = (GenderAgeView) convertView.findViewById(R.id.item_circle_gender_age);
            holder.location = (BoldTextView) convertView.findViewById(R.id.item_circle_loc);
            holder.time = (TextView) convertView.findViewById(R.id.item_circle_time);
            holder.like_layout = (LinearLayout) convertView.findViewById(R.id.item_circle_praise);
            holder.like_iv = (ImageView) convertView.findViewById(R.id.item_circle_praise_icon);
            holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.item_circle_comment);
            holder.comment_more = (TextView) convertView.findViewById(R.id.item_circle_comment_more);
            holder.picture = (PictureLayout) convertView.findViewById(R.id.item_circle_picture);
            holder.like_count = (TextView) convertView.findViewById(R.id.circle_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous post's tags, liker avatars and comment
            // lines, which would pile up under the new ones without these clears. comment_more is
            // hidden again because it is only ever made visible further down.
            holder.picture.removeTags();
            holder.gv.removeAllViews();
            holder.lv.removeAllViews();
            holder.comment_more.setVisibility(View.GONE);
        }
        final DynamicResp dr = getItem(position);
        SimpleUserInfo authorInfo = dr.getSimpleUserInfo();
        List<ImageLabelReq> tags = dr.getImageLabels();
        List<BasicUserInfo> likes = dr.getLikes();
        List<DynamicCommentResp> comments = dr.getComments();
        /*判断Avatar是否为空*/
        if (authorInfo.getUrlOfAvatarThumb().equals("")) {
            if (authorInfo.getUrlOfAvatar().equals("")) {
                Picasso.with(context).load(R.mipmap.icon_default_boy)
                        .resize(80, 80)
                        .into(holder.avatar);
            } else {
                Picasso.with(context).load(authorInfo.getUrlOfAvatar()).resize(80, 80)
                        .placeholder(R.mipmap.icon_default_boy)
                        .error(R.mipmap.icon_default_boy)
                        .into(holder.avatar);
            }
        } else {
            Picasso.with(context).load(authorInfo.getUrlOfAvatarThumb()).resize(80, 80)
                    .placeholder(R.mipmap.icon_default_boy)
                    .error(R.mipmap.icon_default_boy)
                    .into(holder.avatar);
        }

        holder.nick.setText(authorInfo.getNickname());
        holder.genderAge.setAge(authorInfo.getAge());
        holder.genderAge.setGender(authorInfo.getGender());
        String addr;
        // With city id 0 the place text stays empty and only the distance is shown; otherwise
        // AreaDAO builds the place name from city and province ids.
        if (dr.getCityID() == 0) {
            addr = "";
        } else {
            addr = new AreaDAO(context).getLocation(dr.getCityID(), dr.getProvinceID());
        }
        // The viewer's saved coordinates are read from CoordinateDAO on every bind and compared
        // with the post's coordinates, so the map must hold both the longitude and latitude keys.
        Map<String, Double> map = new CoordinateDAO(context).getCoordinate();
        double distance = DistanceCalculator.calculateDistance(map.get("longitude"), map.get("latitude"), dr.getLongitude(), dr.getLatitude());
        if (addr.equals("")) {
            // The pattern keeps exactly two decimals and at least one integer digit, so 3.456
            // renders as 3.46km and 0.5 as 0.50km; with a place it becomes place + " | " +
            // distance.
            holder.location.setText(new DecimalFormat("######0.00").format(distance) + "km");
        } else {
            holder.location.setText(addr + " | " + new DecimalFormat("######0.00").format(distance) + "km");
        }
        holder.time.setText(TimeUtils.getTime(dr.getMoment()));


        // The icon follows the post's own flag, which the like callbacks keep current, so a rebind
        // after notifyDataSetChanged shows the new state.
        if (dr.isLikeOrNot()) {
            holder.like_iv.setImageResource(R.mipmap.circle_btn_praise_selected);
        } else {
            holder.like_iv.setImageResource(R.mipmap.circle_btn_praise_normal);
        }


        /*点赞*/
        int likeCount = likes.size();
        List<BasicUserInfo> showLike = new ArrayList<BasicUserInfo>();
        // At most six liker avatars are shown: ten likes copy likes[0..5], three copy all three.
        // The number beside them comes from getCountOfLike, not from the list size.
        if (likeCount >= 6) {
            likeCount = 6;
        }
        for (int i = 0; i < likeCount; i++) {
            showLike.add(likes.get(i));
        }
        holder.like_count.setText(dr.getCountOfLike() + "");
        showLikes(holder, showLike);
        /*评论*/
        int commentCount = comments.size();
        List<DynamicCommentResp> showComment = new ArrayList<DynamicCommentResp>();
        // At most four comments are listed; seven comments give a showComment of the first four,
        // while the link below reports the full server count.
        if (commentCount >= 4) {
            commentCount = 4;
        }
        for (int i = 0; i < commentCount; i++) {
            showComment.add(comments.get(i));
        }
        String wholeStr = "";
        String highlightStr = "";
        // Each listed comment becomes a new TextView whose nickname prefix is colored by
        // StringFormatUtil; for any type other than 0 or 1, wholeStr and highlightStr keep the
        // previous iteration's values, or stay empty on the first.
        for (DynamicCommentResp dcr : showComment) {
            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.circle_txt_dark));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            // Type 0 gives "nickname:content" with "nickname:" highlighted and requires a non-null
            // commenter.
            if (dcr.getType() == 0) {
                wholeStr = dcr.getCommentUserInfo().getNickname() + ":" + dcr.getCommentContent();
                highlightStr = dcr.getCommentUserInfo().getNickname() + ":";
            } else if (dcr.getType() == 1) {
                //回复：评论者为空则不显示，有被评论者时带@
                if (dcr.getCommentUserInfo() == null) {
                    continue;
                }
                if (dcr.getCommentedUserInfo() != null) {
                    // A reply to a known user carries the @ prefix; commenter n1 replying to n2
                    // with "hi" gives "n1:@n2 hi" with "n1:@n2" colored.
                    wholeStr = dcr.getCommentUserInfo().getNickname() + ":@" + dcr.getCommentedUserInfo().getNickname() + " " + dcr.getCommentContent();
                    highlightStr = dcr.getCommentUserInfo().getNickname() + ":@" + dcr.getCommentedUserInfo().getNickname();
                } else {
                    wholeStr = dcr.getCommentUserInfo().getNickname() + ":" + dcr.getCommentContent();
                    highlightStr = dcr.getCommentUserInfo().getNickname() + ":";
                }
            }
            tv.setText(new StringFormatUtil(context, wholeStr, highlightStr, R.color.small_txt).fillColor().getResult());
            holder.lv.addView(tv);
        }
        // The link is shown for any non-zero comment count, even when all comments are already
        // listed; a count of 12 gives 全部12条评论.
        if (dr.getCountOfComment() != 0) {
            holder.comment_more.setVisibility(View.VISIBLE);
            holder.comment_more.setText("全部" + dr.getCountOfComment() + "条评论");
        }


        /*照片*/
        if (dr.getUrlOfImageThumb() != null) {
            Picasso.with(context).load(dr.getUrlOfImageThumb())
                    .resize(720, 720)
                    .placeholder(R.mipmap.pic_show)
                    .error(R.mipmap.pic_non)
                    .into(holder.picture.getImageView());
        }
        // Tags are redrawn on every bind; removeTags above clears them first on recycled rows.
        holder.picture.showTags(tags);


        holder.like_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The like area stays disabled until the request's callback re-enables it, so a
                // second tap cannot send a second request for the same post meanwhile.
                holder.like_layout.setClickable(false);
                like(position, dr, holder, showLike);
            }
        });

        // Only a tap on the image itself reacts, toggling the tag overlay; any other PictureLayout
        // button id matches no case and does nothing.
        holder.picture.setButtonListeners(new PictureLayout.PictureLayoutClickListener() {
            @Override
            public void click(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.picture_layout_img:
                        holder.picture.showAndHideTags();
                        break;
                }
            }
        });


        return convertView;
    }

    /**
     * Appends one small circular avatar per user to gv, sized from item_circle_small_avatar_size
     * with a 12 px right margin; callers clear gv first. An empty thumbnail URL is passed to
     * Picasso as null, which shows the placeholder instead of raising an error for an empty path.
     */
    private void showLikes(final ViewHolder holder, List<BasicUserInfo> showLike) {
        for (BasicUserInfo bui : showLike) {
            CircleImageView cir = new CircleImageView(context);
            int size = context.getResources().getDimensionPixelOffset(R.dimen.item_circle_small_avatar_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = 12;
            cir.setLayoutParams(params);
            Picasso.with(context).load(TextUtils.isEmpty(bui.getUrlOfAvatarThumb()) ? null : bui.getUrlOfAvatarThumb())
                    .placeholder(R.mipmap.icon_default_boy)
                    .error(R.mipmap.icon_default_boy)
                    .into(cir);
            holder.gv.addView(cir);
        }
    }

    /*点赞分两个接口：post 为点赞 delete 为取消点赞*/
    private void like(final int position, final DynamicResp dr, final ViewHolder holder, final List<BasicUserInfo> showLike) {
        String uri = "http://203.0.113.10/mivavel/dynamic/interact/like/dynamic/" + String.valueOf(dr.getDynamicID());
        RequestHeader header = new RequestHeader("Authorization",
                JYApplication.getInstance().getToken());
        if (dr.isLikeOrNot()) {
            HttpConnection.getInstance().delete(uri, header, new HttpConnection.CallbackListener() {
                @Override
                public void callBack(String result) {
                    // Clickability is restored before parsing, so a failed or rejected request
                    // still lets the user tap again; an unparsable reply or any status code other
                    // than 5000 leaves all state unchanged.
                    holder.like_layout.setClickable(true);
                    Status status = JsonTool.jsonToObject(result, Status.class);
                    if (status == null || status.getStatusCode() != 5000) {
                        return;
                    }
                    holder.like_iv.setImageResource(R.mipmap.circle_btn_praise_normal);
                    isLiked.put(position, false);
                    dr.setLikeOrNot(false);
                    System.out.println("dr.islike" + dr.isLikeOrNot());
                    // The current user is removed by numeric id from both the shown list and the
                    // post's full like list; getUserID is parsed on every comparison and must hold
                    // a decimal integer.
                    for (Iterator<BasicUserInfo> it = showLike.iterator(); it.hasNext(); ) {
                        BasicUserInfo bui = it.next();
                        if (bui.getUserID() == Integer.parseInt(JYApplication.getInstance().getUserID())) {
                            it.remove();
                        }
                    }
                    for (Iterator<BasicUserInfo> it = dr.getLikes().iterator(); it.hasNext(); ) {
                        BasicUserInfo b = it.next();
                        if (b.getUserID() == Integer.parseInt(JYApplication.getInstance().getUserID())) {
                            it.remove();
                        }
                    }
                    // The count is adjusted locally rather than reread from the server, for
                    // example 7 becomes 6.
                    dr.setCountOfLike(dr.getCountOfLike() - 1);
                    holder.gv.removeAllViews();
                    showLikes(holder,showLike);
                    holder.like_count.setText(dr.getCountOfLike() + "");
                    // Both local post stores get the updated post, so lists reloaded from them
                    // keep the new like state.
                    new CircleFollowDAO(context).updateDynamic(dr);
                    new CircleNearDAO(context).updateDynamic(dr);
                    // 这一行可能已复用给别的动态：按数据重新绑定可见的行
                    notifyDataSetChanged();
                }
            });
        } else {
            HttpConnection.getInstance().post(uri, "", header, new HttpConnection.CallbackListener() {
                @Override
                public void callBack(String result) {
                    holder.like_layout.setClickable(true);
                    Status status = JsonTool.jsonToObject(result, Status.class);
                    if (status == null || status.getStatusCode() != 5000) {
                        return;
                    }
                    holder.like_iv.setImageResource(R.mipmap.circle_btn_praise_selected);
                    isLiked.put(position, true);
                    dr.setLikeOrNot(true);
                    System.out.println("dr.islike" + dr.isLikeOrNot());
                    // The new liker's avatar comes from locally stored user info; when none is
                    // stored, only the icon and the count change.
                    int id = Integer.parseInt(JYApplication.getInstance().getUserID());
                    BasicUserInfo bui = new UserInfoDAO(context).getBasicUserInfo(id);
                    if (bui != null) {
                        // Inserted at index 0 of both lists so the newest liker shows first; the
                        // count is then raised locally, for example 6 becomes 7.
                        showLike.add(0, bui);

                        dr.getLikes().add(0,bui);
                    }
                    dr.setCountOfLike(dr.getCountOfLike() + 1);
                    holder.gv.removeAllViews();
                    showLikes(holder,showLike);
                    holder.like_count.setText(dr.getCountOfLike() + "");
                    new CircleFollowDAO(context).updateDynamic(dr);
                    new CircleNearDAO(context).updateDynamic(dr);
                    // 这一行可能已复用给别的动态：按数据重新绑定可见的行
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Caches each row's child views so recycled rows skip the findViewById lookups; gv holds liker
     * avatars and lv holds the comment lines.
     */
    class ViewHolder {
        private CircleImageView avatar;
        private BoldTextView nick;
        private GenderAgeView genderAge;
        private BoldTextView location;
        private TextView time;
        private LinearLayout gv;
        private LinearLayout like_layout;
        private ImageView like_iv;

        private LinearLayout comment_layout;
        private LinearLayout lv;
        private TextView comment_more;
        private PictureLayout picture;
        private TextView like_count;
    }

}
