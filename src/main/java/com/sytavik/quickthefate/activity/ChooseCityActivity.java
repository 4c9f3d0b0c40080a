/*
 * Shows a searchable, sectioned list of cities read from a raw resource, plus a recent-cities
 * section and a grid of hot cities, and returns or saves the one the user picks. onCreate first
 * loads the data into cityNames, cityCodes, recentCities and sectionTitles, then wires the views;
 * CityListAdapter renders either the full list or the filtered list, which filterCities rebuilds
 * on every text change. Depending on the "type" extra, a pick is returned to the caller right away
 * or first sent to the server through updateUserItem, which saves it into AppState.user and the
 * preference store on success. RecentCities keeps the last three picks in one comma-separated
 * preference.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.Log.Logger;
import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.ResourceUtils;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.util.DimenUtils;
import com.sytavik.quickthefate.widget.IndexView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseCityActivity extends RootActivity{

	private GridView hotCityGrid;
	private HotCityAdapter hotCityAdapter;
	/**
	 * Maps each row position in cityNames to the section title shown in the pinned header while
	 * scrolling; filled by loadCityData.
	 */
	private HashMap<Integer,String> sectionTitles = null;
	private ListView cityListView = null;
	private EditText searchEdit;
	/**
	 * Read from the "mType" extra; the done button shows dialog 1000 only when it is 4 and type is
	 * not "0".
	 */
	public int modifyType;
	private RelativeLayout rootLayout;
	private View modalGray;
	private TextView doneButton;
	/**
	 * True while the index bar is moving the list, and for 300 ms after, so onScroll does not
	 * overwrite the header title the index jump just set.
	 */
	private boolean indexTouching = false;
	private CityListAdapter cityAdapter = null;
	private IndexView indexView = null;
	/**
	 * Static so the pending request is held while it runs; it is cleared only on success.
	 */
	static private UpdateUserItemRequest updateRequest;
	private TextView indexIndicatorText = null;
	private RelativeLayout indexIndicatorLayout;
	/**
	 * Set in onCreate and used by the static RecentCities helpers as their Context, so those
	 * helpers need onCreate to have run first.
	 */
	static private ChooseCityActivity instance;
	private TextView itemTitleText = null;
	private RelativeLayout topTitleLayout;
	/**
	 * Created with the activity, so the delayed runnable that resets indexTouching runs on the UI
	 * thread.
	 */
	private Handler indexTouchHandler = new Handler();
	private Button clearButton;
	/**
	 * Selects what a pick does: "0" updates the "area" field, "1" and "3" update "hometown", and
	 * "2" just returns the city. The click handlers call type.equals, so callers must supply the
	 * extra.
	 */
	private String type;
	private Resources resources;
	/**
	 * Display labels indexed by getModifyLabel; the array needs at least as many entries as the
	 * highest index used there.
	 */
	private String[] modifyLabels;
	
	/**
	 * loadCityData must run before CityListAdapter is built, since its constructor reads
	 * recentCities and indexView; indexView is looked up before the adapter is created for the
	 * same reason.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.city_list);
		TextView titlebarText = (TextView) this.findViewById(R.id.titlebar_textview);
		titlebarText.setText("城市列表");
		type = this.getIntent().getStringExtra("type");
		modifyType = this.getIntent().getIntExtra("mType", 0);
		rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
		sectionTitles = new HashMap<Integer, String>();
		resources = getResources();
		modifyLabels = resources.getStringArray(R.array.modify_information);
		//load city data.
		loadCityData();
		setupViews();
        ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// searchField and searchEdit refer to the same EditText; the watcher is attached here, and
		// searchEdit is assigned further down.
		searchField = (EditText) this.findViewById(R.id.et_search_city);
		searchField.addTextChangedListener(searchWatcher);
		clearButton = (Button) this.findViewById(R.id.clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text triggers the watcher, which restores the full list through
				// filterCities.
				searchEdit.setText("");
				clearButton.setVisibility(View.GONE);
			}
		});
		//right button.
		doneButton = (TextView)this.findViewById(R.id.right5_btn);
		doneButton.setVisibility(View.GONE);
		doneButton.setText(R.string.done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed search text must exactly match a key in cityCodes; free text with no
				// code does nothing.
				String searchCity = searchField.getText().toString().trim();
				if(searchCity!=null){
					String cityId = cityCodes.get(searchCity);
					if(cityId!=null&&cityId.length()>0){
						AppUtils.putPreference(ChooseCityActivity.this, "location_id", cityId);
						AppUtils.putPreference(ChooseCityActivity.this, "location_id", searchCity);
						Intent intent = new Intent();
						intent.putExtra("displayName", searchCity);
						intent.putExtra("districtId", cityId);
						RecentCities.saveRecent(searchCity);
						// Only a non-"0" type with modifyType 4 shows dialog 1000; every branch
						// returns the same intent with displayName and districtId.
						if (type.equals("0")) {
							setResult(RESULT_OK, intent);
							finish();
						} else {
							if (modifyType == 4) {
								showDialog(1000);
							}
							
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		});
		modalGray = this.findViewById(R.id.modal_gary);
		// Touching the overlay dismisses it, hides the soft keyboard and clears focus from the
		// search field.
		modalGray.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					modalGray.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);  
					if(imm.isActive()){  
					   imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); //强制隐藏键盘  
					}  
					searchEdit.clearFocus();
				}
				
				// Returning false leaves the event unconsumed, so touch handling continues past
				// this listener.
				return false;
			}
		});
		indexIndicatorLayout = (RelativeLayout) this.findViewById(R.id.index_text_indicator_bckg);
		topTitleLayout = (RelativeLayout) this.findViewById(R.id.top_title_text_layout);
		itemTitleText = (TextView) topTitleLayout.findViewById(R.id.item_title_text);
		searchEdit = (EditText) this.findViewById(R.id.et_search_city);
		// Touching the search field brings up the overlay that the listener above dismisses.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					modalGray.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		indexView = (IndexView) findViewById(R.id.index_view);
		indexView.setOnIndexTouchedListener(new IndexView.OnIndexTouchListener() {
			@Override
			public void onIndexChanged(String index,int indexOfList) {
				indexIndicatorLayout.setVisibility(View.VISIBLE);
				indexTouching = true;
				// With recents, index entry 0 jumps to the top and entry 1 jumps to row 2; any
				// other entry jumps to the header row for its letter.
				if(recentCities.size()>0){
					if(indexOfList==0){
						indexIndicatorText.setText(index);
						cityListView.setSelectionFromTop(0,0);
					}else if(indexOfList==1){
						indexIndicatorText.setText(index);
						cityListView.setSelectionFromTop(2,0);
					}else{
						// Letter headers are stored as the letter plus ":", so touching "B" looks
						// up "B:"; letters with no header are ignored.
						int positionToGo = cityNames.indexOf(index+":");
						if (positionToGo >= 0) {
							cityListView.setSelectionFromTop(positionToGo,0);
							itemTitleText.setText(index);
							indexIndicatorText.setText(index);
						}
					}
				}else{
					if(indexOfList==0){
						indexIndicatorText.setText(index);
						cityListView.setSelectionFromTop(0,0);
					}else{
						int positionToGo = cityNames.indexOf(index+":");
						if (positionToGo >= 0) {
							cityListView.setSelectionFromTop(positionToGo,0);
							itemTitleText.setText(index);
							indexIndicatorText.setText(index);
						}
					}
				}
				
				// The 300 ms delay keeps onScroll from replacing the title during the scroll
				// caused by setSelectionFromTop.
				indexTouchHandler.postDelayed(new Runnable() {
					public void run() {
						indexTouching = false;
					}
				}, 300);
			}

			@Override
			public void onTouchUp() {
				indexIndicatorLayout.setVisibility(View.GONE);
			}

			@Override
			public void onTouchDown() {
				indexIndicatorLayout.setVisibility(View.VISIBLE);
				indexIndicatorText.setTextColor(Color.rgb(84, 84, 84));
				// The text size is given in pixels converted from 19 dip.
				indexIndicatorText.setTextSize(DimenUtils.dipToPx(ChooseCityActivity.this, 19.0F));
			}
		});
		indexIndicatorText = (TextView) this.findViewById(R.id.index_text_indicator);
		cityListView = (ListView) this.findViewById(R.id.select_city_list);
		// Header rows end with ":" and are ignored; a city row is written to preferences and to
		// the recent list, then handled according to type.
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String fullCityName = null;
				// The adapter holds either cityNames or filteredCityNames, and identity comparison
				// tells which one is shown.
				if(cityAdapter.getItems()==cityNames){
					fullCityName = cityNames.get(position);
				}else{
					fullCityName = filteredCityNames.get(position);
				}
				String cityName = cityAdapter.getItems().get(position);
				if(!cityName.substring(cityName.length()-1).equals(":")){
					// cityCodes.get returns null for a name with no code, so both the preference
					// and the districtId extra can be null.
					AppUtils.putPreference(ChooseCityActivity.this, "location_id", cityCodes.get(cityName));
					AppUtils.putPreference(ChooseCityActivity.this, "location_displayName", cityAdapter.getItems().get(position));
					Intent intent = new Intent();
					String location_displayName_temp = cityAdapter.getItems().get(position);
					intent.putExtra("displayName", cityAdapter.getItems().get(position));
					intent.putExtra("districtId", cityCodes.get(cityName));
					RecentCities.saveRecent(cityAdapter.getItems().get(position));
					
					if(searchEdit.getText().toString().length() > 0
							|| cityAdapter.getItems()!=cityNames
							|| position==1
							|| recentCities.size()>0&&position>2&&position<recentCities.size()+3) {
						//这些选择不做额外处理
					}
					// Types "0", "1" and "3" show dialog 1000 and wait for the server; the
					// activity finishes only when updateUserItem succeeds.
					if (type.equals("0")) {	
						showDialog(1000);
						updateUserItem(AppState.user.getUserid().toString().trim(), "area", location_displayName_temp, intent);
					} else if (type.equals("1")) {		
						showDialog(1000);
						updateUserItem(AppState.user.getUserid().toString().trim(), "hometown", location_displayName_temp, intent);
					} else if(type.equals("2")){
						// Type "2" skips the server and returns the pick at once.
						setResult(RESULT_OK, intent);
						finish();
					} else if(type.equals("3")){
						showDialog(1000);
						updateUserItem(AppState.user.getUserid().toString().trim(), "hometown", location_displayName_temp, intent);
					}
				}

			}
		});
		cityAdapter = new CityListAdapter(cityNames);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While a filter is active the index view is hidden, so the pinned title changes
				// only for the full list.
				if (!indexTouching && indexView.getVisibility() == View.VISIBLE) {
					String title = sectionTitles.get(firstVisibleItem);
					itemTitleText.setText(sectionTitles.get(firstVisibleItem));
				}
			}
		});
		
		//下面为热门城市的添加。
		hotCityGrid = (GridView) this.findViewById(R.id.select_city_list_hot);
		hotCityAdapter = new HotCityAdapter();
		hotCityGrid.setAdapter(hotCityAdapter);
		// Hot-city picks send only displayName, with no districtId, and are not added to the
		// recent list.
		hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = hotCityAdapter.getCity(position);
				Intent intent = new Intent();
				intent.putExtra("displayName", city);
				if (type.equals("0")) {	
					showDialog(1000);
					updateUserItem(AppState.user.getUserid().toString().trim(), "area", city, intent);
				} else if (type.equals("1")) {		
					showDialog(1000);
					updateUserItem(AppState.user.getUserid().toString().trim(), "hometown", city, intent);
				} else if(type.equals("2")){
					setResult(RESULT_OK, intent);
					finish();
				} else if(type.equals("3")){		
					showDialog(1000);
					updateUserItem(AppState.user.getUserid().toString().trim(), "hometown", city, intent);
				}
			}
		});
	}
	
	private void setupViews(){
		
	}

	/**
	 * Only "area" and "hometown" change the user object; the whole user is then stored as JSON
	 * under "xluservo", so other keys just save it unchanged.
	 */
	private void saveUserField(String key, String value) {
		if (key.equals("area")) {
			AppState.user.setArea(value);
		}
		if (key.equals("hometown")) {
			AppState.user.setHometown(value);
		}
		String userInfo = GsonProvider.getGson().toJson(AppState.user);
		PreferenceStore.getInstance().put("xluservo", userInfo);
	}
	
	/**
	 * On success it closes dialog 1001's counterpart flow by showing 1001, toasts, saves the field
	 * locally, returns the intent and finishes; on failure it shows 1001 and a toast and leaves
	 * the activity open for another try.
	 */
	private void updateUserItem(String id, String type, String value, Intent intent) {
		updateRequest = new UpdateUserItemRequest(id, type, value);
		updateRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess()) {	
					showDialog(1001);
					updateRequest = null;
					Toast.makeText(ChooseCityActivity.this, "修改" + getModifyLabel(type) + "成功", Toast.LENGTH_SHORT).show();
					saveUserField(type, value);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showDialog(1001);
					Toast.makeText(ChooseCityActivity.this, "修改" + getModifyLabel(type) + "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});			
	}
	
	/**
	 * Maps a server field key to a label in modify_information: "area" gives entry 4 and
	 * "hometown" entry 5; an unknown key gives null.
	 */
	private String getModifyLabel(String type) {
		return type.equals("headimage") ? modifyLabels[0] :
			   type.equals("username") ? modifyLabels[1] :
			   type.equals("a") ? modifyLabels[2] :
			   type.equals("b") ? modifyLabels[3] :
			   type.equals("area") ? modifyLabels[4] :
			   type.equals("hometown") ? modifyLabels[5] :
			   type.equals("sgheight") ? modifyLabels[6] :
			   type.equals("economicstatus") ? modifyLabels[7] :
			   type.equals("feelingsstatus") ? modifyLabels[8] :
			   type.equals("c") ? modifyLabels[9] :
			   type.equals("d") ? modifyLabels[10] :
			   type.equals("e") ? modifyLabels[11] :
			   type.equals("latestnews") ? modifyLabels[12] :
			   null;
	}
	
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is shown only while the text is non-empty; filterCities then
			// rebuilds the list for the text.
			String tempString = s.toString();
			if(tempString!=null&&!tempString.equals("")){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.GONE);
			}
			filterCities(s.toString());
		}

	};
	
	/**
	 * A non-empty trimmed filter switches the adapter to filteredCityNames and hides the index bar
	 * and pinned title; an empty filter restores the full list.
	 */
	private void filterCities(String filter){
		// Clearing first means each keystroke rebuilds the filtered list from scratch.
		filteredCityNames.clear();
		if(filter!=null){
			filter = filter.trim();
		}
		if(filter!=null&&!filter.equals("")){
			cityAdapter.setItems(filteredCityNames);
			topTitleLayout.setVisibility(View.GONE);
			modalGray.setVisibility(View.VISIBLE);
			modalGray.setBackgroundResource(R.drawable.transparent_background);
			indexView.setVisibility(View.GONE);
			String searchPrefix = AppUtils.getFirstLetter(filter);
			char searchFilterFirstLetter = searchPrefix.charAt(0);
			char searchFilterFullFirstLetter = filter.charAt(0);
			// A single ASCII letter lists every city in that letter's section: for "b" the rows
			// after "B:" are copied until the next row whose second character is ":", such as
			// "C:".
			if(filter.length()==1&&(('A'<=searchFilterFullFirstLetter&&'Z'>=searchFilterFullFirstLetter)||('a'<=searchFilterFullFirstLetter&&'z'>=searchFilterFullFirstLetter))){
				int indexOfAAA = cityNames.indexOf(filter.substring(0, 1).toUpperCase()+":");
				if(indexOfAAA>=0){
					for(int i = indexOfAAA+1;i<cityNames.size();i++){
						String nameProcessing = cityNames.get(i);
						if(nameProcessing.substring(1).equals(":")){
							break;
						}else{
							filteredCityNames.add(nameProcessing);
						}
					}
				}
			}else if(('A'<=searchFilterFirstLetter&&'Z'>=searchFilterFirstLetter)||('a'<=searchFilterFullFirstLetter&&'z'>=searchFilterFirstLetter)){
				// Adds each non-header city that starts with the filter text, so "ab" matches
				// "abc" but not "cab"; contains() prevents duplicates.
				for(String cityNameProcessing:cityNames){
					if(!cityNameProcessing.substring(cityNameProcessing.length()-1).equals(":")
							&&!filteredCityNames.contains(cityNameProcessing)
							&&cityNameProcessing.length()>=filter.length()
							&&cityNameProcessing.substring(0, filter.length()).equals(filter)){
						filteredCityNames.add(cityNameProcessing);
					}
				}
			}
			// A header of the search prefix and the prefix-matching cities not listed yet follow the
			// rows of the first pass.
			cityAdapter.notifyDataSetChanged();
			cityListView.setSelectionFromTop(0, 0);
			// The second pass puts a header for the filter's first letter, then prefix matches not
			// yet listed; in the single-letter case this adds nothing after the header, because
			// those section rows are already present.
			filteredCityNames.add(searchPrefix.toUpperCase()+":");
			for(String cityNameProcessing:cityNames){
				if(!cityNameProcessing.substring(cityNameProcessing.length()-1).equals(":")
						&&!filteredCityNames.contains(cityNameProcessing)
						&&cityNameProcessing.length()>=filter.length()
						&&cityNameProcessing.substring(0, filter.length()).equals(filter)){
					filteredCityNames.add(cityNameProcessing);
				}
			}
			cityAdapter.notifyDataSetChanged();
			cityListView.setSelectionFromTop(0, 0);
			itemTitleText.setText(searchPrefix.toUpperCase());
		}else{
			// The overlay stays visible, switched to the half-transparent background, until the
			// user touches it.
			topTitleLayout.setVisibility(View.VISIBLE);
			cityAdapter.setItems(cityNames);
			cityAdapter.notifyDataSetChanged();
			cityListView.setSelectionFromTop(0, 0);
			modalGray.setVisibility(View.VISIBLE);
			modalGray.setBackgroundResource(R.drawable.half_transparent_background);
			indexView.setVisibility(View.VISIBLE);
			itemTitleText.setText(" ");
		}
	}
	
	private EditText searchField;
	/**
	 * Full list model: a ":" row, an optional recent section, then the resource lines; rows ending
	 * in ":" are section headers.
	 */
	private ArrayList<String> cityNames;
	private ArrayList<String> filteredCityNames;
	/**
	 * City name to district code, from resource lines that carry a code, plus the logged location.
	 */
	private HashMap<String,String> cityCodes;
	private ArrayList<String> recentCities;
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Renders rows ending in ":" as headers without the colon and other rows as cities, using two
	 * view types so recycled views match each row kind.
	 */
	class CityListAdapter extends BaseAdapter{
		private ArrayList<String> items;
		
		public void setItems(ArrayList<String> items) {
			this.items = items;
		}

		public ArrayList<String> getItems() {
			return items;
		}
		
		/**
		 * Builds the index bar entries: a blank entry for the top, "常选" only when recents exist,
		 * then A to Z, so index positions line up with the branches in onIndexChanged.
		 */
		public CityListAdapter(ArrayList<String> items){
			this.items = items;
			//构造索引列表
			ArrayList<String> indeces = new ArrayList<String>();
			indeces.add("  ");
			if(recentCities.size()>0){
				indeces.add("常选");
			}
			for(char alphabet = 'A'; alphabet <= 'Z';alphabet++){
				indeces.add(""+alphabet);
			}
			indexView.setIndeces(indeces);
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * "B:" is returned as "B"; city rows are returned unchanged.
		 */
		public Object getItem(int position) {
			String orignalString = items.get(position);
			if(orignalString.substring(orignalString.length()-1).equals(":")){
				return orignalString.substring(0,orignalString.length()-1);
			}else{
				return orignalString;
			}
		}

		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			Logger.verbose("getItemViewType", "position is"+position);
			String str = items.get(position);
			if(str.substring(str.length()-1).equals(":")){
				return 0;
			}else{
				return 1;
			}
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Each view type has its own layout and holder, and convertView is reused only for its own
		 * type because getViewTypeCount is 2.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder holder = null;
			if(type==1){
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(ChooseCityActivity.this, R.layout.phone_number_list_item, null);
					holder.label = (TextView) convertView
							.findViewById(R.id.item_title);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.label.setText((String)getItem(position));
				holder.label.setTextColor(Color.rgb(84, 84, 84));
				convertView.setBackgroundResource(R.drawable.info_news_list_selector);
			}
			else
			{
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = View.inflate(ChooseCityActivity.this, R.layout.phone_number_list_title_item, null);
					holder.label = (TextView) convertView
							.findViewById(R.id.item_title_text);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.label.setText((String)getItem(position));
				holder.label.setTextColor(Color.rgb(84, 84, 84));
				convertView.setBackgroundResource(R.color.user_bg);
			}
			
			return convertView;
		}
	}
	
	class ViewHolder {
	    TextView label;
	}
	
	/**
	 * Rebuilds every collection from scratch, so calling it again does not duplicate rows.
	 */
	private void loadCityData(){
		String buffer = ResourceUtils.getTextFromResource(this, R.raw.citylist,
				"utf-8");
		// Lines are split on CRLF, and each line is "name" or "name,code".
		String[] lines = buffer.split("\r\n");
		if(cityNames==null){
			cityNames = new ArrayList<String>();
		}
		if(filteredCityNames==null){
			filteredCityNames = new ArrayList<String>();
		}
		if(cityCodes==null){
			cityCodes = new HashMap<String,String>();
		}
		
		if(recentCities==null)
		{
			recentCities = new ArrayList<String>();
		}
		cityNames.clear();
		filteredCityNames.clear();
		cityCodes.clear();
		recentCities.clear();
		// The leading ":" row is the blank top header, which matches the blank first index entry.
		cityNames.add(":");
		filteredCityNames.add(":");

		// recentCities is replaced by a fresh list from preferences; the clear above only empties
		// the previous list.
		recentCities = RecentCities.loadRecent();
		cityCodes.put(AppUtils.getLogLocationName(), AppUtils.getLogLocationId());
		RecentCities recentCitiesObject = new RecentCities();
		ArrayList<String> list = RecentCities.loadRecent();
		// Recents are listed under "常选城市:" in both lists, ahead of the resource rows.
		if(list.size()>0){
			cityNames.add("常选城市:");
			filteredCityNames.add("常选城市:");
			for(String str:list){
				cityNames.add(str);
				filteredCityNames.add(str);
			}
		}

		// A line without a comma still adds a row, but gets no entry in cityCodes.
		for (String line : lines) {
			String[] parts = line.split(",");
			cityNames.add(parts[0]);
			filteredCityNames.add(parts[0]);
			if(parts.length>1)
				cityCodes.put(parts[0], parts[1]);
		}
		
		//构造索引列表
		String startLetter = cityNames.get(0).substring(0, cityNames.get(0).length()-1);
		// The ":" row gives its title with the colon stripped, used for positions 0 and 1.
		this.sectionTitles.put(0, startLetter);
		this.sectionTitles.put(1, startLetter);
		int startIndex = 2;
		// Recent rows are titled "常选城市", and the letter scan starts after the recent section.
		if(recentCities.size()>0){
			this.sectionTitles.put(2, "常选城市");
			for(int j=3;j<3+recentCities.size();j++){
			startLetter = "常选城市";
			this.sectionTitles.put(j, "常选城市");
			}
			startIndex = 2+recentCities.size()+1;
		}
		
		// Each header row starts a new title, and later rows inherit it: a "B:" row and the cities
		// after it all map to "B" until the next header.
		for(int i = startIndex; i<cityNames.size();i++){
			String processingString = cityNames.get(i);
			if(processingString.substring(processingString.length()-1).equals(":")){
				startLetter = processingString.substring(0, processingString.length()-1);				
			}
			this.sectionTitles.put(i, startLetter);
		}

	}
	
	 /**
	  * Five fixed cities shown in the grid; rows are recycled, and only the title text is reset.
	  */
	 private class HotCityAdapter extends BaseAdapter {
		 private List<String> cities = new ArrayList<String>();
		 
	        public Object getItem(int position) {
	            return getCity(position);
	        }
	        
	        public HotCityAdapter() {
	        	cities.add("北京");
	        	cities.add("上海");
	        	cities.add("广州");
	        	cities.add("深圳");
	        	cities.add("重庆");
			}

	        public int getCount() {
	            return cities.size();
	        }
	        
	        public String getCity(int index) {
	        	return cities.get(index);
			}

	        public long getItemId(int position) {
	            return position;
	        }
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(ChooseCityActivity.this, R.layout.hot_city_item, null);
				}
				((TextView)convertView.findViewById(R.id.item_title)).setText(getCity(position));
				return convertView;
			}
	    }
	 
	//最近选择的城市列表维护者，该实现最多有3个常用城市记录
	static private class RecentCities{
		
		/**
		 * Moves the city to the front, keeping at most three entries: saving "W" over "X,Y,Z"
		 * drops Z and stores "W,X,Y"; saving "Y" over "X,Y,Z" removes Y and stores "Y,X,Z".
		 */
		static public void saveRecent(String city){
			if(city!=null){
				List<String> preList = loadRecent();
				if(preList.size()>0){
					preList.remove(city);
				}
				
				// After the removal above, the list can still hold three entries only if the city
				// was new, so the oldest one is dropped.
				if(preList.size()==3){
					preList.remove(2);
				}
				
				preList.add(0, city);
				StringBuffer buffer = new StringBuffer();
				// Joins all but the last entry with commas, then appends the last one, so no
				// trailing comma is written; the list always has at least the new city.
				for(int i = 0;i<preList.size()-1;i++){
					buffer.append(preList.get(i));
					buffer.append(",");
				}
				buffer.append(preList.get(preList.size()-1));
				AppUtils.putPreference(instance, "recentchoosedcities", buffer.toString());
			}
		}
		
		/**
		 * Splits the stored preference on commas; a missing preference gives an empty list.
		 */
		static public ArrayList<String> loadRecent(){
			ArrayList<String> ret = new ArrayList<String>();
			String cities = AppUtils.getPreference(instance, "recentchoosedcities");
			if(cities!=null){
				String[] cityArray = cities.split(",");
				if((cityArray!=null)&&(cityArray.length!=0)){
					for(String str:cityArray){
						ret.add(str);
					}
				}
			}
			return ret;
		}
	}
	
}
