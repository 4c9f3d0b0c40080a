/*
 * Map screen that loads nearby users through MapUsrListRequest, using the condition extra when
 * there is one, and draws them as clustered markers on an AMap 2D map. Each load rebuilds
 * userInfos, may move the camera, and calls resetMarkers, which groups users by screen distance at
 * the current zoom and redraws all markers. Every finished camera move groups them again. Tapping
 * a one-user marker fetches that user and opens the profile; a larger cluster opens a popup grid
 * to pick from. MapView lifecycle calls are passed on from the activity's own.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.MapLocationSource;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.model2.MapCondition;
import com.sytavik.quickthefate.model2.MapUser;
import com.sytavik.quickthefate.model2.UserInfo;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.MapUsrListRequest;
import com.sytavik.quickthefate.request.MapUsrListRequest.MapUserListResponse;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图找人：按发现页的筛选条件(可无)加载附近的人，标记按屏幕距离聚合，点击进入个人主页
 */
public class MapActivity extends RootActivity implements OnClickListener, ActivityListener,
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

	// 聚合半径(像素)
	private static final int CLUSTER_SIZE = 60;

	private MapView mapView;
	private AMap aMap;
	private MapLocationSource locationSource;
	/**
	 * One entry per loaded user, pairing the server record with its marker options; it is kept
	 * between redraws so clusters can be rebuilt after a zoom without loading again.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	/**
	 * Kept in a field so the grid's click handler can dismiss it; each showUserList call replaces
	 * it.
	 */
	private PopupWindow userListPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);

		findViewById(R.id.map_title_back).setOnClickListener(this);
		findViewById(R.id.mLocation_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.map_title_text)).setText(R.string.user_list_title);

		mapView = (MapView) findViewById(R.id.gd_map);
		// MapView must receive onCreate with the saved state before getMap is called; the
		// lifecycle methods below pass on the matching calls.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		// Keeps the listener handed to activate so fixes can be drawn. onLocationChanged is
		// overridden without calling super, so only fixes with error code 0 reach the map.
		locationSource = new MapLocationSource(this, aMap) {
			private OnLocationChangedListener listener;

			@Override
			public void activate(OnLocationChangedListener onLocationChangedListener) {
				listener = onLocationChangedListener;
				super.activate(onLocationChangedListener);
			}

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// 定位成功时显示自己的位置
				if (listener != null && amapLocation != null && amapLocation.getErrorCode() == 0) {
					listener.onLocationChanged(amapLocation);
				}
			}
		};

		// A null condition selects the request constructor that takes no filter.
		loadUsers((MapCondition) getIntent().getSerializableExtra("condition"));
	}

	private void loadUsers(MapCondition condition) {
		String userid = AppState.user.getUserid();
		MapUsrListRequest request = condition == null ? new MapUsrListRequest(userid) : new MapUsrListRequest(userid, condition);
		request.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				// The payload type is checked too, so a success status carrying some other data
				// falls through to the toast.
				if (result.isSuccess() && result.getData() instanceof MapUserListResponse) {
					showUsers((MapUserListResponse) result.getData());
				} else {
					AppUtils.showCenterToastText(MapActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	private void showUsers(MapUserListResponse response) {
		userInfos.clear();
		// A null list just leaves userInfos empty, so the redraw clears all markers.
		if (response.getList() != null) {
			for (MapUser user : response.getList()) {
				MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).title(user.getUsername())
						.position(new LatLng(user.getLatitude(), user.getLongitude()))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.default_image));
				userInfos.add(new UserInfo(user, options));
			}
		}
		// A center of exactly 0,0 counts as absent and leaves the camera in place. A zoom of 0 or
		// less keeps the current zoom, so a center that comes with zoom 0 moves without zooming.
		if (response.getLatitude() != 0 || response.getLongitude() != 0) {
			float zoom = response.getZoom() > 0 ? response.getZoom() : aMap.getCameraPosition().zoom;
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(response.getLatitude(), response.getLongitude()), zoom));
		}
		// Runs after moveCamera so the clusters use the projection for the new view.
		resetMarkers();
	}

	/**
	 * 按当前缩放重新聚合：落在已有聚合范围内的用户并入该聚合，否则新建一个
	 */
	private void resetMarkers() {
		// The projection ties clustering to the current zoom, so the same users form fewer, larger
		// clusters when zoomed out.
		Projection projection = aMap.getProjection();
		List<MyMarkerCluster> clusters = new ArrayList<MyMarkerCluster>();
		for (UserInfo info : userInfos) {
			MyMarkerCluster owner = null;
			// Greedy first match: a user joins the first existing cluster whose bounds contain it.
			// Results therefore depend on list order, and a user inside two clusters goes to the
			// one created earlier.
			for (MyMarkerCluster cluster : clusters) {
				if (cluster.getBounds() != null && cluster.getBounds().contains(info.getOptions().getPosition())) {
					owner = cluster;
					break;
				}
			}
			if (owner != null) {
				owner.addUser(info);
			} else {
				// Starts a new cluster from this user, giving it the projection and CLUSTER_SIZE.
				clusters.add(new MyMarkerCluster(this, info, projection, CLUSTER_SIZE, this));
			}
		}
		// Removes every marker before the regrouped ones are added, so no marker from the previous
		// zoom remains.
		aMap.clear();
		for (MyMarkerCluster cluster : clusters) {
			cluster.refreshIcon();
			Marker marker = aMap.addMarker(cluster.getClusterUser().getOptions());
			// The cluster is attached to its marker so onMarkerClick can recover its users.
			marker.setObject(cluster);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Regroups after every pan or zoom using the stored userInfos; nothing is loaded again.
		resetMarkers();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.getObject() instanceof MyMarkerCluster) {
			List<MapUser> users = ((MyMarkerCluster) marker.getObject()).getMapUsers();
			// A cluster of one opens that profile directly; two or more open the picker popup.
			if (users.size() == 1) {
				openUser(users.get(0).getUserid());
			} else {
				showUserList(users);
			}
		}
		// Returning true consumes the tap, so the map does not run its default marker handling.
		return true;
	}

	/**
	 * 一个聚合里有多个用户时，列出这些用户供选择
	 */
	private void showUserList(final List<MapUser> users) {
		View view = LayoutInflater.from(this).inflate(R.layout.user_list_layout, null);
		((TextView) view.findViewById(R.id.map_user_title_text)).setText(getString(R.string.user_list_title) + "(" + users.size() + ")");
		GridView gridView = (GridView) view.findViewById(R.id.map_user_grid);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return users.size();
			}

			public Object getItem(int position) {
				return users.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Item views are recycled, and each bind resets the avatar, sex icon and distance
				// so nothing is left over from an earlier user.
				if (convertView == null) {
					convertView = LayoutInflater.from(MapActivity.this).inflate(R.layout.map_user_item, parent, false);
				}
				// Sex "0" shows the male icon; any other value, including null, shows the female
				// icon.
				MapUser user = users.get(position);
				ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_BASET5 + user.getHeadimage(),
						(ImageView) convertView.findViewById(R.id.user_avatar), AppState.getInstance().imageOptions);
				((ImageView) convertView.findViewById(R.id.user_sex_img)).setImageResource("0".equals(user.getSex()) ? R.drawable.male : R.drawable.female);
				AppUtils.setDistanceText((TextView) convertView.findViewById(R.id.user_distance), user.getDistance());
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed before opening, so the popup is already gone when the profile
				// request's loading dialog appears.
				userListPopup.dismiss();
				openUser(users.get(position).getUserid());
			}
		});
		// Focusable, so a tap outside or the back key dismisses it; the background drawable is set
		// so the popup responds to outside touches.
		userListPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		userListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));
		userListPopup.showAtLocation(mapView, android.view.Gravity.BOTTOM, 0, 0);
	}

	private void openUser(String userid) {
		// The full profile is fetched first, and the detail screen receives the xluservo object
		// from that response, not the map record.
		new GetUserRequest(AppState.user.getUserid(), userid).StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				dismissLoadingDialog();
				if (result.isSuccess() && result.getData() instanceof GetUserRequest.LoginXlUserResponse) {
					Intent intent = new Intent(MapActivity.this, UserDetailsLayoutActivity.class);
					intent.putExtra("xluservo", ((GetUserRequest.LoginXlUserResponse) result.getData()).getXluservo());
					// CLEAR_TOP reuses a profile screen already in the task, clearing anything
					// above it, instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					AppUtils.showCenterToastText(MapActivity.this, result.getMsg());
				}
			}
		});
		showLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_title_back:
			finish();
			break;
		case R.id.mLocation_btn:
			locationSource.restartLocating();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location stops whenever the screen pauses; onResume only resumes the map view, and the
		// location button starts locating again.
		locationSource.stopLocating();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The location source is deactivated before the map it draws on is destroyed.
		locationSource.deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}
}
