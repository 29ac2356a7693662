// Stand-in for the android-wheel library: WheelView, a vertical wheel that shows the items of a WheelViewAdapter
// with the current one in the middle; dragging turns it item by item and a fling jumps further.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Item height used while no item can be measured. */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	/** A fling travels as far as its release speed would go in this time. */
	private static final float FLING_SECONDS = 0.25f;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Parent handed to the adapter for inflating item views; never shown itself. */
	private LinearLayout itemsParent;
	/** Item views by index, for the items on screen. */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<View> spareViews = new ArrayList<View>();
	private int itemHeight;
	/** How far (px) the current item is dragged down from the middle. */
	private int scrollOffset;
	private float lastY;
	private VelocityTracker velocityTracker;
	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemViews.clear();
		spareViews.clear();
		itemHeight = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	/** How many items fit in the wheel's height when it wraps its content. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item, telling the changing listeners if it differs; an index out of range is ignored. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		scrollOffset = 0;
		if (index != currentItem) {
			changeCurrentItem(index);
		} else {
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			View convertView = spareViews.isEmpty() ? null : spareViews.remove(spareViews.size() - 1);
			view = viewAdapter.getItem(index, convertView, itemsParent);
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			itemViews.put(index, view);
		}
		return view;
	}

	/** Height of one item: its layout height, or what it measures to. */
	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(currentItem);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			itemHeight = view.getMeasuredHeight();
		}
		if (itemHeight > 0) {
			return itemHeight;
		}
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = getSuggestedMinimumWidth();
		if (getItemsCount() > 0) {
			View view = getItemView(currentItem);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(getItemHeight(), MeasureSpec.EXACTLY));
			width = Math.max(width, view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int bandTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		int count = getItemsCount();
		if (count > 0 && right > left) {
			int currentTop = bandTop + scrollOffset;
			int first = Math.max(0, currentItem - (currentTop / h + 1));
			int last = Math.min(count - 1, currentItem + ((getHeight() - currentTop) / h + 1));
			for (int i = itemViews.size() - 1; i >= 0; i--) {
				int index = itemViews.keyAt(i);
				if (index < first || index > last) {
					spareViews.add(itemViews.valueAt(i));
					itemViews.removeAt(i);
				}
			}
			for (int index = first; index <= last; index++) {
				View view = getItemView(index);
				view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				view.layout(0, 0, right - left, h);
				canvas.save();
				canvas.translate(left, currentTop + (index - currentItem) * h);
				view.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(left, bandTop, right, bandTop, linePaint);
		canvas.drawLine(left, bandTop + h, right, bandTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastY);
			lastY += dy;
			scrollByPixels(dy);
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			settle(velocityTracker.getYVelocity());
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			settle(0);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** Drags the wheel by dy px; each half item passed moves the current item by one. */
	private void scrollByPixels(int dy) {
		int h = getItemHeight();
		scrollOffset += dy;
		while (scrollOffset > h / 2 && currentItem > 0) {
			scrollOffset -= h;
			changeCurrentItem(currentItem - 1);
		}
		while (scrollOffset < -h / 2 && currentItem < getItemsCount() - 1) {
			scrollOffset += h;
			changeCurrentItem(currentItem + 1);
		}
		// No further than half an item past either end
		if (currentItem == 0 && scrollOffset > h / 2) {
			scrollOffset = h / 2;
		}
		if (currentItem >= getItemsCount() - 1 && scrollOffset < -h / 2) {
			scrollOffset = -h / 2;
		}
		invalidate();
	}

	/** On release: moves on by the fling's distance (velocity in px/s, down is positive) and snaps to an item. */
	private void settle(float velocityY) {
		int h = getItemHeight();
		int distance = scrollOffset + (int) (velocityY * FLING_SECONDS);
		int target = currentItem - Math.round((float) distance / h);
		target = Math.max(0, Math.min(getItemsCount() - 1, target));
		scrollOffset = 0;
		if (target != currentItem) {
			changeCurrentItem(target);
		} else {
			invalidate();
		}
	}
}
