/*
 * Shows one image with six function buttons and overlays fixed or draggable PictureTag labels on
 * it. showTags turns each request's percentage coordinates into pixels, waiting for the first
 * layout if the width is still zero. addTag builds, adds and positions each PictureTag and records
 * it in tagViews. removeTags and showAndHideTags act on that list, and removeTags assumes the tags
 * are the children after index 0. Every click on the image or a button goes to the one
 * PictureLayoutClickListener, so setButtonListeners must be called before the first click.
 */
package com.mivavel.picturetag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivavel.R;
import com.mivavel.beans.ImageLabelReq;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片layout
 * 图片 和 可能出现的标签 和 和功能按钮
 */
public class PictureLayout extends RelativeLayout implements View.OnClickListener {
    //xml文件中属性
    //显示按钮
    public static final int SHOW_BTNS = 1;
    //不显示按钮
    public static final int SHOW_NOTHING = 2;

    //六个功能按钮
    private Button btn_weather, btn_scenery, btn_location, btn_humanity, btn_emoji, btn_food;
    //标签类型
    public static final int TYPE_PLACE = 1;
    public static final int TYPE_SCENERY = 2;
    public static final int TYPE_HUMANITY = 3;
    public static final int TYPE_FOOD = 4;
    public static final int TYPE_MOOD = 5;
    public static final int TYPE_WEATHER = 6;

    //显示标签
    public static final int SHOW_TAG = 0;

    //标签是否正在显示
    private boolean isTagShowing = true;
    //按钮是否正在显示
    private boolean isButtonsShowing = false;

    //点击时 是显示标签还是显示按钮
    private int clickType;
    /**
     * Stamped onto each tag that addTag creates, so set it before addTag or showTags.
     */
    private int tagType;
    private Context context;
    //图片标签集合
    private List<PictureTag> tagViews = new ArrayList<>();
    //图片
    private ImageView iv;

    private PictureLayoutClickListener listener;
    //还没布局时等布局后再显示的标签
    private OnLayoutChangeListener pendingTags;

    /**
     * Only stored and returned; the layout itself never acts on it, and init fills it from the
     * pictureClickType attribute with SHOW_NOTHING as default.
     */
    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public int getClickType() {
        return clickType;
    }

    //构造函数
    public PictureLayout(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    //构造函数
    public PictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    //构造函数
    public PictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    //获取文件中属性，注册监听事件
    private void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.picture_layout, this);
        iv = (ImageView) findViewById(R.id.picture_layout_img);
        btn_emoji = (Button) findViewById(R.id.pic_layout_btn_emoji);
        btn_food = (Button) findViewById(R.id.pic_layout_btn_food);
        btn_humanity = (Button) findViewById(R.id.pic_layout_btn_humanity);
        btn_location = (Button) findViewById(R.id.pic_layout_btn_location);
        btn_scenery = (Button) findViewById(R.id.pic_layout_btn_scenery);
        btn_weather = (Button) findViewById(R.id.pic_layout_btn_weather);

        iv.setOnClickListener(this);
        btn_emoji.setOnClickListener(this);
        btn_food.setOnClickListener(this);
        btn_humanity.setOnClickListener(this);
        btn_location.setOnClickListener(this);
        btn_scenery.setOnClickListener(this);
        btn_weather.setOnClickListener(this);

        //获取xml文件中对属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PictureLayout);
        //点击时 是 显示标签 还是 显示小按钮
        clickType = ta.getInt(R.styleable.PictureLayout_pictureClickType, SHOW_NOTHING);
        // Recycling returns the TypedArray to the system pool once clickType is read.
        ta.recycle();

        setClickType(clickType);
    }

    public void setImage(Bitmap bm) {
        iv.setImageBitmap(bm);
    }

    public void setImage(String path) {
        // Picasso loads the file asynchronously, so the image may appear after this returns.
        Picasso.with(context).load(new File(path)).into(iv);
    }

    public void setTagType(int type) {
        this.tagType = type;
    }

    public int getTagType() {
        return tagType;
    }

    public List<PictureTag> getTagViews() {
        return tagViews;
    }

    //添加标签
    public void addTag(String text, String img,
                       int pictureLayoutX, int pictureLayoutY,
                       int where, boolean moveable) {
        if (tagViews == null)
            tagViews = new ArrayList<>();

        // The tag captures this layout's current width and height as its bounds; before the first
        // layout they are 0, which is why showTags waits.
        PictureTag tag = new PictureTag(context).init(this.getWidth(), this.getHeight());
        tag.setText(text);
        tag.setImage(img);
        tag.setMoveable(moveable);
        tag.setTouchListener();
        // setText must come before setPosition, because it computes the size setPosition clamps
        // with; so must addView, because setPosition casts getLayoutParams to
        // RelativeLayout.LayoutParams, which the tag only has once it is a child here.
        tag.setType(getTagType());

        //添加标签view
        this.addView(tag);

        //设置为左渲染或者右渲染
        tag.setOrientation(where);
        //设置tag在PictureLayout中的位置
        tag.setPosition(pictureLayoutX, pictureLayoutY);

        tagViews.add(tag);
    }

    public void showTags(final List<ImageLabelReq> req) {
        // 还没布局（宽高为0）时算不出位置，等布局好了再放
        if (this.getWidth() == 0) {
            pendingTags = new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing itself first makes the wait one-shot; left registered, every later
                    // layout change would add the same tags again.
                    removeOnLayoutChangeListener(this);
                    pendingTags = null;
                    showTags(req);
                }
            };
            addOnLayoutChangeListener(pendingTags);
            return;
        }
        int imageX;
        int imageY;
        for (ImageLabelReq req_temp : req) {
            // Percent to pixels: percentX 0.25 on a width of 800 gives 200. setPosition adds this
            // to the new tag's left, which is still 0, so it lands as an absolute position.
            imageX = (int) (req_temp.getPercentX() * this.getWidth());
            imageY = (int) (req_temp.getPercentY() * this.getHeight());
            String labelIcon = req_temp.getLabelIcon();
            int where = req_temp.getLabelDirection();
            String labelInfo = req_temp.getLabelInfo();
            this.addTag(labelInfo, labelIcon, imageX, imageY, where, false);
        }
    }

    /**
     * Cancels a showTags still waiting for layout, then removes tagViews.size() children starting
     * at index 1.
     */
    public void removeTags() {
        removeOnLayoutChangeListener(pendingTags);
        pendingTags = null;
        //有些标签显示出来了
        if (tagViews != null && tagViews.size() > 0) {
            //移除所有标签
            this.removeViews(1, tagViews.size());
            //清空list内的所有PictureTag实体类
            tagViews.clear();
        }
    }

    /*
     * 隐藏or显示标签
     */
    public void showAndHideTags() {
        // Tags start visible, so the first call hides them.
        if (isTagShowing) {
            // INVISIBLE keeps each tag laid out in place, so showing them again restores the same
            // positions.
            for (PictureTag tag : tagViews) {
                tag.setVisibility(View.INVISIBLE);
            }
            isTagShowing = !isTagShowing;
        } else {
            for (PictureTag tag : tagViews) {
                tag.setVisibility(View.VISIBLE);
            }
            isTagShowing = !isTagShowing;
        }
    }

    //显示或隐藏按钮
    public void showButtons() {
        // isButtonsShowing starts false, so the first call shows all six buttons and the next
        // hides them with GONE.
        if (isButtonsShowing) {
            btn_weather.setVisibility(GONE);
            btn_scenery.setVisibility(GONE);
            btn_location.setVisibility(GONE);
            btn_humanity.setVisibility(GONE);
            btn_emoji.setVisibility(GONE);
            btn_food.setVisibility(GONE);
            isButtonsShowing = false;
        } else {
            btn_weather.setVisibility(VISIBLE);
            btn_scenery.setVisibility(VISIBLE);
            btn_location.setVisibility(VISIBLE);
            btn_humanity.setVisibility(VISIBLE);
            btn_emoji.setVisibility(VISIBLE);
            btn_food.setVisibility(VISIBLE);
            isButtonsShowing = true;
        }
    }

    //图片和按钮的点击回调
    public void setButtonListeners(PictureLayoutClickListener listener) {
        this.listener = listener;
    }

    public ImageView getImageView() {
        return iv;
    }

    @Override
    public void onClick(View v) {
        //点击任意按钮，点击回调，使用者自行处理
        System.out.println(listener);
        // The listener must be set first; with none set, this call throws NullPointerException.
        listener.click(v);
    }

    //点击回调接口
    public interface PictureLayoutClickListener {
        /**
         * The clicked view is passed so the handler can tell the image from each button by its id.
         */
        void click(View view);
    }
}
