/*
 * Deletes posts from the signed-in user's own dynamics list on the profile page, which is reached
 * from the personal-center tab, and checks both the list and the server. myDynamics opens that
 * list and waits for a given row count. delete taps a row's delete button and then one button of
 * the confirmation dialog. The second test removes the post on the server first, so the deletion
 * made through the UI must fail.
 */
package com.sytavik.quickthefate.dynamic;

import static com.sytavik.quickthefate.Requests.*;
import static com.sytavik.quickthefate.dynamic.DynamicListTest.post;
import static com.sytavik.quickthefate.dynamic.DynamicListTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.activity.UserDetailsLayoutActivity;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DynamicDelRequest;
import com.sytavik.quickthefate.request.DynamicListRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicDeleteTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** 打开自己主页的动态页，等列表出来 */
	static ListView myDynamics(int count) throws Exception {
		MenuPersonalCenterTab tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup().get();
		tab.findViewById(R.id.my_home_page_layout).performClick();
		// The home-page click starts the profile activity asynchronously, so the test waits for it
		// before next takes it.
		until(() -> shadowOf(tab).peekNextStartedActivity() != null);
		UserDetailsLayoutActivity profile = next(tab);
		profile.findViewById(R.id.dynamic_layout).performClick();
		ListView list = profile.findViewById(R.id.dynamic_listview);
		// Returning only once the row count matches lets callers read rows straight away.
		until(() -> list.getAdapter().getCount() == count);
		return list;
	}

	static void delete(ListView list, int position, int button) {
		// A row freshly built by the adapter carries the delete button for that position.
		list.getAdapter().getView(position, null, list).findViewById(R.id.dynamic_del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void deleteOwnPost() throws Exception {
		Xluservo me = newUser("小明", "0");
		post(me, "旧的");
		post(me, "新的");
		signIn(me);
		ListView list = myDynamics(2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新的", text(row, R.id.dynamic_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.dynamic_del_btn).getVisibility());

		// Cancelling first must leave the post in place. The confirmation that follows then
		// deletes row 0, which is the newest post.
		delete(list, 0, R.id.btncancel);
		delete(list, 0, R.id.btnok);
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除动态成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("旧的", text(list.getAdapter().getView(0, null, list), R.id.dynamic_content));
		// Queries the server directly so the check does not rest on the list's local state.
		DynamicListRequest.DynamicListRespone mine = (DynamicListRequest.DynamicListRespone) run(
				new DynamicListRequest(me.getUserid(), "1", "1")).getData();
		assertEquals(1, mine.getList().size());
		assertEquals("旧的", mine.getList().get(0).getContent());
	}

	/** 已在别处删掉的动态：提示失败，列表不变 */
	@Test
	public void deleteGoneTwice() throws Exception {
		Xluservo me = newUser("小明", "0");
		post(me, "一条");
		signIn(me);
		ListView list = myDynamics(1);
		// Deletes the post through a direct request, so the later tap targets an id the server no
		// longer has.
		assertTrue(run(new DynamicDelRequest(((DynamicVo) list.getAdapter().getItem(0)).getTrendsid())).isSuccess());
		delete(list, 0, R.id.btnok);
		until(() -> "删除动态失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}
}
