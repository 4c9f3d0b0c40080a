/*
 * Walks one post through the detail screen as a third user. The user opens it from the feed, views
 * a full-size photo, praises it and replies to a comment, then returns so the test can check that
 * the feed row took the new counts. The post and a first comment are created through direct
 * requests before signing in. newest reads back the post's id so the top row of the feed can be
 * matched to it.
 */
package com.sytavik.quickthefate.dynamic;

import static com.sytavik.quickthefate.Requests.*;
import static com.sytavik.quickthefate.dynamic.DynamicListTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.DynamicDetailActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicListActivity;
import com.sytavik.quickthefate.activity.dynamic.PreviewNetImageActivity;
import com.sytavik.quickthefate.model2.DynamicVo;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DynamicListRequest;
import com.sytavik.quickthefate.request.DynamicPublishRequest;
import com.sytavik.quickthefate.request.DynamicReplyRequest;
import com.sytavik.quickthefate.widget.PhotoPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	static DynamicVo newest(Xluservo u) throws Exception {
		// Takes the head of the returned list, so the user must have at least one post.
		return ((DynamicListRequest.DynamicListRespone) run(new DynamicListRequest(u.getUserid(), "1", "1")).getData())
				.getList().get(0);
	}

	@Test
	public void readPraiseAndComment() throws Exception {
		Xluservo her = newUser("阿花", "1");
		Xluservo friend = newUser("小红", "1");
		// The two comma-joined picture paths give the photo panel two children, which is why child
		// 1 later opens the last page, 2/2.
		run(new DynamicPublishRequest(her.getUserid(), her.getUsername(), "看海", "青岛", "/picDir/a.jpg,/picDir/b.jpg", "", ""));
		String trendsid = newest(her).getTrendsid();
		run(new DynamicReplyRequest(friend.getUserid(), friend.getUsername(), "真美", trendsid));
		signIn(newUser("小明", "0"));

		DynamicListActivity feed = Robolectric.buildActivity(DynamicListActivity.class).setup().get();
		ListView list = feed.findViewById(R.id.dynamic_list_layout_listview);
		// The adapter is set only after loading, so the wait checks for null before counting.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(trendsid, ((DynamicVo) list.getAdapter().getItem(0)).getTrendsid());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		DynamicDetailActivity detail = next(feed);
		until(() -> "看海".equals(text(detail.getWindow().getDecorView(), R.id.dynamic_content)));
		assertEquals("青岛", text(detail.getWindow().getDecorView(), R.id.dynamic_list_item_address));

		// 看第二张大图
		((PhotoPanel) detail.findViewById(R.id.photo_panel)).getChildAt(1).performClick();
		PreviewNetImageActivity photo = next(detail);
		assertEquals("2/2", ((TextView) photo.findViewById(R.id.preview_page_index)).getText().toString());

		// Tapping the praise count praises the post, and the grid of praisers then lists the one
		// viewer.
		detail.findViewById(R.id.dynamic_list_zan_count).performClick();
		GridView praisers = detail.findViewById(R.id.dynamic_detail_gridview);
		until(() -> praisers.getAdapter() != null && praisers.getAdapter().getCount() == 1);
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.dynamic_list_zan_count));

		// 空评论不发
		detail.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

		// 点小红的评论即回复她
		ListView comments = detail.findViewById(R.id.dynamic_detail_comments_listview);
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		EditText edit = detail.findViewById(R.id.et_sendmessage);
		// The height is measured before sending so the growth of the list's fixed height can be
		// checked after the reply arrives.
		int oneRow = comments.getLayoutParams().height;
		// Tapping a comment turns the next message into a reply to that comment's author, which
		// the hint shows.
		assertEquals("回复小红:", edit.getHint().toString());
		edit.setText("同感");
		detail.findViewById(R.id.btn_send).performClick();
		until(() -> comments.getAdapter().getCount() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The empty hint shows that the reply target was cleared after sending.
		assertEquals("", edit.getHint().toString());
		View reply = comments.getAdapter().getView(1, null, comments);
		assertEquals("同感", text(reply, R.id.dynamic_comments_item_content_view));
		assertEquals("小红", text(reply, R.id.dynamic_comments_item_reply_name));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.dynamic_comments_item_reply_layer).getVisibility());
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.dynamic_list_item_comments_count));
		// 列表在滚动视图里，须长高才看得见新的评论
		assertTrue(comments.getLayoutParams().height > oneRow);

		detail.onBackPressed();
		// Hands the detail activity's result back to the feed. The asserts below read the new
		// counts from the row straight away, with no wait for a reload.
		shadowOf(feed).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(row, R.id.dynamic_list_zan_count));
		assertEquals("2", text(row, R.id.dynamic_list_item_comments_count));
	}
}
