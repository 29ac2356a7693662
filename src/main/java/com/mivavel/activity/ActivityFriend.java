/*
 * Shows the user's follows and fans as two swipeable pages, each a pull-down list filled page by
 * page from a server. The pager adapter wires each page's list, pull listener and item click when
 * that page view is instantiated, and page 0 also starts the first follows load there. Tab clicks
 * and swipes both end in onPageSelected, which highlights the chosen tab and loads its list if it
 * is empty. Each load callback parses the JSON reply into the shared list, then posts a message
 * whose what equals the request type. The handler then ends the matching PullDownView's load,
 * refresh or more state; page and fansPage track the last requested page of each list.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.FriendAdapter;
import com.mivavel.beans.ContactsUserInfo;
import com.mivavel.beans.ContactsUserInfoReturn;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.PullDownView;

import java.util.ArrayList;
import java.util.List;

/**
 *我的好友
 */
public class ActivityFriend extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    /**
     * Holds two views in a fixed order, index 0 for follows and index 1 for fans; onClick,
     * onPageSelected and instantiateItem all rely on that order.
     */
    private ViewPager pager;
    private BoldTextView tv_concern,tv_fans;//关注、粉丝
    private ImageView line_concern,line_fans;//关注、粉丝下面的原点
    private LayoutInflater inflater;
    private View v_concern,v_fans;//关注、粉丝两个页面
    private ArrayList<View> views;

    private FriendAdapter concernAdapter;
    private FriendAdapter fanAdapter;
    /**
     * The same list objects are handed to the adapters in initView and are only changed in place
     * with clear and addAll.
     */
    private List<ContactsUserInfo> concerns = new ArrayList<>();
    private List<ContactsUserInfo> fans = new ArrayList<>();
    /**
     * Page number of the last follows request: starts at 1, reset to 1 on refresh, incremented on
     * each pull for more.
     */
    private int page = 1;
    private int fansPage = 1;//粉丝页的页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JYApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_friend);
        // Must follow setContentView, since initView looks views up by id in that layout.
        initView();
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.act_friend_pager);
        tv_concern = (BoldTextView) findViewById(R.id.act_friend_concern);
        tv_fans = (BoldTextView) findViewById(R.id.act_friend_fans);
        line_concern = (ImageView) findViewById(R.id.act_friend_line_concern);
        line_fans = (ImageView) findViewById(R.id.act_friend_line_fans);
        tv_concern.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        inflater = LayoutInflater.from(ActivityFriend.this);
        // Inflated with no parent because instantiateItem attaches each page to the pager itself.
        v_concern = inflater.inflate(R.layout.page_concern, null);
        v_fans = inflater.inflate(R.layout.page_fans, null);
        views = new ArrayList<>();
        views.add(v_concern);
        views.add(v_fans);
        concernAdapter = new FriendAdapter(this,concerns);
        fanAdapter = new FriendAdapter(this,fans);
        // Fixed two-page adapter; a page's list, listeners and adapter are only set up when the
        // pager instantiates that page.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                /** 设置加载的页卡 */
                switch (position) {
                    case 0:
                        // Page 0 is the first one shown, so its first follows request starts here
                        // using the current page value, before pv_concern is assigned below.
                        initData();
                        pv_concern = (PullDownView) views.get(0).findViewById(R.id.page_concern_pv);
                        pv_concern.setOnPullDownListener(concernPullDownListener);
                        lv_concern = pv_concern.getListView();
                        lv_concern.setDivider(null);
                        lv_concern.setAdapter(concernAdapter);
                        lv_concern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ListView lv = (ListView) parent;
                                // The clicked user is read back from the list's own adapter by
                                // position and its ID is passed to the home page under the
                                // "userID" extra.
                                ContactsUserInfo info = (ContactsUserInfo) lv.getAdapter().getItem(position);
                                int targetId = info.getUserID();
                                Intent intent = new Intent(ActivityFriend.this, ActivityHomePage.class);
                                intent.putExtra("userID", targetId);
                                startActivity(intent);
                            }
                        });
                        pv_concern.enableAutoFetchMore(false,1);
                        break;
                    case 1:
                        // No request is made here for fans; their first load waits until the fans
                        // page is selected.
                        pv_fans = (PullDownView) views.get(1).findViewById(R.id.page_fans_pv);
                        pv_fans.setOnPullDownListener(fansPullDownListener);
                        lv_fans = pv_fans.getListView();
                        lv_fans.setDivider(null);
                        lv_fans.setAdapter(fanAdapter);
                        lv_fans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ListView lv = (ListView) parent;
                                ContactsUserInfo info = (ContactsUserInfo) lv.getAdapter().getItem(position);
                                int targetId = info.getUserID();
                                Intent intent = new Intent(ActivityFriend.this, ActivityHomePage.class);
                                intent.putExtra("userID", targetId);
                                startActivity(intent);
                            }
                        });
                        pv_fans.enableAutoFetchMore(false,1);
                        break;
                }
                // The same view is attached to the container and returned as the key checked in
                // isViewFromObject.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }
        };
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_friend_concern:
                // Only switches the page; the tab styling and lazy loading happen in
                // onPageSelected.
                pager.setCurrentItem(0);
                break;
            case R.id.act_friend_fans:
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.e("Friend","onPageSelected");
        switch (position){
            case 0:
                // Loads only when the list is empty, so returning to a filled page does not fetch
                // again, while a page whose reply held no users is requested again on every
                // selection.
                if(concerns.size() == 0){
                    // Asks for page 1 directly and leaves the page counter as it is.
                    loadConcern(WHAT_DID_LOAD_CONCERN,1);
                }
                tv_concern.setTextColor(getResources().getColor(R.color.blue_txt_highlite));
                line_concern.setVisibility(View.VISIBLE);
                tv_fans.setTextColor(getResources().getColor(R.color.blue_txt_normal));
                line_fans.setVisibility(View.GONE);
                break;
            case 1:
                // The first fans request happens here, the first time the fans page is selected.
                if(fans.size() == 0){
                    loadFans(WHAT_DID_LOAD_FANS,1);
                }
                tv_fans.setTextColor(getResources().getColor(R.color.blue_txt_highlite));
                line_fans.setVisibility(View.VISIBLE);
                tv_concern.setTextColor(getResources().getColor(R.color.blue_txt_normal));
                line_concern.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    //标记下拉刷新状态
    private static final int WHAT_DID_LOAD_CONCERN = 1;
    /**
     * Each code is both the request type passed to a load method and the what posted back when it
     * finishes; 1 to 3 belong to follows and 4 to 6 to fans, so they must stay distinct.
     */
    private static final int WHAT_DID_REFRESH_CONCERN = 2;
    private static final int WHAT_DID_MORE_CONCERN = 3;
    private static final int WHAT_DID_LOAD_FANS = 4;
    private static final int WHAT_DID_REFRESH_FANS = 5;
    private static final int WHAT_DID_MORE_FANS = 6;
    /**
     * Assigned only in instantiateItem; the handler uses them when a reply arrives.
     */
    private PullDownView pv_concern,pv_fans;
    private ListView lv_concern,lv_fans;

    /**
     * 我的关注刷新控制
     */
    private PullDownView.OnPullDownListener concernPullDownListener = new PullDownView.OnPullDownListener() {
        @Override
        public void onRefresh() {
            // Refresh restarts at page 1, and its reply replaces the list contents.
            page = 1;
            loadConcern(WHAT_DID_REFRESH_CONCERN,page);
        }

        @Override
        public void onMore() {
            // The counter moves before the request: after the first page, the first pull for more
            // asks for page 2 and appends it.
            page++;
            Log.e("page",page+"");
            loadConcern(WHAT_DID_MORE_CONCERN,page);
        }
    };
    /**
     * 我的粉丝刷新控制
     */
    private PullDownView.OnPullDownListener fansPullDownListener = new PullDownView.OnPullDownListener() {
        @Override
        public void onRefresh() {
            // Same restart at page 1 as for follows, with the fans counter.
            fansPage = 1;
            loadFans(WHAT_DID_REFRESH_FANS,fansPage);
        }

        @Override
        public void onMore() {
            // Advances the fans counter before asking for the next page, as for follows.
            fansPage++;
            Log.e("page",fansPage+"");
            loadFans(WHAT_DID_MORE_FANS,fansPage);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * PullDownView calls below run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The what value names both the list and the step to end: for example 5 ends a fans
            // refresh and 3 ends a follows load-more.
            switch (msg.what){
                case WHAT_DID_LOAD_CONCERN:
                    pv_concern.notifyDidLoad();
                    break;
                case WHAT_DID_REFRESH_CONCERN:
                    pv_concern.notifyDidRefresh();
                    break;
                case WHAT_DID_MORE_CONCERN:
                    pv_concern.notifyDidMore();
                    break;
                case WHAT_DID_LOAD_FANS:
                    pv_fans.notifyDidLoad();
                    break;
                case WHAT_DID_REFRESH_FANS:
                    pv_fans.notifyDidRefresh();
                    break;
                case WHAT_DID_MORE_FANS:
                    pv_fans.notifyDidMore();
                    break;
            }
        }
    };

    /**
     * 返回按钮
     * @param view
     */
    public void back(View view){
        // Public with a View parameter so it can be bound as a click handler; finish below adds
        // the exit animation.
        finish();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Uses the page field, which is 1 when the activity is first created.
        loadConcern(WHAT_DID_LOAD_CONCERN,page);
    }

    /**
     * 加载我的关注数据
     */
    private void loadConcern(final int type,int page){
        // The page number is the last path segment, so page 2 requests ".../follows/page/2".
        String uri = "http://203.0.113.10/mivavel/userRelation/follows/page/" + page;
        // Every request carries the app's current token in the Authorization header.
        RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
        HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(String result) {
                ContactsUserInfoReturn cuir = JsonTool.jsonToObject(result, ContactsUserInfoReturn.class);
                List<ContactsUserInfo> contactsUserInfos = cuir.getContactsUserInfos();
                // When the reply has no list, the data is left as it is but the type is still
                // posted so the pull view leaves its loading state.
                if(contactsUserInfos != null){
                    switch (type){
                        case WHAT_DID_LOAD_CONCERN:
                            // Initial load and refresh both replace the whole list with the reply.
                            concerns.clear();
                            concerns.addAll(contactsUserInfos);
                            concernAdapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(type);
                            break;
                        case WHAT_DID_REFRESH_CONCERN:
                            concerns.clear();
                            concerns.addAll(contactsUserInfos);
                            concernAdapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(type);
                            break;
                        case WHAT_DID_MORE_CONCERN:
                            // Load-more appends the reply after the pages already shown.
                            concerns.addAll(contactsUserInfos);
                            concernAdapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(type);
                            break;
                    }
                }else{
                    handler.sendEmptyMessage(type);
                }

            }
        });
    }

    /**
     * 加载我的粉丝数据
     */
    private void loadFans(final int type,int page){
        // Same request shape as the follows load, on the fans path.
        String uri = "http://203.0.113.10/mivavel/userRelation/fans/page/" + page;
        RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
        HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
            @Override
            public void callBack(String result) {
                ContactsUserInfoReturn cuir = JsonTool.jsonToObject(result, ContactsUserInfoReturn.class);
                List<ContactsUserInfo> contactsUserInfos = cuir.getContactsUserInfos();
                // Mirrors the follows callback: replace on load or refresh, append on more, and
                // always post the type.
                if(contactsUserInfos != null) {
                    switch (type){
                        case WHAT_DID_LOAD_FANS:
                            fans.clear();
                            fans.addAll(contactsUserInfos);
                            fanAdapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(type);
                            break;
                        case WHAT_DID_REFRESH_FANS:
                            fans.clear();
                            fans.addAll(contactsUserInfos);
                            fanAdapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(type);
                            break;
                        case WHAT_DID_MORE_FANS:
                            fans.addAll(contactsUserInfos);
                            fanAdapter.notifyDataSetChanged();
                            handler.sendEmptyMessage(type);
                            break;
                    }
                }else{
                    handler.sendEmptyMessage(type);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the custom transition applies to this activity's
        // exit.
        overridePendingTransition(R.anim.default_anim, R.anim.dync_out_left);
    }
}
