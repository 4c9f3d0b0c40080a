/*
 * Wheel state is currentItem plus a pixel scrollingOffset, with item views kept only for a window
 * around the current item (shown from firstShown, spares in recycled). Drags call doScroll
 * directly; flings and the final snap run the Scroller through animationStep, which also calls
 * doScroll. doScroll moves currentItem through setCurrentItem, which rebuilds the window and
 * notifies listeners. justify ends each scroll on a whole item before finishScrolling reports it,
 * and onDraw places the window around the center slot.
 */
package com.sytavik.quickthefate.date.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.sytavik.quickthefate.date.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器的条目，中间一行是当前项。
 * 拖动或甩动时当前项随之改变（每次改变都通知 OnWheelChangedListener），停下后对齐到最近的一项；
 * 第一次移动时通知开始滚动，对齐完成时通知结束滚动。当前项总在 0 到条目数-1 之间。
 */
public class WheelView extends View {

	private static final int JUSTIFY_DURATION = 300;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * Cached item height in pixels; 0 means not yet known, and getItemHeight or onMeasure fill it
	 * in.
	 */
	private int itemHeight = 0;
	/** 拖动产生的像素偏移，正数表示内容向下移 */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag or fling until finishScrolling, so start and finish are each
	 * reported once per scroll.
	 */
	private boolean scrolling = false;
	/**
	 * Set while the snap animation runs, so its end calls finishScrolling instead of snapping
	 * again.
	 */
	private boolean justifying = false;
	/**
	 * Scroller position at the last animation frame; each frame moves the wheel by the difference,
	 * so this is reset to 0 before each new Scroller run.
	 */
	private int lastScrollY;

	/** 当前显示的条目视图，依次对应 firstShown 起的各项 */
	private final List<View> shown = new ArrayList<View>();
	private int firstShown = 0;
	private final List<View> recycled = new ArrayList<View>();

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		// A count of 0 or less becomes 1, which also keeps getItemHeight from dividing by zero.
		visibleItems = Math.max(1, count);
		rebuildItems(true);
		requestLayout();
		invalidate();
	}

	/**
	 * Replaces the items; the current item is kept, moved inside the new range if needed.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		// The cached height belongs to the old items, so it is cleared and measured again from the
		// new views.
		itemHeight = 0;
		scrollingOffset = 0;
		shown.clear();
		recycled.clear();
		int count = getItemsCount();
		// With 12 items and current item 20, the current item becomes 11; with no items it is left
		// as is.
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		rebuildItems(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects item index, brought inside 0..count-1; listeners hear of it only when the current
	 * item really changes.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		// The offset is dropped even when the item is unchanged; doScroll stores its own offset
		// after this call.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems(false);
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemCount();
	}

	/**
	 * Keeps the item views of current-half..current+half; views of items still in range are
	 * kept as they are (so sizes a caller set on them stay), the others are bound anew.
	 */
	private void rebuildItems(boolean rebindAll) {
		int count = getItemsCount();
		// One item more than half the visible count on each side: with 5 visible, half is 3, so
		// current item 10 of 12 keeps items 7 to 11, leaving room for a partly shown item during a
		// drag.
		int half = visibleItems / 2 + 1;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(count - 1, currentItem + half);
		List<View> old = new ArrayList<View>(shown);
		int oldFirst = firstShown;
		shown.clear();
		for (int i = first; i <= last; i++) {
			int k = i - oldFirst;
			View view = null;
			// k is the slot the item had in the old window; taking the view out and nulling its
			// slot keeps it from also going to recycled below.
			if (!rebindAll && k >= 0 && k < old.size()) {
				view = old.set(k, null);
			}
			if (view == null) {
				View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
				view = viewAdapter.getView(i, convert, null);
			}
			shown.add(view);
		}
		for (View view : old) {
			if (view != null) {
				recycled.add(view);
			}
		}
		firstShown = first;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			int width = getWidth() > 0 ? getWidth() : getMeasuredWidth();
			for (View view : shown) {
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
				}
			}
		}
		if (itemHeight > 0) {
			return itemHeight;
		}
		// When no view gave a height, 250 pixels of view height and 5 visible items give 50; the
		// result is never below 1, since doScroll divides by it.
		return Math.max(1, getHeight() / visibleItems);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (View view : shown) {
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			}
		}
		width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shown.isEmpty()) {
			return;
		}
		int width = getWidth();
		int ih = getItemHeight();
		int centerTop = (getHeight() - ih) / 2;
		// Top of the first shown view: with height 250, item height 50, current 10 and firstShown
		// 7, centerTop is 100 and top is -50 plus the offset, so item 10 lands at 100.
		int top = centerTop - (currentItem - firstShown) * ih + scrollingOffset;
		for (View view : shown) {
			if (view != null) {
				// 条目视图不挂在窗口上，字号可能被改过，画之前重新量一次
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, ih);
				canvas.save();
				canvas.translate(0, top);
				view.draw(canvas);
				canvas.restore();
			}
			// A null slot still takes a row, so later views stay in line.
			top += ih;
		}
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + ih, width, centerTop + ih, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A slow release, where no fling took the event, still needs a snap; a running fling snaps
		// on its own when it ends.
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scrolling && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling or snap at once, so the finger catches the wheel.
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(animationStep);
			}
			justifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY runs against the finger's motion, so it is negated: a downward drag gives
			// a positive delta and moves content down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			justifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			postOnAnimation(animationStep);
			return true;
		}
	};

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && !doScroll(delta)) {
				// 已到两端，甩动没有余地了
				scroller.forceFinished(true);
				more = false;
			}
			// While the Scroller has more frames, the step is posted again; a finished snap ends
			// the scroll, and a finished fling starts a snap.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/**
	 * Moves the items by delta pixels, changing the current item each time a whole item has
	 * passed; the wheel stops at the first and last items. Returns false when nothing could move.
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return false;
		}
		int ih = getItemHeight();
		int offset = scrollingOffset + delta;
		// Integer division truncates toward zero. With item height 50 at item 5: offset 120 gives
		// 2 steps, item 3 and offset 20; offset -70 gives -1 step, item 6 and offset -20. At item
		// 1, offset 120 would pass item 0, so steps become 1 and the offset 70, which is then cut
		// to 0 below.
		int steps = offset / ih;
		int pos = currentItem - steps;
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		offset -= steps * ih;
		if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
			offset = 0;
		}
		boolean moved = pos != currentItem || offset != scrollingOffset;
		// setCurrentItem resets the offset, so the new offset must be stored after it.
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
		return moved;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Rolls to the nearest item: past half an item it goes on to the next one.
	 */
	private void justify() {
		int ih = getItemHeight();
		int offset = scrollingOffset;
		int distance = -offset;
		// With item height 50: offset 30 rolls 20 more and moves one item back, offset 20 rolls
		// -20 back to 0, and offset -30 rolls -20 and moves one item on. At the first item a
		// positive offset only rolls back to 0, and likewise a negative offset at the last item.
		if (offset > ih / 2 && currentItem > 0) {
			distance = ih - offset;
		} else if (offset < -ih / 2 && currentItem < getItemsCount() - 1) {
			distance = -ih - offset;
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		postOnAnimation(animationStep);
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
