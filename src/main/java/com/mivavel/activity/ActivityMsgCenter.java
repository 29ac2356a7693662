/*
 * Shows two swipeable message pages, the user's own notifications and the system notifications.
 * Each page is a ListView backed by a list that is filled once from its local push table. onCreate
 * builds the pager and both adapters in initView before initData loads the lists, because initData
 * notifies both adapters. The two tab labels switch pages through onClick, and onPageSelected
 * recolors the labels and moves the underline. The clear button opens a popup whose two buttons
 * each wipe one table and its matching in-memory list.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.MsgMeAdapter;
import com.mivavel.adapters.MsgSystemAdapter;
import com.mivavel.beans.PushCustom;
import com.mivavel.db.PushSystemDAO;
import com.mivavel.db.PushUserDAO;
import com.mivavel.receiver.JyPushReceiver;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.JyPopWindow;

import java.util.ArrayList;
import java.util.List;

public class ActivityMsgCenter extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private LayoutInflater inflater;
	private View v_me, v_sys;
	private BoldTextView tv_me, tv_sys;
	private ImageView line_me, line_system;
	private ArrayList<View> views;
	private ListView lv_me, lv_sys;
	private MsgSystemAdapter systemAdapter;
	private MsgMeAdapter meAdapter;
	/**
	 * The adapters hold these exact list instances, so the lists are filled and cleared in place
	 * and never reassigned; a new list would not reach the screen.
	 */
	private List<PushCustom> pushUser = new ArrayList<PushCustom>();
	private List<PushCustom> pushSystem = new ArrayList<PushCustom>();

	/**
	 * The positive button wipes system messages and the negative button wipes user messages. Each
	 * case clears the database table, then the in-memory list, then refreshes the adapter so the
	 * page shows empty.
	 */
	private JyPopWindow.PopClickListener popClickListener = new JyPopWindow.PopClickListener() {
		
		@Override
		public void popClick(int buttonId) {
			switch (buttonId) {
			case JyPopWindow.BUTTON_POSITIVE:
				new PushSystemDAO(getApplicationContext()).clear();
				pushSystem.clear();
				systemAdapter.notifyDataSetChanged();
				break;
			case JyPopWindow.BUTTON_NEGATIVE:
				new PushUserDAO(getApplicationContext()).clear();
				pushUser.clear();
				meAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_msg_center);
		// initView must run first because it creates systemAdapter and meAdapter, which initData
		// then notifies.
		initView();
		initData();
	}

	private void initData() {
		pushSystem.addAll(new PushSystemDAO(getApplicationContext())
				.getSystemPush());
		pushUser.addAll(new PushUserDAO(getApplicationContext()).getUserPush());
		systemAdapter.notifyDataSetChanged();
		meAdapter.notifyDataSetChanged();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.act_msg_pager);
		tv_me = (BoldTextView) findViewById(R.id.act_msg_me);
		tv_sys = (BoldTextView) findViewById(R.id.act_msg_system);
		line_me = (ImageView) findViewById(R.id.act_msg_line_me);
		line_system = (ImageView) findViewById(R.id.act_msg_line_system);
		tv_me.setOnClickListener(this);
		tv_sys.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		// Both pages are inflated once with no parent. The pager reuses these two views for the
		// life of the screen.
		v_me = inflater.inflate(R.layout.page_msg_me, null);
		v_sys = inflater.inflate(R.layout.page_msg_system, null);

		views = new ArrayList<View>();
		views.add(v_me);
		views.add(v_sys);

		systemAdapter = new MsgSystemAdapter(this, pushSystem);
		meAdapter = new MsgMeAdapter(this, pushUser);

		// Pager adapter over the fixed two-view list, where position 0 is the user page and 1 is
		// the system page. The page object is the view itself, so isViewFromObject compares by
		// identity.
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the cached view for the position. This is the same instance as object,
				// because instantiateItem returns views.get(position).
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The list adapter, plus the click handler on page 0, is attached every time a
				// page is instantiated. On re-instantiation they are simply set again on the same
				// ListView.
				switch (position) {
				case 0:
					lv_me = (ListView) views.get(0).findViewById(
							R.id.page_msg_me);
					lv_me.setAdapter(meAdapter);
					lv_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ListView lv = (ListView) parent;
							PushCustom pc = (PushCustom) lv.getAdapter()
									.getItem(position);
							// Like and comment push types open the post detail, passing the push's
							// resource ID as dynamicID. Follow types open the home page of the
							// first listed user. Any other type does nothing.
							switch (pc.getType()) {
							case JyPushReceiver.LIKE:
							case JyPushReceiver.COMMENT:
							case JyPushReceiver.COMMENT_REPLY:
							case JyPushReceiver.DYNAMIC_ALL_COMMENT:
							case JyPushReceiver.DYNAMIC_ALL_COMMENT_REPLY:
							case JyPushReceiver.DYNAMIC_ALL_LIKE:
								
								Intent circleIntent = new Intent(
										ActivityMsgCenter.this,
										ActivityCircleDetail.class);
								circleIntent.putExtra("dynamicID", pc.getResourceID());
								startActivity(circleIntent);
								break;
							case JyPushReceiver.FOLLOW:
							case JyPushReceiver.FOLLOW_ALL:
								Intent homepageIntent = new Intent(
										ActivityMsgCenter.this,
										ActivityHomePage.class);
								// Reads entry 0 of getUserInfos, so a follow push must carry at
								// least one user info.
								homepageIntent.putExtra("userID", pc.getUserInfos().get(0).getUserID());
								startActivity(homepageIntent);
								break;

							default:
								break;
							}
						}
					});
					break;
				case 1:
					lv_sys = (ListView) views.get(1).findViewById(
							R.id.page_msg_system);
					lv_sys.setAdapter(systemAdapter);
					break;

				default:
					break;
				}
				// The view is added to the container before it is returned, as the PagerAdapter
				// contract requires.
				container.addView(views.get(position));
				return views.get(position);
			}
		};
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_msg_me:
			pager.setCurrentItem(0);
			break;
		case R.id.act_msg_system:
			pager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Opens the confirm popup, with blue positive text for clearing system messages and red
	 * negative text for clearing user messages. popClickListener handles both choices.
	 */
	public void clear(View view) {
		new JyPopWindow(this)
				.setTitle(getString(R.string.clear_msg))
				.setPositiveText(getString(R.string.clear_sys_msg))
				.setPositiveTextColor(
						getResources().getColor(R.color.exit_txt_blue))
				.setNegativeText(getString(R.string.clear_user_msg))
				.setNegativeTextColor(
						getResources().getColor(R.color.exit_txt_red))
				.setPopClickListener(popClickListener).show();
	}

	/**
	 * Overridden so every exit, including back(), plays the slide-out animation right after
	 * finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.default_anim, R.anim.dync_out_left);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Only page selection is handled. The selected tab label gets the highlight color and its
	 * underline; the other label goes to the normal color with its underline GONE.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			tv_me.setTextColor(getResources().getColor(
					R.color.blue_txt_highlite));
			line_me.setVisibility(View.VISIBLE);
			tv_sys.setTextColor(getResources().getColor(R.color.blue_txt_normal));
			line_system.setVisibility(View.GONE);
			break;

		case 1:
			tv_sys.setTextColor(getResources().getColor(
					R.color.blue_txt_highlite));
			line_system.setVisibility(View.VISIBLE);
			tv_me.setTextColor(getResources().getColor(R.color.blue_txt_normal));
			line_me.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

}
