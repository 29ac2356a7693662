/*
 * Shows one circle post (a "dynamic") with its comments, and lets the user like it, comment or
 * reply on it, and report or delete it. onCreate reads the post ID from the intent, starts getData
 * and builds the input bar and emoji pager. When the post arrives, the handler's WHAT_LOAD case
 * picks the report or delete button and calls initListView, which adds the header from initHeader
 * and fills the comment list. The list dcrs is shared by the adapter, publishComment, refresh and
 * loadMore, and cb carries the pending comment or reply target until a send succeeds. Likes and
 * deletion go to the server first, and their results are then written into CircleFollowDAO and
 * CircleNearDAO.
 */
package com.mivavel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.CircleDetailAdapter;
import com.mivavel.beans.BasicUserInfo;
import com.mivavel.beans.CommentBean;
import com.mivavel.beans.CommentReturn;
import com.mivavel.beans.DynamicCommentResp;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.DynamicReturn;
import com.mivavel.beans.SimpleUserInfo;
import com.mivavel.beans.Status;
import com.mivavel.db.AreaDAO;
import com.mivavel.db.CircleFollowDAO;
import com.mivavel.db.CircleNearDAO;
import com.mivavel.db.CoordinateDAO;
import com.mivavel.db.UserInfoDAO;
import com.mivavel.emoji.ChatEmoji;
import com.mivavel.emoji.FaceAdapter;
import com.mivavel.emoji.FaceConversionUtil;
import com.mivavel.emoji.ViewPagerAdapter;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.HttpConnection.CallbackListener;
import com.mivavel.http.RequestHeader;
import com.mivavel.picturetag.PictureLayout;
import com.mivavel.picturetag.PictureLayout.PictureLayoutClickListener;
import com.mivavel.tools.DistanceCalculator;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.TimeUtils;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.GenderAgeView;
import com.mivavel.widgets.JyPopWindow;
import com.mivavel.widgets.JyPopWindow.PopClickListener;
import com.mivavel.widgets.PullToRefreshView;
import com.mivavel.widgets.PullToRefreshView.OnFooterRefreshListener;
import com.mivavel.widgets.PullToRefreshView.OnHeaderRefreshListener;
import com.mivavel.widgets.ReportWindow;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCircleDetail extends BaseActivity implements
		OnItemClickListener, OnClickListener, OnFooterRefreshListener,
		OnHeaderRefreshListener {

	private Button btn_report, btn_delete, btn_emoji, btn_send;
	private PullToRefreshView pv;
	private ListView lv;
	private EditText ed_input;
	private CircleDetailAdapter adapter;
	/**
	 * Stays null until getData's callback succeeds; initListView and initHeader read it, so they
	 * run only from the WHAT_LOAD message.
	 */
	private DynamicResp dynamic;
	/**
	 * Created during construction on the UI thread, so HTTP callbacks send it a message code
	 * rather than finishing the pull-to-refresh views themselves; each code matches one kind of
	 * request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD:
				// The author of the post sees delete and anyone else sees report; the stored user
				// ID string is parsed as an int for the comparison. Without user info, neither
				// button is changed.
				SimpleUserInfo sui = dynamic.getSimpleUserInfo();
				if (sui != null) {
					if (sui.getUserID() != Integer.parseInt(JYApplication
							.getInstance().getUserID())) {
						btn_report.setVisibility(View.VISIBLE);
						btn_delete.setVisibility(View.GONE);
					} else {
						btn_delete.setVisibility(View.VISIBLE);
						btn_report.setVisibility(View.GONE);
					}
				}
				// The list is built only here, after dynamic is set.
				initListView();
				break;
			case WHAT_REFRESH:
				// Ends the header spinner with a label followed by getTime's month-day hour:minute
				// stamp.
				pv.onHeaderRefreshComplete("更新于：" + getTime());
				break;
			case WHAT_MORE:
				pv.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes 1, 2 and 3, each derived from the one before so they stay distinct.
	 */
	private final static int WHAT_LOAD = 1;
	private final static int WHAT_REFRESH = WHAT_LOAD + 1;
	private final static int WHAT_MORE = WHAT_REFRESH + 1;
	
	/**
	 * Post ID taken from the intent, 0 when the extra is absent; it goes into every request URI.
	 */
	private long dynamicID;
	/**
	 * Caller tag from the intent; when it equals "personal", publishComment also asks
	 * ActivityUserCircle to refresh.
	 */
	private String field;

	private Context context;
	private InputMethodManager manager;

	private OnCorpusSelectedListener mListener;
	private View emojiLabel;
	private List<List<ChatEmoji>> emojis;
	/**
	 * Index into faceAdapters, which is one less than the pager position because pager page 0 is a
	 * blank padding view.
	 */
	private int currentEmojiPage = 0;
	private ViewPager emojiContainer;
	/**
	 * Pager pages: a blank view, one GridView per emoji list, then another blank view.
	 */
	private ArrayList<View> pages;
	private LinearLayout emojiIndexer;
	/**
	 * One dot per pager page, including the two blank ends, whose dots stay hidden.
	 */
	private ArrayList<ImageView> pointViews;
	private List<FaceAdapter> faceAdapters;
	
	/**
	 * The adapter holds this same list instance, so requests change it in place and then notify
	 * the adapter; replacing the list would leave the adapter showing the old one.
	 */
	private List<DynamicCommentResp> dcrs = new ArrayList<DynamicCommentResp>();
	/**
	 * Request body for the next comment. Tapping a comment turns it into a reply, send fills in
	 * the text, and a successful post swaps in a fresh bean, so the next comment is no longer a
	 * reply.
	 */
	private CommentBean cb = new CommentBean();
	
	private String getTime() {
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Pattern for getTime; instance fields are initialized before any method can run, so declaring
	 * it after getTime is fine.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_circle_detail);
		context = this;
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Each inner list of the shared emoji lists becomes one grid page in initEmojiPager, so
		// this must be set before initView runs.
		emojis = FaceConversionUtil.getInstance().emojiLists;

		Intent intent = getIntent();
		dynamicID = intent.getLongExtra("dynamicID", 0);
		field = intent.getStringExtra("field");
		
		// The request is started before initView, but the report and delete buttons that WHAT_LOAD
		// toggles are only found inside initView.
		getData(dynamicID);

		initView();

	}

	private void getData(long dynamicID) {
		// Fetches the post by ID, sending the stored token as the Authorization header.
		String uri = "http://203.0.113.64/mivavel/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization",
				JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header,
				new CallbackListener() {
					@Override
					public void callBack(String result) {
						System.out.println("detail = " + result);
						// On the "fail" result, a parse failure or an empty dynamics list, nothing
						// happens and the screen stays without its list.
						if (!result.equals("fail")) {
							DynamicReturn dReturn = JsonTool.jsonToObject(
									result, DynamicReturn.class);
							List<DynamicResp> drs = dReturn == null ? null : dReturn.getDynamics();
							if (drs == null || drs.size() == 0) {
								return;
							}
							// Only the first returned dynamic is shown.
							dynamic = drs.get(0);
							handler.sendEmptyMessage(WHAT_LOAD);
						}
					}
				});
	}

	private void initView() {
		btn_report = (Button) findViewById(R.id.circle_detail_report);
		btn_delete = (Button) findViewById(R.id.circle_detail_delete);
		btn_emoji = (Button) findViewById(R.id.circle_detail_emoji);
		btn_send = (Button) findViewById(R.id.circle_detail_send);
		ed_input = (EditText) findViewById(R.id.circle_detail_input);

		emojiContainer = (ViewPager) findViewById(R.id.circle_detail_emoji_container);
		emojiIndexer = (LinearLayout) findViewById(R.id.circle_detail_emoji_indexer);
		emojiLabel = findViewById(R.id.circle_detail_emoji_label);

		// Order matters: initPointView creates one dot per page built by initEmojiPager, and
		// initData attaches those pages to the pager.
		initEmojiPager();
		initPointView();
		initData();
		btn_emoji.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		ed_input.setOnClickListener(this);
		
	}
	
	/**
	 * Opens a report window typed as a post report for dynamicID.
	 */
	public void report(View view) {
		new ReportWindow(this).setType(ReportWindow.REPORT_TYPE_DYNAMIC).setDynamicID(dynamicID)
				.show();
	}

	/**
	 * Asks for confirmation; only the positive button goes on to delete.
	 */
	public void delete(View view) {
		new JyPopWindow(this)
				.setTitle(getResources().getString(R.string.delete_dynamic))
				.setPositiveText(
						getResources().getString(R.string.confirm))
				.setNegativeText(
						getResources().getString(R.string.cancel))
				.setPopClickListener(new PopClickListener() {
					@Override
					public void popClick(int buttonId) {
						switch (buttonId) {
						case JyPopWindow.BUTTON_POSITIVE:
							deleteDynamic(dynamicID);
							break;
						default:
							break;
						}
					}
				}).show();

	}

	/**
	 * Sends DELETE for the post. Only when the status code equals 5000 does it remove the post
	 * from both local circle tables and close the screen; any other result leaves everything as it
	 * is.
	 */
	private void deleteDynamic(final long dynamicID) {
		String uri = "http://203.0.113.64/mivavel/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization",
				JYApplication.getInstance().getToken());
		HttpConnection.getInstance().delete(uri, header,
				new CallbackListener() {

					@Override
					public void callBack(String result) {
						Status status = JsonTool.jsonToObject(result, Status.class);
						if (status == null || status.getStatusCode() != 5000) {
							return;
						}
						CircleFollowDAO followDao = new CircleFollowDAO(ActivityCircleDetail.this);
						followDao.delete(dynamicID);
						CircleNearDAO nearDao = new CircleNearDAO(ActivityCircleDetail.this);
						nearDao.delete(dynamicID);
						finish();
					}
				});
	}

	private void initListView() {
		pv = (PullToRefreshView) findViewById(R.id.circle_detail_pv);
		lv = (ListView) findViewById(R.id.act_circle_detail_list);

		// isSelectable is false, so tapping the header is not reported as an item click. The
		// header is added before setAdapter.
		lv.addHeaderView(initHeader(), null, false);
		// Seeds dcrs with the comments delivered together with the post.
		dcrs.addAll(dynamic.getComments());
		adapter = new CircleDetailAdapter(this, dcrs);
		lv.setAdapter(adapter);

		pv.setOnFooterRefreshListener(this);
		pv.setOnHeaderRefreshListener(this);
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Toggles the keyboard so the user can type the reply.
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				ListView lv = (ListView) parent;
				// Reads the item from the parent's adapter rather than from dcrs. With a header
				// view, ListView wraps the adapter, so position counts the header, and the
				// wrapper's getItem maps the position back to the comment.
				DynamicCommentResp dcr = (DynamicCommentResp) lv.getAdapter().getItem(position);
				// Type 1 with the comment ID and its author makes the next sent comment a reply.
				cb.setcID(dcr.getCommentID());
				cb.setType(1);
				cb.setTargetUserID(dcr.getCommentUserInfo().getUserID());
			}
		});
	}

	/**
	 * Builds the post header: avatar, nickname, gender and age, area and distance, time, the
	 * picture with its tags, and the like row with its click handlers.
	 */
	private View initHeader() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.header_circle_detail, null);

		final LinearLayout gv = (LinearLayout) view
				.findViewById(R.id.header_circle_gv);

		CircleImageView avatar = (CircleImageView) view
				.findViewById(R.id.header_circle_avatar);

		BoldTextView nick = (BoldTextView) view
				.findViewById(R.id.header_circle_nick);

		GenderAgeView genderAgeView = (GenderAgeView) view
				.findViewById(R.id.header_circle_gender_age);

		BoldTextView loc = (BoldTextView) view.findViewById(R.id.header_circle_loc);

		TextView time = (TextView) view.findViewById(R.id.header_circle_time);

		final PictureLayout picture = (PictureLayout) view
				.findViewById(R.id.header_circle_picture);

		final LinearLayout praise_view = (LinearLayout) view
				.findViewById(R.id.header_circle_praise);

		final ImageView like_iv = (ImageView) view
				.findViewById(R.id.header_circle_praise_icon);

		LinearLayout com_view = (LinearLayout) view
				.findViewById(R.id.header_circle_comment);

		final TextView likeCount = (TextView) view
				.findViewById(R.id.header_circle_like_count);

		String avatarUrl = dynamic.getSimpleUserInfo().getUrlOfAvatarThumb();
		// The avatar tries the thumbnail, then the full image, then the default icon.
		if (avatarUrl.equals("")) {
			if (dynamic.getSimpleUserInfo().getUrlOfAvatar().equals("")) {
				Picasso.with(this).load(R.mipmap.icon_default_boy)
						.into(avatar);
			} else {
				Picasso.with(this)
						.load(dynamic.getSimpleUserInfo().getUrlOfAvatar())
						.placeholder(R.mipmap.register_icon_head)
						.error(R.mipmap.icon_default_boy).into(avatar);
			}
		} else {
			Picasso.with(this).load(avatarUrl)
					.placeholder(R.mipmap.icon_default_boy)
					.error(R.mipmap.icon_default_boy).into(avatar);
		}

		nick.setText(dynamic.getSimpleUserInfo().getNickname());

		genderAgeView.setGender(dynamic.getSimpleUserInfo().getGender());
		genderAgeView.setAge(dynamic.getSimpleUserInfo().getAge());

		String addr = "";
		// City ID 0 means no location text; otherwise AreaDAO turns the city and province IDs into
		// text.
		if (dynamic.getCityID() == 0) {
			addr = "";
		} else {
			AreaDAO areaDao = new AreaDAO(this);
			addr = areaDao.getLocation(dynamic.getCityID(), dynamic.getProvinceID());
		}
		CoordinateDAO coordinateDao = new CoordinateDAO(this);
		// Distance from the stored device coordinates to the post. The 0.00 pattern keeps two
		// decimals, so 3.14159 prints as 3.14km and 0.5 prints as 0.50km.
		Map<String, Double> map = coordinateDao.getCoordinate();
		double distance = DistanceCalculator.calculateDistance(
				map.get("longitude"), map.get("latitude"),
				dynamic.getLongitude(), dynamic.getLatitude());
		// Without an area name only the distance is shown; otherwise the text reads like "area |
		// 3.14km".
		if (addr.equals("")) {
			loc.setText(new DecimalFormat("######0.00").format(distance)
					+ "km");
		} else {
			loc.setText(addr + " | "
					+ new DecimalFormat("######0.00").format(distance) + "km");
		}

		time.setText(TimeUtils.getTime(dynamic.getMoment()));

		if (dynamic.isLikeOrNot()) {
			like_iv.setImageResource(R.mipmap.circle_btn_praise_selected);
		} else {
			like_iv.setImageResource(R.mipmap.circle_btn_praise_normal);
		}
		// Only the first six likers get avatars. With 9 likes, lCount is 6, while likeCount still
		// shows the server's count of 9.
		final List<BasicUserInfo> likes = dynamic.getLikes();
		int likeUserCount = likes.size();
		int lCount = 0;
		if (likeUserCount >= 6) {
			lCount = 6;
		} else {
			lCount = likeUserCount;
		}
		// A separate list of the shown avatars; like() edits both this list and dynamic's full
		// likes list.
		final List<BasicUserInfo> showLike = new ArrayList<BasicUserInfo>();
		for (int i = 0; i < lCount; i++) {
			showLike.add(likes.get(i));
		}
		showLikes(gv, showLike);
		likeCount.setText(dynamic.getCountOfLike() + "");

		Picasso.with(context).load(dynamic.getUrlOfImageThumb())
				.placeholder(R.mipmap.pic_show).error(R.mipmap.pic_non)
				.into(picture.getImageView());
		// Tapping the image toggles its tags.
		picture.setButtonListeners(new PictureLayoutClickListener() {

			@Override
			public void click(View view) {
				if (view.getId() == R.id.picture_layout_img) {
					picture.showAndHideTags();
				}
			}
		});
		picture.showTags(dynamic.getImageLabels());

		praise_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until the like request's callback re-enables it, so a second tap
				// cannot send a duplicate request meanwhile.
				praise_view.setClickable(false);
				// The current liked state decides the request: liked sends DELETE (unlike) and not
				// liked sends POST (like).
				like(dynamic.isLikeOrNot(), like_iv, praise_view, showLike, gv, likeCount);
			}
		});
		com_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		return view;
	}

	/**
	 * The same URI serves both cases. Each callback first re-enables the clicked view whatever the
	 * result, and changes the icon, lists, count and stored post only when the status code equals
	 * 5000.
	 */
	private void like(boolean islike,
			final ImageView imageView,
			final View view,
			final List<BasicUserInfo> showLike, final LinearLayout gv, final TextView likeCount) {
		final String uri = "http://203.0.113.64/mivavel/dynamic/interact/like/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization",
				JYApplication.getInstance().getToken());
		if (islike) {
			HttpConnection.getInstance().delete(uri, header,
					new CallbackListener() {
						@Override
						public void callBack(String result) {
							view.setClickable(true);
							Status status = JsonTool.jsonToObject(result, Status.class);
							if (status == null || status.getStatusCode() != 5000) {
								return;
							}
							imageView.setImageResource(R.mipmap.circle_btn_praise_normal);
							dynamic.setLikeOrNot(false);
							// Removes the current user from the shown avatars and from the full
							// likes list.
							Iterator<BasicUserInfo> it = showLike.iterator();
							while (it.hasNext()) {
								BasicUserInfo bui = it.next();
								if (bui.getUserID() == Integer
										.parseInt(JYApplication.getInstance()
												.getUserID())) {
									it.remove();
								}
							}
							it = dynamic.getLikes().iterator();
							while (it.hasNext()) {
								BasicUserInfo b = it.next();
								if (b.getUserID() == Integer
										.parseInt(JYApplication.getInstance()
												.getUserID())) {
									it.remove();
								}
							}
							// The count is adjusted locally rather than fetched again.
							dynamic.setCountOfLike(dynamic.getCountOfLike() - 1);
							// The row is cleared first because showLikes only appends.
							gv.removeAllViews();
							likeCount.setText(dynamic.getCountOfLike() + "");
							showLikes(gv, showLike);

							// Writes the changed post into both local circle tables so lists
							// elsewhere show the new state.
							CircleFollowDAO followDao = new CircleFollowDAO(context);
							followDao.updateDynamic(dynamic);
							CircleNearDAO nearDao = new CircleNearDAO(context);
							nearDao.updateDynamic(dynamic);
						}
					});
		} else {
			// Liking posts an empty body to the same URI.
			HttpConnection.getInstance().post(uri, "", header,
					new CallbackListener() {
						@Override
						public void callBack(String result) {
							view.setClickable(true);
							Status status = JsonTool.jsonToObject(result, Status.class);
							if (status == null || status.getStatusCode() != 5000) {
								return;
							}
							imageView.setImageResource(R.mipmap.circle_btn_praise_selected);
							dynamic.setLikeOrNot(true);
							int id = Integer.parseInt(JYApplication
									.getInstance().getUserID());
							UserInfoDAO userInfoDao = new UserInfoDAO(context);
							BasicUserInfo bui = userInfoDao.getBasicUserInfo(id);
							// The new avatar goes first; if the local user record is missing, only
							// the count changes.
							if (bui != null) {
								showLike.add(0, bui);
								dynamic.getLikes().add(0, bui);
							}
							dynamic.setCountOfLike(dynamic.getCountOfLike() + 1);
							gv.removeAllViews();
							showLikes(gv, showLike);
							likeCount.setText(dynamic.getCountOfLike() + "");

							CircleFollowDAO followDao = new CircleFollowDAO(context);
							followDao.updateDynamic(dynamic);
							CircleNearDAO nearDao = new CircleNearDAO(context);
							nearDao.updateDynamic(dynamic);
						}
					});
		}
	}

	/**
	 * Appends one small round avatar per user, sized from item_circle_small_avatar_size with a 12
	 * px right margin. Callers clear gv beforehand when redrawing.
	 */
	private void showLikes(LinearLayout gv, List<BasicUserInfo> showLike) {
		for (BasicUserInfo basicUserInfo : showLike) {
			CircleImageView cir = new CircleImageView(this);
			int size = getResources().getDimensionPixelOffset(
					R.dimen.item_circle_small_avatar_size);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = 12;
			cir.setLayoutParams(params);
			Picasso.with(this).load(basicUserInfo.getUrlOfAvatarThumb())
					.error(R.mipmap.icon_default_boy).into(cir);
			gv.addView(cir);
		}
	}
	

	/**
	 * Page 0 and the last page are blank views; onPageSelected bounces off them, so the pager only
	 * rests on grid pages.
	 */
	private void initEmojiPager() {
		pages = new ArrayList<View>();
		View nullView1 = new View(context);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pages.add(nullView1);

		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(context);
			FaceAdapter faceAdapter = new FaceAdapter(context, emojis.get(i));
			view.setAdapter(faceAdapter);
			faceAdapters.add(faceAdapter);
			// Every grid reports taps to this activity, and onItemClick uses currentEmojiPage to
			// pick the matching adapter.
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pages.add(view);
		}

		View nullView2 = new View(context);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pages.add(nullView2);
	}

	/**
	 * Dot i matches page i. The end dots are hidden, and dot 1 starts highlighted because the
	 * pager opens on page 1.
	 */
	private void initPointView() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pages.size(); i++) {
			imageView = new ImageView(context);
			imageView.setBackgroundResource(R.mipmap.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			// The dots are fixed at 8x8 px, overriding the wrap_content size above.
			layoutParams.width = 8;
			layoutParams.height = 8;
			System.out.println("**123***" + emojiIndexer);
			emojiIndexer.addView(imageView, layoutParams);
			if (i == 0 || i == pages.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.mipmap.d2);
			}
			pointViews.add(imageView);

		}
	}

	private void initData() {
		emojiContainer.setAdapter(new ViewPagerAdapter(pages));
		// Opens on the first grid page, whose adapter index is 0.
		emojiContainer.setCurrentItem(1);
		currentEmojiPage = 0;
		emojiContainer.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 2 maps to adapter index 1, for example.
				currentEmojiPage = position - 1;
				drawPoint(position);
				// A blank end page sends the pager back to the neighbouring grid: position 0 goes
				// to 1, and the last position goes to the one before it. With 3 emoji lists there
				// are 5 pages, so position 4 returns to 3. The jump fires onPageSelected again,
				// which sets currentEmojiPage for that grid.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						emojiContainer.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(
								R.mipmap.d2);
					} else {
						emojiContainer.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource(
								R.mipmap.d2);
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Highlights the dot at position and dims the others; the loop starts at 1 because dot 0 is
	 * always hidden.
	 */
	private void drawPoint(int position) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (position == i) {
				pointViews.get(i).setBackgroundResource(
						R.mipmap.d2);
			} else {
				pointViews.get(i).setBackgroundResource(
						R.mipmap.d1);
			}
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Handles taps in the emoji grids; comment taps have their own listener set in
		// initListView.
		ChatEmoji emoji = faceAdapters.get(currentEmojiPage).getItem(position);
		// The delete key removes a whole bracketed emoji code when the character before the cursor
		// is ']', by searching back for '['. For "hi[smile]" with the cursor at 9, start is 2, so
		// delete(2, 9) leaves "hi". Otherwise it removes one character, and at cursor 0 nothing is
		// removed.
		if (emoji.getId() == R.mipmap.face_del_icon) {
			int selection = ed_input.getSelectionStart();
			String text = ed_input.getText().toString();
			if (selection > 0) {
				String lastChar = text.substring(selection - 1, selection);
				if ("]".equals(lastChar)) {
					int start = text.lastIndexOf("[", selection - 1);
					ed_input.getText().delete(start, selection);
					return;
				}
				ed_input.getText().delete(selection - 1, selection);
			}
		}
		// Only emojis that have a character code are inserted. addFace builds the image span,
		// which is appended at the end of the text, not at the cursor.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(emoji);

			SpannableString spannableString = FaceConversionUtil.getInstance()
					.addFace(context, emoji.getId(), emoji.getCharacter());
			ed_input.append(spannableString);
		}
	}

	/**
	 * 表情选择监听器
	 */
	public interface OnCorpusSelectedListener {

		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not already the hidden state
	 * and some view has focus.
	 */
	private void hideKeyboard() {
		if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_detail_emoji:
			hideKeyboard();
			// Toggles the emoji panel between gone and visible.
			if (emojiLabel.getVisibility() == View.GONE) {
				emojiLabel.setVisibility(View.VISIBLE);
			} else if (emojiLabel.getVisibility() == View.VISIBLE) {
				emojiLabel.setVisibility(View.GONE);
			}
			break;
		// Send hides the panel, copies the text into cb (which may already be a reply) and posts
		// it. publishComment serializes cb before returning, so clearing the input afterwards does
		// not change the request.
		case R.id.circle_detail_send:
			emojiLabel.setVisibility(View.GONE);
			cb.setCommentContent(ed_input.getText().toString());
			publishComment();
			hideKeyboard();
			ed_input.setText("");
			break;
		case R.id.circle_detail_input:
			emojiLabel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	private void publishComment() {
		String uri = "http://203.0.113.64/mivavel/dynamic/interact/comment/dynamic/" + dynamicID;
		String data = "";
		try {
			// If serialization throws, data stays empty and the request is still sent.
			data = JsonTool.objectToJson(cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, data, header, new CallbackListener() {
			
			@Override
			public void callBack(String result) {
				if (!result.equals("fail")) {
					CommentReturn cr = JsonTool.jsonToObject(result, CommentReturn.class);
					if (cr == null || cr.getComments() == null) {
						return;
					}
					// The response carries the comment list, which replaces the contents of dcrs.
					dcrs.clear();
					dcrs.addAll(cr.getComments());
					adapter.notifyDataSetChanged();
					// Null is checked first because the intent extra may be absent.
					if (field!=null && field.equals("personal")) {
						ActivityUserCircle.getInstance().refresh();
					}
					// The reply target is cleared only after a successful post; after a failure,
					// cb keeps it.
					cb = new CommentBean();
				}
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji panel; only when the panel is hidden does the key reach
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果返回键按下
			if (emojiLabel.getVisibility() == View.VISIBLE) {
				emojiLabel.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Header pull: fetches the "up" page relative to commentID, puts it in front of the list, then
	 * ends the header spinner through WHAT_REFRESH.
	 */
	public void refresh(long commentID) {
		String uri = "http://203.0.113.64/mivavel/dynamic/interact/comment/dynamic/" + dynamicID + "/up/dynamicComment/" + commentID;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new CallbackListener() {
			
			@Override
			public void callBack(String result) {
				if (!result.equals("fail")) {
					Log.e("result", result);
					CommentReturn cr = JsonTool.jsonToObject(result, CommentReturn.class);
					if (cr == null || cr.getComments() == null) {
						return;
					}
					dcrs.addAll(0, cr.getComments());
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(WHAT_REFRESH);
				}
			}
		});
	}
	/**
	 * Footer pull: fetches the "down" page after commentID, appends it, then ends the footer
	 * spinner through WHAT_MORE.
	 */
	private void loadMore(long commentID) {
		String uri = "http://203.0.113.64/mivavel/dynamic/interact/comment/dynamic/" + dynamicID + "/down/dynamicComment/" + commentID;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new CallbackListener() {
			
			@Override
			public void callBack(String result) {
				if (!result.equals("fail")) {
					Log.e("result", result);
					CommentReturn cr = JsonTool.jsonToObject(result, CommentReturn.class);
					if (cr == null || cr.getComments() == null) {
						return;
					}
					dcrs.addAll(cr.getComments());
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(WHAT_MORE);
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The cursor is the last comment's ID, or 0 when the list is empty.
		long id = 0;
		if (dcrs != null && dcrs.size() > 0) {
			id = dcrs.get(dcrs.size() - 1).getCommentID();
		}
		loadMore(id);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The cursor is the first comment's ID, or 0 when the list is empty.
		long id = 0;
		if (dcrs != null && dcrs.size() > 0) {
			id = dcrs.get(0).getCommentID();
		}
		refresh(id);
	}

}
