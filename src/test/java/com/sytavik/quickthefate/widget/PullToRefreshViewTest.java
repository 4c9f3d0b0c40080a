/*
 * Hosts a PullToRefreshView around a two-item ListView in a real activity window, feeds it
 * synthetic touch sequences through pull() and counts the header and footer callbacks. The test
 * checks a pull that is too short and a full pull. It then checks that pulls during a refresh do
 * nothing, and that each complete call allows a new callback.
 */
package com.sytavik.quickthefate.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** 下拉刷新与上拉加载：拉够距离松手才回调，加载中不再回调，完成后可再次拉动。 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	/**
	 * Kept as fields so the listener lambdas can increment them.
	 */
	private int headerCalls, footerCalls;

	private static MotionEvent ev(int action, int y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 10, y, 0);
	}

	/**
	 * Grows by one per pull and sets where the first move lands.
	 */
	private int pulls;

	/** 从列表上按下后拉动；第一步的位置每次不同，因为手势检测器只看到移动事件。 */
	private void pull(PullToRefreshView view, int distance) {
		pulls++;
		view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20));
		// For example, the first pull of 20 moves to 35 and then 40. The fourth pull, of -1000,
		// first moves to 20 - 30 = -10.
		view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20 + Integer.signum(distance) * (10 + 5 * pulls)));
		view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20 + distance));
		view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 20 + distance));
	}

	@Test
	public void headerAndFooterRefresh() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshView view = new PullToRefreshView(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(view.getContext());
		list.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		view.addView(list, new LinearLayout.LayoutParams(-1, 300));
		// Called by hand because the view is built in code rather than inflated.
		view.onFinishInflate();
		view.setOnHeaderRefreshListener(v -> headerCalls++);
		view.setOnFooterRefreshListener(v -> footerCalls++);
		// 列表须在窗口中才接收触摸
		activity.setContentView(view);
		// Idling lets the window finish layout before any touches are sent.
		shadowOf(Looper.getMainLooper()).idle();

		pull(view, 20); // 太短：不刷新
		assertEquals(0, headerCalls);
		pull(view, 1000);
		assertEquals(1, headerCalls);
		// While the header refresh runs, neither a further down pull nor an up pull fires a
		// callback.
		pull(view, 1000); // 刷新中
		pull(view, -1000);
		assertEquals(1, headerCalls);
		assertEquals(0, footerCalls);
		// Completing the header refresh allows the footer pull below to fire.
		view.onHeaderRefreshComplete();

		pull(view, -1000);
		assertEquals(1, footerCalls);
		view.onFooterRefreshComplete();
		// After the footer completes, a down pull fires the header a second time.
		pull(view, 1000);
		assertEquals(2, headerCalls);
	}
}
