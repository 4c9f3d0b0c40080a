package com.sytavik.quickthefate.dynamic;

import static com.sytavik.quickthefate.Requests.*;
import static com.sytavik.quickthefate.dynamic.DynamicListTest.post;
import static com.sytavik.quickthefate.dynamic.DynamicListTest.text;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.MyNewsActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicDetailActivity;
import com.sytavik.quickthefate.activity.dynamic.DynamicMessageListActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.DynamicPraiseRequest;
import com.sytavik.quickthefate.request.DynamicReplyRequest;
import com.sytavik.quickthefate.widget.PullToRefreshView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DynamicMessageTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void messagesAboutMyPosts() throws Exception {
		Xluservo me = newUser("阿花", "1");
		Xluservo friend = newUser("小红", "1");
		post(me, "看海");
		String trendsid = DynamicDetailTest.newest(me).getTrendsid();
		// The friend both likes and replies, giving two messages about my post.
		run(new DynamicPraiseRequest(friend.getUserid(), friend.getUsername(), me.getUserid(), me.getUsername(), trendsid));
		run(new DynamicReplyRequest(friend.getUserid(), friend.getUsername(), "好看", trendsid));
		// 自己的评论不算消息
		run(new DynamicReplyRequest(me.getUserid(), me.getUsername(), "谢谢", trendsid, friend.getUserid(), friend.getUsername()));
		signIn(me);

		MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		news.findViewById(R.id.dynamic_message_layout).performClick();
		DynamicMessageListActivity messages = next(news);
		ListView list = messages.findViewById(R.id.dynamic_msg_list_listview);
		until(() -> list.getAdapter() != null);
		// Two rows: the reply first, then the earlier like, so the list runs newest first.
		assertEquals(2, list.getAdapter().getCount());
		View reply = list.getAdapter().getView(0, null, list);
		assertEquals("小红", text(reply, R.id.dynamic_msg_nickname));
		assertEquals("好看", text(reply, R.id.dynamic_msg_reply_content));
		// A message created moments ago shows the relative time 刚刚.
		assertEquals("刚刚", text(reply, R.id.dynamic_msg_time));
		assertEquals("赞了你的动态", text(list.getAdapter().getView(1, null, list), R.id.dynamic_msg_reply_content));

		list.performItemClick(reply, 0, 0);
		DynamicDetailActivity detail = next(messages);
		until(() -> "看海".equals(text(detail.getWindow().getDecorView(), R.id.dynamic_content)));

		// 每页 20 条：刷新后上拉，接着加载第二页
		for (int i = 1; i <= 19; i++) {
			// With the earlier reply, these 19 make 20 replies plus the like, 21 messages in all.
			run(new DynamicReplyRequest(friend.getUserid(), friend.getUsername(), "第" + i + "条", trendsid));
		}
		PullToRefreshView pull = messages.findViewById(R.id.dynamic_msg_pull_refresh_view);
		// Header refresh reloads the first page, which holds 20 of the 21.
		messages.onHeaderRefresh(pull);
		until(() -> list.getAdapter().getCount() == 20);
		messages.onFooterRefresh(pull);
		// Footer refresh may post delayed work on the main thread, so the looper is advanced a
		// second before polling.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		until(() -> list.getAdapter().getCount() > 20);
		// The second page adds only the remaining message, the oldest one, which is the like, at
		// position 20.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("赞了你的动态", text(list.getAdapter().getView(20, null, list), R.id.dynamic_msg_reply_content));
	}
}
