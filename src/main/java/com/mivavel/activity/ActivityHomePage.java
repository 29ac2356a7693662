/*
 * Shows another user's profile page. onCreate reads the user ID from the "userID" extra, binds the
 * views, then requests that user's profile with the stored token. When a reply parses, initData
 * fills the views and records the nickname, avatar URL and relation code. The click handlers reuse
 * these to open the circle or chat screens and to choose between following and unfollowing.
 * concern and unConcern change the follow button and the relation field only after the server
 * answers with status code 5000, so the field tracks the last confirmed state.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.HomePageReturn;
import com.mivavel.beans.Industry;
import com.mivavel.beans.Label;
import com.mivavel.beans.PersonalHomepage;
import com.mivavel.beans.Status;
import com.mivavel.beans.UserLabelBean;
import com.mivavel.db.AreaDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.XMLParser;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.DonutProgress;
import com.mivavel.widgets.GenderAgeView;
import com.mivavel.widgets.ReportWindow;
import com.mivavel.widgets.ViewPagerLabel;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityHomePage extends BaseActivity implements View.OnClickListener {

	/**
	 * ID of the user being viewed, or 0 when the extra is absent; it ends every request URL and is
	 * passed to the report window and to the screens opened from here.
	 */
	private int id;
	private TextView nick;
	private CircleImageView avatar;
	private TextView tv_fans;
	private TextView tv_follow;
	private TextView tv_gone;
	private TextView tv_want;
	private TextView industry;
	private GenderAgeView genderAge;
	private CircleImageView btn_dynamic;
	private TextView location;
	private TextView tv_signature;
	private DonutProgress match;
	private ViewPagerLabel labelsView;
	private Button follow;
	private View location_label;
	private Button btn_chat;
	private TextView tv_follow_btn;

	/**
	 * Holds the thumbnail URL when that is non-empty, otherwise the full avatar URL; it stays null
	 * when both are empty, and then the chat screen receives a null "receiveAvatar" extra.
	 */
	private String avatarUrl;
	private String nickname;
	private PersonalHomepage ph;
	/**
	 * Relation code from the server. 0 and 2 show the add label, 1 the already label and 3 the
	 * together label; onClick reads it to decide whether a tap follows or unfollows.
	 */
	private int relation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_home_page);
		id = getIntent().getIntExtra("userID", 0);

		initView();
		// Must come after initView, because the response callback writes straight into the bound
		// views.
		getDataFromServer();

	}

	private void initView() {
		btn_chat = (Button) findViewById(R.id.home_btn_chat);// 聊天
		industry = (TextView) findViewById(R.id.home_tv_industry);
		follow = (Button) findViewById(R.id.home_btn_concern);// 关注
		tv_follow_btn = (TextView) findViewById(R.id.home_tv_concern);// 关注
		nick = (TextView) findViewById(R.id.act_home_title);// 昵称
		avatar = (CircleImageView) findViewById(R.id.home_avatar);// 头像
		tv_fans = (TextView) findViewById(R.id.home_tv_fans_count);// 粉丝
		tv_follow = (TextView) findViewById(R.id.home_tv_focus_count);// 关注
		tv_gone = (TextView) findViewById(R.id.home_tv_beento_count);// 去过
		tv_want = (TextView) findViewById(R.id.home_tv_want_count);// 想去
		tv_signature = (TextView) findViewById(R.id.home_tv_sign);// 签名
		genderAge = (GenderAgeView) findViewById(R.id.home_gender_age);// 年龄
		location = (TextView) findViewById(R.id.home_tv_location);// 地址
		match = (DonutProgress) findViewById(R.id.home_match);// 匹配
		labelsView = (ViewPagerLabel) findViewById(R.id.home_labels);// 标签
		location_label = findViewById(R.id.home_location_label);// 地理位置标识
		btn_dynamic = (CircleImageView) findViewById(R.id.home_btn_twitter);// 动态
		btn_chat.setOnClickListener(this);
		follow.setOnClickListener(this);
		btn_dynamic.setOnClickListener(this);
	}

	public void report(View view) {
		ReportWindow rwindow = new ReportWindow(this);
		// Opens the report window in person mode for the viewed user's ID.
		rwindow.setType(ReportWindow.REPORT_TYPE_PERSON).setID(id).show();
	}

	private void initData(PersonalHomepage ph) {
		try {
			// Looks up the profile's industry ID in the bundled industry.xml; the entry's icon
			// name is then resolved as a mipmap resource in this package and decoded into a
			// bitmap.
			Industry in = XMLParser.getIndustryById(getResources().getAssets().open("industry.xml"), ph.getIndustry());
			if (in != null) {
				int resid = this.getResources().getIdentifier(in.getIcon(), "mipmap", this.getPackageName());
				Bitmap b = BitmapFactory.decodeResource(this.getResources(), resid);
				ImageSpan imgSpan = new ImageSpan(this, b);
				// The text "icon" only carries the image. The span covers all four characters, so
				// the TextView draws the bitmap in their place. An IOException from opening the
				// asset is printed, and the rest of initData still runs.
				SpannableString spannableString = new SpannableString("icon");
				spannableString.setSpan(imgSpan, 0, "icon".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				industry.setText(spannableString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		nickname = ph.getNickname();
		nick.setText(ph.getNickname());
		// Avatar source order: thumbnail URL, then full URL, then the bundled default image; the
		// default image is also the placeholder and the error image for either URL.
		if (ph.getUrlOfAvatarThumb().equals("")) {
			if (ph.getUrlOfAvatar().equals("")) {
				Picasso.with(this).load(R.mipmap.icon_default_boy).into(avatar);
			} else {
				avatarUrl = ph.getUrlOfAvatar();
				Picasso.with(this).load(ph.getUrlOfAvatar()).placeholder(R.mipmap.icon_default_boy).error(R.mipmap.icon_default_boy).into(avatar);
			}
		} else {
			avatarUrl = ph.getUrlOfAvatarThumb();
			Picasso.with(this).load(ph.getUrlOfAvatarThumb()).placeholder(R.mipmap.icon_default_boy).error(R.mipmap.icon_default_boy).into(avatar);
		}

		// Concatenating with "" turns each count into text; an int passed straight to setText
		// would be read as a string resource ID.
		tv_fans.setText("" + ph.getUserCount().getCountOfFans());
		tv_follow.setText("" + ph.getUserCount().getCountOfFollow());
		tv_signature.setText(ph.getSignature());
		tv_gone.setText("" + ph.getUserCount().getCountOfBeenToScenic());
		tv_want.setText("" + ph.getUserCount().getCountOfWantToScenic());

		// If either the city ID or the province ID is 0, the whole location label is hidden.
		// Otherwise AreaDAO turns the pair into display text.
		if (ph.getCityID() == 0 || ph.getProvinceID() == 0) {
			location_label.setVisibility(View.GONE);
		} else {
			location.setText(new AreaDAO(this).getLocation(ph.getCityID(), ph.getProvinceID()));
		}
		match.setProgress(ph.getMatchValue());
		labelsView.setAdapter(getLabels(ph));
		genderAge.setGender(ph.getGender());
		genderAge.setAge(ph.getAge());

		relation = ph.getRelation();
		// Codes 0 and 2 look the same here; they differ only in the state a follow moves them to,
		// which is 1 or 3 in concern. A code outside 0 to 3 leaves the button as the layout
		// defines it.
		if (relation == 0) {
			follow.setBackgroundResource(R.drawable.home_noconcern);
			tv_follow_btn.setText(R.string.concern_add);
			tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern));
		} else if (relation == 1) {
			follow.setBackgroundResource(R.drawable.home_concern);
			tv_follow_btn.setText(R.string.concern_already);
			tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern_already));
		} else if (relation == 2) {
			follow.setBackgroundResource(R.drawable.home_noconcern);
			tv_follow_btn.setText(R.string.concern_add);
			tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern));
		} else if (relation == 3) {
			follow.setBackgroundResource(R.drawable.home_together_concern);
			tv_follow_btn.setText(R.string.concern_together);
			tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern_together));
		}
		System.out.println("concern : " + tv_follow_btn.getText().toString());
		// The newest dynamic picture uses the same thumbnail-then-full fallback. pic_show is shown
		// while loading and pic_non on error or when neither URL exists.
		if (ph.getUrlOfNewestDynamicPicThumb().equals("")) {
			if (ph.getUrlOfNewestDynamicPic().equals("")) {
				Picasso.with(this).load(R.mipmap.pic_non).into(btn_dynamic);
			} else {
				Picasso.with(this).load(ph.getUrlOfNewestDynamicPic()).placeholder(R.mipmap.pic_show).error(R.mipmap.pic_non).into(btn_dynamic);
			}
		} else {
			Picasso.with(this).load(ph.getUrlOfNewestDynamicPicThumb()).placeholder(R.mipmap.pic_show).error(R.mipmap.pic_non).into(btn_dynamic);
		}
	}

	private void getDataFromServer() {
		// Sends a GET for the profile of id, with the token as the Authorization header.
		String uri = "http://203.0.113.10/mivavel/userInfo/homepage/" + id;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());

		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				// A reply equal to "fail" is ignored. Otherwise the JSON is parsed and the views
				// are filled only when it contains a personal homepage, which is also kept in ph.
				if (!result.equals("fail")) {
					HomePageReturn hpr = JsonTool.jsonToObject(result, HomePageReturn.class);
					ph = hpr.getPersonalHomepage();
					if (ph != null)
						initData(ph);
				}
			}
		});
	}

	/**
	 * Turns each user label bean into a Label for the pager adapter. The colour gets a "bg_"
	 * prefix, so a colour value of red becomes bg_red.
	 */
	private ArrayList<Label> getLabels(PersonalHomepage ph) {
		List<UserLabelBean> ulbs = ph.getUserLabels();
		ArrayList<Label> lbs = new ArrayList<Label>();
		for (UserLabelBean ulb : ulbs) {
			Label lb = new Label();
			lb.setId((int) ulb.getUserLabelID());
			lb.setIcon(ulb.getUserLabelIcon());
			lb.setName(ulb.getUserLabelName());
			lb.setColor("bg_" + ulb.getUserLabelColour());
			lbs.add(lb);
		}
		return lbs;
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The circle and chat screens receive nickname and avatarUrl as last set by initData;
		// before the profile arrives these are still null.
		switch (v.getId()) {
		case R.id.home_btn_twitter:
			Intent intent = new Intent(this, ActivityUserCircle.class);
			intent.putExtra("id", id);
			intent.putExtra("title", nickname);
			startActivity(intent);
			break;
		case R.id.home_btn_chat:
			// 进入聊天
			Intent chatIntent = new Intent(this, ActivityChat.class);
			chatIntent.putExtra("userName", nickname);
			chatIntent.putExtra("userID", id);
			chatIntent.putExtra("receiveAvatar", avatarUrl);
			startActivity(chatIntent);
			break;
		case R.id.home_btn_concern:
			// Codes 0 and 2 send a follow, and 1 and 3 send an unfollow; any other code makes the
			// tap do nothing.
			if (relation == 0 || relation == 2) {
				concern(relation);
			} else if (relation == 1 || relation == 3) {
				unConcern(relation);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Posts an empty body to the follow URI. rel is the code captured at tap time. On status 5000,
	 * code 0 becomes 1 with the already label, and 2 becomes 3 with the together label; any other
	 * reply changes nothing.
	 */
	private void concern(final int rel) {
		String uri = "http://203.0.113.10/mivavel/userRelation/follow/users/" + id;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, "", header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				Status status = JsonTool.jsonToObject(result, Status.class);
				if (status == null || status.getStatusCode() != 5000) {
					return;
				}
				if (rel == 0) {
					follow.setBackgroundResource(R.drawable.home_concern);
					tv_follow_btn.setText(R.string.concern_already);
					tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern_already));
					relation = 1;
				} else {
					if (rel == 2) {
						follow.setBackgroundResource(R.drawable.home_together_concern);
						tv_follow_btn.setText(R.string.concern_together);
						tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern_together));
						relation = 3;
					}
				}
				System.out.println("concern : " + tv_follow_btn.getText().toString());
			}
		});
	}

	private void unConcern(final int rel) {
		// Sends a DELETE to the same URI that concern posts to.
		String uri = "http://203.0.113.10/mivavel/userRelation/follow/users/" + id;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());

		HttpConnection.getInstance().delete(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				Status status = JsonTool.jsonToObject(result, Status.class);
				if (status == null || status.getStatusCode() != 5000) {
					return;
				}
				// On status 5000, code 1 becomes 0 and code 3 becomes 2; both show the add label
				// again. Any other status, or a reply that does not parse, leaves the button and
				// relation untouched.
				if (rel == 1) {
					follow.setBackgroundResource(R.drawable.home_noconcern);
					tv_follow_btn.setText(R.string.concern_add);
					tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern));
					relation = 0;
				} else {
					if (rel == 3) {
						follow.setBackgroundResource(R.drawable.home_noconcern);
						tv_follow_btn.setText(R.string.concern_add);
						tv_follow_btn.setTextColor(getResources().getColor(R.color.txt_concern));
						relation = 2;
					}
				}
				System.out.println("concern : " + tv_follow_btn.getText().toString());
			}
		});
	}

}
