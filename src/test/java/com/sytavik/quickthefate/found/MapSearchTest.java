/*
 * Runs Robolectric end-to-end checks of two ways to find people against a test server: users shown
 * as markers on the map, and lookup by user code through the search screens. Both tests seed users
 * with helpers from Requests and FoundTabTest, drive the UI by clicking views, and take each newly
 * started screen with next. The clusters and marker helpers read markers straight off the AMap
 * inside the map activity, so markers must already be drawn before marker is called.
 */
package com.sytavik.quickthefate.found;

import static com.sytavik.quickthefate.Requests.*;
import static com.sytavik.quickthefate.found.FoundTabTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.MapActivity;
import com.sytavik.quickthefate.activity.MenuFoundTab;
import com.sytavik.quickthefate.activity.MyMarkerCluster;
import com.sytavik.quickthefate.activity.SearchLayoutActivity;
import com.sytavik.quickthefate.activity.SearchResultsActivity;
import com.sytavik.quickthefate.model2.MapUser;
import com.sytavik.quickthefate.model2.Xluservo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 地图上的附近的人，以及按用户 ID 找人；两者都进到对方的主页。 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the exact cluster lists asserted below depend on the server
		// holding only the users that test creates.
		startServer();
	}

	/** 等地图载完标记，返回各标记所聚的用户名（每个标记一串，按名排好） */
	private static List<String> clusters(MapActivity map) throws Exception {
		AMap amap = ((MapView) map.findViewById(R.id.gd_map)).getMap();
		// Waits for at least one marker; reading earlier could return an empty list and fail for
		// the wrong reason.
		until(() -> !amap.getMapScreenMarkers().isEmpty());
		List<String> names = new ArrayList<String>();
		for (Marker m : amap.getMapScreenMarkers()) {
			List<String> one = new ArrayList<String>();
			// Each marker's object is cast to MyMarkerCluster, so a marker carrying any other
			// object would throw ClassCastException here.
			for (MapUser u : ((MyMarkerCluster) m.getObject()).getMapUsers()) {
				one.add(u.getUsername());
			}
			// Sorting within and across clusters makes the result independent of marker and member
			// order; by char code 乙 sorts before 甲, so that pair always reads "乙,甲".
			Collections.sort(one);
			names.add(String.join(",", one));
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Returns the first on-screen marker whose cluster holds exactly that many users, without
	 * waiting, so call it only after clusters has seen markers; with no match the test fails with
	 * the count in the message.
	 */
	private static Marker marker(MapActivity map, int users) {
		for (Marker m : ((MapView) map.findViewById(R.id.gd_map)).getMap().getMapScreenMarkers()) {
			if (((MyMarkerCluster) m.getObject()).getMapUsers().size() == users) {
				return m;
			}
		}
		throw new AssertionError("没有 " + users + " 人的标记");
	}

	@Test
	public void nearbyUsersOnTheMap() throws Exception {
		Xluservo me = user("看客", "0", 30);
		at(me, 31.0, 103.0);
		// 甲 and 乙 differ by 0.0001° of longitude, about 10 m at latitude 31°, while 丙 and 丁 sit
		// 0.01° away from the viewer and 戊 is never given a position.
		at(user("甲", "1", 75), 31.01, 103.0);
		at(user("乙", "1", 75), 31.01, 103.0001);
		at(user("丙", "1", 75), 30.99, 103.0);
		at(user("丁", "0", 75), 31.0, 103.01);
		user("戊", "1", 75);
		MenuFoundTab tab = open(me);
		sure(tab, screen(tab, 75));
		tab.findViewById(R.id.positioning_imageview).performClick();
		// This map is opened from the tab after the filter is set; the unfiltered case is checked
		// at the end with an activity built directly.
		MapActivity map = next(tab);
		// 同一处的两人聚成一个标记；男的不合筛选条件，没有位置的不上地图
		assertEquals(List.of("丙", "乙,甲"), clusters(map));

		// Clicking the single-user marker must report the event as handled and lead to that user's
		// profile.
		assertTrue(map.onMarkerClick(marker(map, 1)));
		assertEquals("丙", profileOf(map));
		// The two-user marker opens a popup instead; the grid's first cell is built from its
		// adapter and clicked, and the profile must belong to whoever is first in that cluster's
		// list.
		map.onMarkerClick(marker(map, 2));
		View list = popup();
		assertEquals("附近的人(2)", ((TextView) list.findViewById(R.id.map_user_title_text)).getText().toString());
		GridView grid = list.findViewById(R.id.map_user_grid);
		String first = ((MyMarkerCluster) marker(map, 2).getObject()).getMapUsers().get(0).getUsername();
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(first, profileOf(map));

		// 不带筛选条件时，所有有位置的人都在
		MapActivity all = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertTrue(clusters(all).contains("丁"));
	}

	@Test
	public void findUserById() throws Exception {
		// Only 小红 gets a self label, checked later in her result row.
		Xluservo me = user("看客", "0", 30), her = user("小红", "1", 28, "selflabel", "温柔");
		MenuFoundTab tab = open(me);
		tab.findViewById(R.id.left1_btn).performClick();
		SearchLayoutActivity search = next(tab);
		// With an empty box the click must only toast and start no screen.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入用户ID查找", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((TextView) search.findViewById(R.id.search_edittext)).setText("999999999");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultsActivity none = next(search);
		TextView empty = none.findViewById(R.id.textview);
		until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("无符合条件的用户.", empty.getText().toString());

		((TextView) search.findViewById(R.id.search_edittext)).setText(" " + her.getUsercode() + " ");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultsActivity results = next(search);
		ListView rows = results.findViewById(R.id.result_listview);
		until(() -> rows.getAdapter().getCount() == 1);
		// The row is built from the adapter rather than read as a child, so the checks do not
		// depend on layout having run.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("小红", ((TextView) row.findViewById(R.id.username_view)).getText().toString());
		assertEquals("28岁", ((TextView) row.findViewById(R.id.age_view)).getText().toString());
		assertEquals("温柔", ((TextView) row.findViewById(R.id.lable_view)).getText().toString());
		row.performClick();
		assertEquals("小红", profileOf(results));
	}
}
