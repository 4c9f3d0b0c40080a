/*
 * Screen for choosing the place of a post from nearby points of interest found by the AMap POI
 * search. It is started with coordinates, the located place (location_poi) and the selected place
 * (current_poi). On start it searches within 1000 meters of the coordinates and lists the
 * selection first, the located place next if it differs, then the other results. Tapping a row
 * marks it checked and returns it as current_poi with RESULT_OK. The back key returns the current
 * selection the same way, while the title-bar button cancels.
 */
package com.sytavik.quickthefate.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.common.Log.Logger;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.RootActivity;
import com.sytavik.quickthefate.adapter.AddressAdapter;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.model2.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置
 */
public class DynamicAddressListActivity extends RootActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, AMapLocationListener, LocationSource, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener {
	private PoiSearch.Query poiQuery;
	private PoiResult poiResult;
	private ListView listView;
	private AddressAdapter mAddressAdapter;
	
	private TextView titleTextView,rightTextView;
	private ImageButton leftButton;
	private EditText searchEditText;
	/**
	 * Nothing here changes it, so every search asks for page 0.
	 */
	private int pageIndex = 0;
	private double latitude,longitude;
	private AddressBean currentBean;
	/**
	 * Row for the located place. It is the same object as currentBean when both places are equal,
	 * which keeps that place from being listed twice.
	 */
	private AddressBean temBean;
	private PoiItem oldPoiItem;	//定位得到的位置
	private PoiItem currentPoiItem;	//当前选中的位置
	/**
	 * The adapter keeps this same list, so each search clears it and refills it in place.
	 */
	private ArrayList<AddressBean> poiItems = new ArrayList<AddressBean>();
	private String cityName = "北京";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_address_list);
		initViews();
		setListeners();
		initData();
		
	}
	
	
	private void initData() {
		Intent intent = getIntent();
		latitude = intent.getExtras().getDouble("latitude");
		longitude = intent.getExtras().getDouble("longitude");
		oldPoiItem = intent.getParcelableExtra("location_poi");
		currentPoiItem = intent.getParcelableExtra("current_poi");
		currentBean = new AddressBean(currentPoiItem, true);
		// The intent must carry location_poi, or this equals call throws.
		if(oldPoiItem.equals(currentPoiItem)){
			temBean = currentBean;
		}else{
			temBean = new AddressBean(oldPoiItem, false);
		}
		// An empty keyword searches only by the categories and the bound set in searchPoi.
		searchPoi("");
	}


	private void searchPoi(String queryString) {
		  // Searches the listed categories within cityName. The bound set below narrows this to a
		  // circle of 1000 meters around the coordinates.
		  poiQuery = new PoiSearch.Query(queryString, "风景名胜|生活服务|餐饮服务|商务住宅|购物服务|公司企业", cityName);
		  
          poiQuery.setPageSize(100);// 设置每页最多返回多少条poiitem
          poiQuery.setPageNum(pageIndex);// 设置查询的页码
          PoiSearch poiSearch = new PoiSearch(this, poiQuery);
          PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude),1000);
          poiSearch.setBound(searchBound);
          poiSearch.setOnPoiSearchListener(this);
          poiSearch.searchPOIAsyn();
          // onPoiSearched hides the indicator whatever the outcome.
          showLoading();
	}

	private void setListeners() {
		listView.setOnItemClickListener(this);
	}


	private void initViews() {
		initBaseViews();
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.titlebar_textview);
		titleTextView.setText("所在位置");
		rightTextView = (TextView) findViewById(R.id.right4_btn);
		rightTextView.setVisibility(View.GONE);
		
		searchEditText = (EditText) findViewById(R.id.dynamic_address_list_edit);
		listView = (ListView) findViewById(R.id.dynamic_address_listView);
		findViewById(R.id.search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				setResult(RESULT_CANCELED);	//返回
				finish();
				break;
			case R.id.search:
				String etString = searchEditText.getText().toString().trim();
				// Blank input runs the same empty-keyword search used at start.
				if(!TextUtils.isEmpty(etString)){
					searchPoi(etString);
				}else{
					searchPoi("");
				}
				break;

		default:
			break;
		}
	}
	
	/**
	 * 按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	// 获取按键
		// Back is consumed by returning true, and a held key is ignored because only the first
		// press counts. If no place is selected, returnResult does nothing and the screen stays
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnResult();
			return true;
		}
		return super.onKeyDown(keyCode, event); // 不拦截继续分发
	}
		@Override
		public void onLocationChanged(AMapLocation location) {
			
		}

		@Override
		public void activate(OnLocationChangedListener arg0) {
			
		}

		@Override
		public void deactivate() {
			
		}


		@Override
		public void onPoiItemSearched(PoiItem arg0, int arg1) {
			
		}


		@Override
		public void onPoiSearched(PoiResult result, int rcode) {
			
			// Any code other than 1000 is logged as a failed search, and the rows shown are left
			// as they were.
			if (rcode == 1000) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					// Results of a superseded query, e.g. an earlier search still in flight, fail
					// this check and are dropped.
					if (result.getQuery().equals(poiQuery)) {// 是否是同一条
						poiResult = result;
						List<PoiItem> poiItems = poiResult.getPois();// 取得poiitem数据
						List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索建议，会存入此list
						
						if(poiItems!=null && !poiItems.isEmpty()){
							this.poiItems.clear();
							this.poiItems.add(currentBean);
							if(!currentBean.equals(temBean)){
								this.poiItems.add(temBean);
							}
							for(int i = 0;i < poiItems.size();i++){
								// The selected place is already the first row, so it is skipped
								// here. Example: with selection C, located place L and results A,
								// C, B, the rows are C, L, A, B.
								if(!poiItems.get(i).equals(currentPoiItem)){
									this.poiItems.add(new AddressBean(poiItems.get(i), false));
								}
							}
							updateAdapter();
						}else{
							// An empty result keeps the previous rows and only shows the toast.
							AppUtils.showToastIfNotEmpty("对不起，没有搜到您想找的位置");
						}
					}
				}
			} else {
				Logger.debugCaller("poi检索失败，没有查到相关信息！");
			}
			
			hideLoading();
		}

	private void updateAdapter() {
		if (poiItems != null && !poiItems.isEmpty()) {
			// The adapter is created only once and holds the poiItems list, so later searches
			// update that list and call notifyDataSetChanged.
			if (mAddressAdapter == null) {
				Logger.debug("tomas", "poi:" + poiItems.size() + " , " + poiItems.toString());
				mAddressAdapter = new AddressAdapter(this, poiItems);
				listView.setAdapter(mAddressAdapter);
			} else {
				mAddressAdapter.notifyDataSetChanged();
			}
		}
	}

		@Override
		public void onGetInputtips(List<Tip> inputInfos, int rCode) {
			
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			
			AddressBean bean = (AddressBean) mAddressAdapter.getItem(position);
			if(bean == null){
				return;
			}
			ArrayList<AddressBean> list = mAddressAdapter.getAddresses();
			if(list == null || list.isEmpty()){
				return;
			}
			// Only the tapped row stays checked; every other row is cleared.
			for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					currentBean = list.get(i);
					currentBean.setChecked(true);
				} else {
					list.get(i).setChecked(false);
				}

			}
			mAddressAdapter.setAddresses(list);
			mAddressAdapter.notifyDataSetChanged();
			
		    // The tapped place becomes the result, and the screen closes at once.
		    currentPoiItem = currentBean.getItem();
		    returnResult();
		}
		
		/**
		 * 有选中的位置时返回该位置并结束
		 */
		private void returnResult(){
			
			Intent intent = new Intent();
		    // With no selected place, no result is set and the activity is not finished.
		    if(currentPoiItem != null){
		    	intent.putExtra("current_poi", currentPoiItem);
		    	setResult(RESULT_OK, intent);
		    	finish();
		    }
		}
	
	
}
