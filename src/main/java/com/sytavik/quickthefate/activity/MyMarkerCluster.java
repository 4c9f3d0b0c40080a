/*
 * Groups nearby map markers. The constructor takes one user's marker, copies its options into a
 * separate cluster marker, and turns a square of clusterSize pixels around it on screen into
 * LatLng bounds that callers can test other users against before addUser. Two parallel lists hold
 * the grouped users and their MapUser records, each starting with the cluster's own user.
 * refreshIcon redraws the cluster icon from an inflated portrait view and adds a count badge when
 * more than one user is grouped.
 */
package com.sytavik.quickthefate.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.MapUser;
import com.sytavik.quickthefate.model2.UserInfo;
import com.sytavik.quickthefate.widget.BadgeView;
import com.sytavik.quickthefate.widget.CircleImageView;

import java.util.ArrayList;

/**
 * 地图标记聚合
 */
public class MyMarkerCluster
{
	/**
	 * Parallel to clusteredMapUsers: index 0 is the cluster's own entry, and addUser appends to
	 * both lists.
	 */
	private ArrayList<UserInfo> clusteredUsers;
	private ArrayList<MapUser> clusteredMapUsers;
	private LatLngBounds bounds;
	private Context context;
	private UserInfo sourceUser;
	private UserInfo clusterUser;
	private ActivityListener callback;

	/**
	 * Only sets the context; the lists, bounds and cluster user stay null with this constructor.
	 */
	public MyMarkerCluster(Context context)
	{
		this.context = context;
	}

	public MyMarkerCluster(Context context, UserInfo sourceUser, Projection projection, int clusterSize, ActivityListener callback)
	{
		this.context = context;
		this.sourceUser = sourceUser;
		this.callback = callback;
		// clusterUser starts with the source's options and gets its own copy a few lines below.
		this.clusterUser = new UserInfo(sourceUser.getUser(), sourceUser.getOptions());

		// 以标记为中心、clusterSize 为半径的屏幕区域
		Point pl = projection.toScreenLocation(sourceUser.getOptions().getPosition());
		// Screen y grows downward, so pl1 is the bottom-left and pl2 the top-right corner, the
		// south-west then north-east order LatLngBounds takes. E.g. a marker at (200, 300) with
		// clusterSize 50 gives (150, 350) and (250, 250).
		Point pl1 = new Point(pl.x - clusterSize, pl.y + clusterSize);
		Point pl2 = new Point(pl.x + clusterSize, pl.y - clusterSize);
		try {
			bounds = new LatLngBounds(projection.fromScreenLocation(pl1), projection.fromScreenLocation(pl2));
		} catch (AMapException e) {
			e.printStackTrace();// 角点无效时 bounds 为 null
		}
		// A fresh MarkerOptions copying anchor, title, position, icon and snippet, so later icon
		// or zIndex changes on the cluster leave the source's options object untouched.
		clusterUser.setOptions(new MarkerOptions().anchor(sourceUser.getOptions().getAnchorU(), sourceUser.getOptions().getAnchorV()).title(sourceUser.getOptions().getTitle())
				.position(sourceUser.getOptions().getPosition()).icon(sourceUser.getOptions().getIcon()).snippet(sourceUser.getOptions().getSnippet()));
		clusteredUsers = new ArrayList<UserInfo>();
		clusteredUsers.add(clusterUser);
		clusteredMapUsers = new ArrayList<MapUser>();
		clusteredMapUsers.add(clusterUser.getUser());
	}

	public LatLngBounds getBounds()
	{
		return bounds;
	}

	public UserInfo getClusterUser()
	{
		return clusterUser;
	}

	public void addUser(UserInfo userInfo)
	{
		this.clusteredUsers.add(userInfo);
		this.clusteredMapUsers.add(userInfo.getUser());
	}

	public ArrayList<UserInfo> getUsers()
	{
		return this.clusteredUsers != null ? this.clusteredUsers : null;
	}

	public ArrayList<MapUser> getMapUsers()
	{
		return this.clusteredMapUsers != null ? this.clusteredMapUsers : null;
	}

	public void refreshIcon()
	{
		final int size = clusteredUsers.size();
		// The count includes the cluster's own user, so a lone marker has size 1.
		clusterUser.getOptions().icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(createClusterView(size))));
	}

	public View createClusterView(int clusterSize)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.view_gaode_img, null);
		CircleImageView imageView = (CircleImageView) view.findViewById(R.id.view_gaode_img_portrait);
		BadgeView badgeView = new BadgeView(context);
		badgeView.setTargetView(imageView);
		badgeView.setHideOnNull(true);
		badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

		// With more than one user, the badge shows the count over the cluster's icon and the
		// cluster marker gets zIndex 10. A single user shows the source icon and sets the source
		// options to zIndex 5 instead.
		if (clusterSize > 1)
		{
			badgeView.setBadgeCount(clusterSize);
			imageView.setImageBitmap(clusterUser.getOptions().getIcon().getBitmap());
			clusterUser.getOptions().zIndex(10);
		}
		else
		{
			imageView.setImageBitmap(sourceUser.getOptions().getIcon().getBitmap());
			sourceUser.getOptions().zIndex(5);
		}
		return view;
	}

	public void updateMarkerOptions(UserInfo userInfo)
	{
		// A null argument leaves the options unchanged; otherwise the same five fields are copied
		// into a fresh MarkerOptions.
		if (userInfo != null)
			clusterUser.setOptions(new MarkerOptions().anchor(userInfo.getOptions().getAnchorU(), userInfo.getOptions().getAnchorV()).title(userInfo.getOptions().getTitle())
					.position(userInfo.getOptions().getPosition()).icon(userInfo.getOptions().getIcon()).snippet(userInfo.getOptions().getSnippet()));
	}

	public static Bitmap viewToBitmap(View view)
	{
		Bitmap bitmap = null;
		if (view == null)
			return null;
		try
		{
			// UNSPECIFIED lets the view measure to its natural size, which then becomes its layout
			// bounds at the origin.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.buildDrawingCache();
			// The bitmap is the view's drawing cache. A null view, or any exception while
			// measuring or drawing, yields null.
			bitmap = view.getDrawingCache();
		}
		catch (Exception e)
		{
		}
		return bitmap;
	}
}
