/*
 * A layout that shows labels as swipeable pages of up to six chips, or a placeholder text when no
 * list is given. At construction it reads the full label catalogue from the Label.xml asset and
 * inflates its own layout into itself; setAdapter then chooses between pager and text. Each chip
 * looks up its icon in the catalogue by label id. When an activity has been set, touches reaching
 * this view open the label chooser for result, and setDispatch(true) makes the view claim a
 * gesture at ACTION_DOWN so it reaches that handler instead of the pager.
 */
package com.mivavel.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavel.R;
import com.mivavel.activity.ActivityChooseLabel;
import com.mivavel.beans.Label;
import com.mivavel.tools.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerLabel extends RelativeLayout{

    private Activity activity;
    private RelativeLayout root;
    private TextView tv;
    private ViewPager vp;
    /**
     * The catalogue; instantiateItem reads the label with id n at index n - 1.
     */
    private List<Label> allLabels;
    private int lastX;
    /**
     * When true, onInterceptTouchEvent takes each gesture away from the child pager at
     * ACTION_DOWN.
     */
    private boolean isDispatch = false;
    private boolean isIntercept = false;
    private Context context;


    public ViewPagerLabel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewPagerLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ViewPagerLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The catalogue is loaded before inflation, and inflating with this as root attaches the
     * layout as children, so v is this view itself.
     */
    private void init(){
        getAllLabels();
        View v = LayoutInflater.from(context).inflate(R.layout.label_viewpager, this);
        tv = (TextView) v.findViewById(R.id.label_viewpager_text);
        vp = (ViewPager) v.findViewById(R.id.label_viewpager_pager);
        root = (RelativeLayout) v.findViewById(R.id.label_viewpager_root);
    }
    public void setDispatch(boolean b){
        isDispatch = b;
    }
    public boolean getDispatch(){
        return  isDispatch;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * On IOException the stack trace is printed and allLabels stays null.
     */
    private void getAllLabels(){
        InputStream is = null;
        try {
            is = getResources().getAssets().open("Label.xml");
            allLabels = XMLParser.getLabels(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null list shows the placeholder text; a non-null list, even an empty one, shows the pager,
     * which then has zero pages.
     */
    public void setAdapter(ArrayList<Label> labels){
         if (labels != null){
             vp.setAdapter(new LabelPagerAdapter(context, labels));
             tv.setVisibility(GONE);
             vp.setVisibility(VISIBLE);
         }else {
             tv.setVisibility(VISIBLE);
             vp.setVisibility(GONE);
         }
    }

    /**
     * Returning true on ACTION_DOWN sends the rest of the gesture to this view's onTouchEvent;
     * otherwise the RelativeLayout default applies and the pager keeps its swipes.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getDispatch()){
                    intercept = true;
                    break;
                }
                // not dispatching: fall through to the default handling
            default:
                intercept = super.onInterceptTouchEvent(event);
                break;

        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity == null) { // others' pages (ActivityHomePage) never set it: labels are read-only there
            return super.onTouchEvent(event);
        }
        // The chosen labels come back to the set activity's onActivityResult under request code 1.
        Intent intent = new Intent(activity, ActivityChooseLabel.class);
        activity.startActivityForResult(intent, 1);
        return super.onTouchEvent(event);
    }


    /**
     * Splits the given labels into pages of six, built once in the constructor.
     */
    class LabelPagerAdapter extends PagerAdapter{

        private Context context;
        private ArrayList<Label> labels;
        private List<List<Label>> gridLabels = new ArrayList<>();
        public LabelPagerAdapter(Context context, ArrayList<Label> labels){
            this.context = context;
            this.labels = labels;
            getGridLabels();
        }

        /**
         * Example: 14 labels give viewCount 3 and pages [0,6), [6,12), [12,14); the last page
         * takes the remainder. The pages are subList views backed by labels.
         */
        private void getGridLabels(){
            int viewCount = calculateViewCount();
            if (viewCount != 0){
                for (int i=0; i<viewCount; i++){
                    int start = i * 6;
                    int end = (i+1) * 6;
                    if (i == viewCount - 1){
                        end = labels.size();
                    }
                    List<Label> subList = labels.subList(start, end);
                    gridLabels.add(subList);
                }
            }
        }
        /**
         * Ceiling of size / 6: 12 gives 2, 13 gives 3, an empty list gives 0, null gives 0.
         */
        private int calculateViewCount(){
            if (labels == null ){
                return 0;
            }else {
                return labels.size() % 6 == 0 ? labels.size() /6 : labels.size() / 6 + 1;
            }

        }

        @Override
        public int getCount() {
            // Recomputed from labels on each call, so labels must not change size after
            // construction or the count and gridLabels disagree.
            return calculateViewCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent; the page is added to the container explicitly below.
            View v = LayoutInflater.from(context).inflate(R.layout.page_label, null);
            FlowLayout fl = (FlowLayout) v.findViewById(R.id.page_label_flow);
            List<Label> labelList = gridLabels.get(position);
            for (int i=0; i <labelList.size(); i++){
                Label l = labelList.get(i);
                LabelView lb = new LabelView(context);
                lb.setBackground(l.getColor());
                lb.setText(l.getName());
                // Ids are treated as 1-based positions in the catalogue; a null catalogue or an id
                // beyond its size throws here.
                lb.setImage(allLabels.get(l.getId() - 1).getIcon());
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixels, so the 12-pixel gap varies with screen density.
                lp.setMargins(12,12,12,12);
                lb.setLayoutParams(lp);

                fl.addView(lb);
            }
            container.addView(v);
            return v;
        }
    }
}
