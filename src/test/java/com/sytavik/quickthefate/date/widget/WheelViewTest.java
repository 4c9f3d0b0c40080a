/*
 * Drives a WheelView of ten numbered items, five of them visible, through setCurrentItem calls and
 * synthetic vertical drags, and checks the exact sequence of notifications. setUp lays the wheel
 * out and then attaches listeners that append short strings to the shared events list: "old>new"
 * for each change, "start" when scrolling begins, and "end@N" with the item that is current when
 * scrolling finishes. Each test then compares events.toString() with the expected trace.
 */
package com.sytavik.quickthefate.date.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.date.adapter.AbstractWheelTextAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 滚轮：当前项的设置与边界、改变和滚动的通知、拖动后对齐到整项。 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	private WheelView wheel;
	/**
	 * Only a test clears this list. JUnit builds a new instance for each test, so every test
	 * starts with an empty list.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelView(activity);
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(new Items(activity, 10));
		activity.setContentView(wheel, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Runs the pending layout so the wheel has a real height before the drag test divides that
		// height by the visible count.
		shadowOf(Looper.getMainLooper()).idle();
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("start");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("end@" + w.getCurrentItem());
			}
		});
	}

	@Test
	public void currentItemStaysInRangeAndChangesAreReportedOnce() {
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(-4);
		wheel.setCurrentItem(42);
		assertEquals(9, wheel.getCurrentItem());
		// The two calls with 3 give only one event. -4 is clamped to 0 and 42 to the last index,
		// 9, and each change is reported with its clamped value.
		assertEquals("[0>3, 3>0, 0>9]", events.toString());
	}

	@Test
	public void dragMovesItemByItemThenSettlesOnNearest() {
		// Five items fill the visible height, so one fifth of that height is the pitch of one
		// item.
		int itemHeight = wheel.getHeight() / 5;
		// 向上拖 2.6 项：经过 1、2，松手后对齐到 3
		drag(300, 300 - itemHeight * 26 / 10);
		assertEquals("[start, 0>1, 1>2, 2>3, end@3]", events.toString());

		// 向下拖过头：停在第一项，不会越界
		events.clear();
		drag(100, 100 + itemHeight * 8);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[start, 3>2, 2>1, 1>0, end@0]", events.toString());
	}

	/** Drags slowly (no fling) from y0 to y1 and waits for the wheel to come to rest. */
	private void drag(int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		send(t, MotionEvent.ACTION_DOWN, y0);
		for (int i = 1; i <= 10; i++) {
			send(t + i * 50, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10);
		}
		// Holding still at y1 for 400 ms before the release keeps the release velocity near zero,
		// so the wheel settles instead of flinging.
		send(t + 900, MotionEvent.ACTION_MOVE, y1);
		send(t + 1000, MotionEvent.ACTION_UP, y1);
		// Lets the settle animation run on the paused main looper before the test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private void send(long time, int action, int y) {
		// An x of 100 lies inside the 200-pixel-wide wheel.
		MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}

	private static class Items extends AbstractWheelTextAdapter {
		private final int count;

		Items(Context context, int count) {
			super(context, R.layout.item_birth_year, R.id.tempValue, 0, 24, 16);
			this.count = count;
		}

		@Override
		public int getItemCount() {
			return count;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.valueOf(index);
		}
	}
}
