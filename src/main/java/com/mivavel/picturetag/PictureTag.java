/*
 * A label drawn on a picture: icon plus text, held in a left-facing and a right-facing copy of
 * which showTag keeps only one visible. After construction, init takes the parent's size, inflates
 * the children and picks the start side; setText, setImage and setTouchListener use those
 * children, so they must follow it. setText also fixes the tag's size, which setPosition uses to
 * keep the tag inside the parent, flip sides at the edges, move it and store its top-left as
 * fractions of the parent. When moveable, drag deltas from the touch listener feed setPosition.
 */
package com.mivavel.picturetag;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivavel.R;
import com.mivavel.widgets.BoldTextView;

/*
 * 一个标签  |  ------- 图片  XXXXX   || 标签文字和图标 一起动
 *         XXXXX图片 ------- |
 *
 * 一个标签每次只能显示一个方向
 */
public class PictureTag extends RelativeLayout {
    //标签位置
    public static final int TAG_LEFT = 1;
    /**
     * Side codes shared by showTag, where and location; location uses 0 for not set.
     */
    public static final int TAG_RIGHT = 2;

    private int type;
    //标签位置
    private int where;
    //xml中配置的初始显示方向
    private int location;
    /**
     * Read only when setTouchListener runs, so set it before that call.
     */
    private boolean moveable = false;


    private Context context;
    private BoldTextView tv_left, tv_right;
    //图片
    private ImageView iv_left, iv_right;
    private RelativeLayout left, right, root;

    private String icon;
    /**
     * Top-left corner as a fraction of the parent's size, written by each setPosition.
     */
    private double percentX, percentY;


    //外层布局类父类的宽高
    private int parentWidth, parentHeight;
    //setText中计算出的标签宽高
    private int finalWidth, finalHeight;

    //构造函数
    public PictureTag(Context context) {
        super(context);
        this.context = context;
    }

    //构造函数
    public PictureTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PictureTag);
        // 0 when the layout gives no value, which init reads as unset; the one-argument
        // constructor leaves it 0 as well.
        location = ta.getInt(R.styleable.PictureTag_pictureTagLocation, 0);
        ta.recycle();
    }

    //构造函数
    public PictureTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PictureTag, defStyleAttr, 0);
        location = ta.getInt(R.styleable.PictureTag_pictureTagLocation, 0);
        ta.recycle();
    }

    //赋值外层布局宽高，获取布局类对象
    public PictureTag init(int width, int height) {
        // Captured once; setPosition clamps against these, so a later resize of the parent is not
        // seen.
        parentWidth = width;
        parentHeight = height;

        LayoutInflater.from(context).inflate(R.layout.picture_tag, this);
        left = (RelativeLayout) findViewById(R.id.picture_tag_left);
        right = (RelativeLayout) findViewById(R.id.picture_tag_right);
        iv_left = (ImageView) findViewById(R.id.picture_tag_icon_left);
        iv_right = (ImageView) findViewById(R.id.picture_tag_icon_right);
        tv_left = (BoldTextView) findViewById(R.id.picture_tag_content_left);
        tv_right = (BoldTextView) findViewById(R.id.picture_tag_content_right);
        root = (RelativeLayout) findViewById(R.id.picture_tag_root);

        TypedArray ta = context.obtainStyledAttributes(R.styleable.PictureTag);
        // The layout's value kept by the constructor, else the styleable's location attribute in the
        // theme, or TAG_RIGHT when neither is set.
        location = location != 0 ? location : ta.getInt(R.styleable.PictureTag_pictureTagLocation, TAG_RIGHT);
        ta.recycle();
        //此方法决定了标签是左显示  还是右显示
        showTag(location);
        return this;
    }

    /**
     * Only records the side; it takes effect when setPosition next calls showTag(where).
     */
    public void setOrientation(int where) {
        this.where = where;
    }

    public int getOrientation() {
        return where;
    }

    //标签显示左 or 右
    public void showTag(int where) {
        // Values other than TAG_LEFT and TAG_RIGHT change nothing and leave where as it was.
        if (where == TAG_LEFT) {
            left.setVisibility(VISIBLE);
            right.setVisibility(GONE);
            this.where = TAG_LEFT;
        } else if (where == TAG_RIGHT) {
            left.setVisibility(GONE);
            right.setVisibility(VISIBLE);
            this.where = TAG_RIGHT;
        }
    }

    //移动标签位置，超出边界时切换左右显示
    public void setPosition(int widthMove, int heightMove) {
        // Arguments are offsets from the current left and top, not absolute coordinates; a fresh
        // tag still has left and top 0, so for it they act as absolute.
        int lt = this.getLeft();
        int tt = this.getTop();

        //当前左坐标 + 手指滑动距离（X）
        lt += widthMove;
        //当前上坐标 + 手指滑动距离（Y）
        tt += heightMove;
        //右、下坐标
        int lm = 0, tm = 0;

        //标签超出图片左侧边线
        if (lt <= 0) {
            // Left clamp; for a right-facing tag this 0 makes the check below flip it to the left
            // side.
            lt = 0;
        }
        //标签超出图片右侧边线
        else if (lt + getFinalWidth() >= parentWidth) {
            // Right clamp: parent 800, finalWidth 150, lt 700 gives 650. lt + finalWidth then
            // equals parentWidth, so the check below flips a left-facing tag to the right side;
            // showTag updates where, so the flip lasts into later moves.
            lt = parentWidth - getFinalWidth();
        }

        //先显示标签，因为不显示时 我们也获取不到 正确的宽高
        showTag(where);

        //标签左显示
        if (where == TAG_LEFT) {
            //右侧展示不下标签
            if (lt + getFinalWidth() >= parentWidth) {
                //右显示标签
                showTag(TAG_RIGHT);
            }
        }
        //标签右显示
        else if (where == TAG_RIGHT) {
            //左侧展示不下标签
            if (lt <= 0) {
                //左显示标签
                showTag(TAG_LEFT);
            }
        }

        //标签超出顶部
        if (tt < 0) {
            tt = 0;//有所改变
        }
        //标签超出底部
        else if (tt + getFinalHeight() >= parentHeight) {
            // Same clamp for the bottom: parent height 600, finalHeight 40, tt 590 gives 560.
            tt = parentHeight - getFinalHeight();//有所改变
        }

        // Bounds come from the size setText computed, not from a measure pass.
        lm = lt + getFinalWidth();
        tm = tt + getFinalHeight();
        //此view(Tag标签view)进行重绘，大小不变，只变位置
        this.layout(lt, tt, lm, tm);

        // The margins carry the same position into the parent's next layout pass, which would
        // otherwise put the tag back where its old params say; layout above only moves it until
        // then.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lp.leftMargin = lt;
        lp.topMargin = tt;
        this.setLayoutParams(lp);

        // Stored as fractions so the position can be applied to another size: 650 / 800 gives
        // 0.8125. A parent size of 0 gives NaN or Infinity rather than an exception.
        double x = lt * 1.0 / parentWidth;
        double y = tt * 1.0 / parentHeight;
        this.setPercentX(x);
        this.setPercentY(y);
    }

    public double getPercentX() {
        return percentX;
    }

    public void setPercentX(double percentX) {
        this.percentX = percentX;
    }

    public double getPercentY() {
        return percentY;
    }

    public void setPercentY(double percentY) {
        this.percentY = percentY;
    }

    public int getFinalWidth() {
        return finalWidth;
    }

    public void setFinalWidth(int finalWidth) {
        this.finalWidth = finalWidth;
    }

    public int getFinalHeight() {
        return finalHeight;
    }

    public void setFinalHeight(int finalHeight) {
        this.finalHeight = finalHeight;
    }

    public void setText(String text) {
        //标签文字 这两个控件显示的文字相同
        tv_right.setText(text);
        tv_left.setText(text);
        TextPaint paint = tv_left.getPaint();
        float float_tv_width = paint.measureText(text);
        // Width = text + icon + three inner paddings + dot, each rounded up before summing;
        // padding 4.5 px becomes 5 and then 15, so text 100.2, icon 24 and dot 20 give 101 + 24 +
        // 15 + 20 = 160.
        int tv_width = (int) Math.ceil(float_tv_width);

        // 图标size
        float float_iv_size = getResources().getDimension(R.dimen.picture_tag_img_size);
        int iv_width = (int) Math.ceil(float_iv_size);
        // 内边距乘以3
        float float_pd_size = getResources().getDimension(R.dimen.picture_tag_inner_padding);
        int pd_width = (int) Math.ceil(float_pd_size) * 3;
        // 小黑点size
        float float_point_size = getResources().getDimension(R.dimen.picture_tag_h);
        int point_width = (int) Math.ceil(float_point_size);
        // 所有item累加得出Tag宽度
        int final_width = tv_width + iv_width + pd_width + point_width;

        // Height is the same picture_tag_h dimension used above for the dot width.
        float float_final_height = getResources().getDimension(R.dimen.picture_tag_h);
        int final_height = (int) Math.ceil(float_final_height);

        this.setFinalWidth(final_width);
        this.setFinalHeight(final_height);
    }

    public String getText() {
        return tv_left.getText().toString();
    }

    //设置标签图标
    public void setImage(int resId) {
        iv_right.setImageResource(resId);
        iv_left.setImageResource(resId);
    }

    public void setImage(String imgFileName) {
        this.icon = imgFileName;
        // getIdentifier returns 0 when no mipmap with that name exists; the name is still kept for
        // getImage.
        int resId = getResources().getIdentifier(imgFileName,
                "mipmap", context.getPackageName());
        setImage(resId);
    }

    public String getImage() {
        // Empty string when the icon was never set by name, including when only setImage(int) was
        // used.
        return icon != null ? icon : "";
    }


    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    //标签是否可拖动
    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public boolean getMoveable() {
        return moveable;
    }

    /**
     * Attaches nothing unless moveable is already true. Raw screen coordinates are used because
     * the view moves under the finger, which would shift view-local coordinates.
     */
    public void setTouchListener() {
        if (this.getMoveable()) {
            root.setOnTouchListener(new OnTouchListener() {
                // 每次手指按下去的坐标
                private int startX = 0;
                private int startY = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // 当前手指坐标
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            // 偏移量 因此在得到该控件原来的位置基本上加上下面这两个值就好
                            int widthChange = x - startX;
                            int heightChange = y - startY;

                            // Each move passes only the change since the last event, since
                            // setPosition adds it to the current left and top: down at x 300, then
                            // moves to 310 and 315, gives +10 then +5.
                            setPosition(widthChange, heightChange);

                            // 更新每次手指按下去的坐标 重新设置偏移量
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            break;
                    }
                    // Returning true claims ACTION_DOWN, without which no later ACTION_MOVE would
                    // reach this listener.
                    return true;
                }
            });
        }
    }
}
