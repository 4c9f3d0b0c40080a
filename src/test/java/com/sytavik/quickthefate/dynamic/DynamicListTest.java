/*
 * Browses someone else's posts in the feed opened from the contacts tab. The test covers the first
 * page, a praise toggle, loading more at the footer, refreshing at the header, and opening the
 * poster's profile from the avatar. post and text are shared with the other dynamics tests. post
 * always attaches one picture path and asserts that publishing succeeded.
 */
package com.sytavik.quickthefate.dynamic;

import static com.sytavik.quickthefate.Requests.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.MenuContactTab;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicListActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DynamicPublishRequest;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DynamicListTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	static void post(Xluservo u, String content) throws Exception {
		assertTrue(run(new DynamicPublishRequest(u.getUserid(), u.getUsername(), content, "", "/picDir/p.jpg", "", "")).isSuccess());
	}

	static String text(View row, int id) {
		// The cast throws ClassCastException if the id is not a TextView. getText throws
		// NullPointerException if the row has no such id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void browseFeed() throws Exception {
		Xluservo her = newUser("阿花", "1");
		// 21 posts are one more than the 20 rows of the first page, so exactly one post is left
		// for the footer load.
		for (int i = 1; i <= 21; i++) {
			post(her, "第" + i + "条");
		}
		signIn(newUser("小明", "0"));
		MenuContactTab tab = Robolectric.buildActivity(MenuContactTab.class).setup().get();
		tab.findViewById(R.id.dynamic_layout).performClick();
		DynamicListActivity feed = next(tab);
		ListView list = feed.findViewById(R.id.dynamic_list_layout_listview);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第21条", text(row, R.id.dynamic_content));
		assertEquals("阿花", text(row, R.id.dynamic_list_item_username));

		row.findViewById(R.id.dynamic_list_zan_count).performClick();
		// Each check and the second tap use a freshly built row, so they read the adapter's
		// current data.
		until(() -> "1".equals(text(list.getAdapter().getView(0, null, list), R.id.dynamic_list_zan_count)));
		list.getAdapter().getView(0, null, list).findViewById(R.id.dynamic_list_zan_count).performClick();
		until(() -> "0".equals(text(list.getAdapter().getView(0, null, list), R.id.dynamic_list_zan_count)));

		PullToRefreshView pull = feed.findViewById(R.id.dynamic_list_layout_pull_refresh_view);
		feed.onFooterRefresh(pull);
		// Gives work posted on the main looper a second to run before the wait.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		until(() -> list.getAdapter().getCount() > 20);
		// Position 20 is the first row of the second page and holds the oldest post.
		assertEquals("第1条", text(list.getAdapter().getView(20, null, list), R.id.dynamic_content));

		post(her, "新的一条");
		feed.onHeaderRefresh(pull);
		until(() -> list.getAdapter().getCount() > 0 && "新的一条".equals(text(list.getAdapter().getView(0, null, list), R.id.dynamic_content)));

		list.getAdapter().getView(0, null, list).findViewById(R.id.dynamic_list_item_avatar).performClick();
		until(() -> org.robolectric.Shadows.shadowOf(feed).peekNextStartedActivity() != null);
		UserDetailsLayoutActivity profile = next(feed);
		// The profile receives the poster as a serialized Xluservo under the key "xluservo".
		assertEquals(her.getUserid(), ((Xluservo) profile.getIntent().getSerializableExtra("xluservo")).getUserid());
	}
}
