/*
 * Lets the user switch a service on or off and choose all-day or a begin/end time window, then
 * saves the choice to the server and to the locally stored user. The choice is encoded as a status
 * string: "1" off, "0" on all day, "2" on for a time range. restoreTimeSettings fills the views
 * from AppState.user, with 07:00 and 23:59 as defaults. Saving sends servicestatus first; for "2",
 * each successful response chains the next request (starttime, then endtime). Each success writes
 * the field into AppState.user and stores the whole user as JSON in preferences, and the last
 * success finishes the activity. The time pickers fill the begin and end views in HH:mm form and
 * refuse a value equal to the other end.
 */
package com.sytavik.quickthefate.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.common.json.GsonProvider;
import com.common.store.PreferenceStore;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.util.StringUtils;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;

import java.util.Calendar;

public class TimeSettingActivity extends RootActivity implements View.OnClickListener{
	private Resources resources;
	private String[] modifyItems;
	private ImageButton backButton;
	private TextView titleView;
	private CheckBox serviceSwitch;
	private RadioButton allDayRadio;
	private RadioButton someTimeRadio;
	private TextView timeTitleView;
	private TextView beginTimeView;
	private TextView endTimeView;
	/**
	 * Holds the request in flight; each chained step replaces it and a success sets it back to
	 * null.
	 */
	private static UpdateUserItemRequest updateRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_setting_layout);
		initViews();
		restoreTimeSettings();
	}
	
	public void initViews(){
		resources = getResources();
		// getItemLabel reads entry 13 of this array, so the resource must have at least 14 items.
		modifyItems = resources.getStringArray(R.array.modify_information);
		
		titleView=(TextView)findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.online_setting_text);
		backButton = (ImageButton)findViewById(R.id.left_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		serviceSwitch=(CheckBox)findViewById(R.id.timesetting_switch_servicestate);
		// An empty status leaves the switch off, as in restoreTimeSettings, which then resets the
		// switch anyway.
		if (AppState.user!=null&&!TextUtils.isEmpty(AppState.user.getServicestatus())&&!AppState.user.getServicestatus().equals("1")) {
			serviceSwitch.setChecked(true);
		}else{
			serviceSwitch.setChecked(false);
		}
		
		
		allDayRadio=(RadioButton)findViewById(R.id.timesetting_radio_allday);
		allDayRadio.setOnClickListener(this);
		someTimeRadio=(RadioButton)findViewById(R.id.timesetting_radio_sometime);
		someTimeRadio.setOnClickListener(this);
		
		beginTimeView=(TextView)findViewById(R.id.timesetting_editext_begintime);
		endTimeView=(TextView)findViewById(R.id.timesetting_editext_endtime);
		timeTitleView=(TextView)findViewById(R.id.timesetting_tvtitle);
		beginTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		
		// INVISIBLE rather than GONE keeps the space of the time title and layout when the switch
		// is off.
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					timeTitleView.setVisibility(View.VISIBLE);
					findViewById(R.id.timesetting_layout).setVisibility(View.VISIBLE);
				}else{
					timeTitleView.setVisibility(View.INVISIBLE);
					findViewById(R.id.timesetting_layout).setVisibility(View.INVISIBLE);
				}
			}
		};
		serviceSwitch.setOnCheckedChangeListener(checkedListener);
		findViewById(R.id.priceview_btn_save).setOnClickListener(this);
	}
	
	private void restoreTimeSettings(){
		// These defaults apply when there is no user or the stored status is empty, giving a
		// checked switch, all-day mode and 07:00 to 23:59.
		String servicestatus = "1";
		String startTime = "07:00";
		String endtime = "23:59";
		boolean service = true;
		boolean allday = true;
		if (AppState.user!=null&&!TextUtils.isEmpty(AppState.user.getServicestatus())) {
			servicestatus=AppState.user.getServicestatus();
			// Only "1" and "0" are matched; any other non-empty status, such as "2", means on with
			// a time window.
			if ("1".equals(servicestatus)) {
				service=false;
				allday = true;
			}else if ("0".equals(servicestatus)) {
				service=true;
				allday=true;
			}else{
				service=true;
				allday=false;
			}
			if (!TextUtils.isEmpty(AppState.user.getStarttime())) {
				startTime=AppState.user.getStarttime();
			}
			if (!TextUtils.isEmpty(AppState.user.getEndtime())) {
				endtime =AppState.user.getEndtime();
			}
		}
		if (service) {
			serviceSwitch.setChecked(true);
			if (allday) {
				allDayRadio.setChecked(true);
				someTimeRadio.setChecked(false);
			}else{
				allDayRadio.setChecked(false);
				someTimeRadio.setChecked(true);
			}
			beginTimeView.setText(startTime);
			endTimeView.setText(endtime);
		}else{
			serviceSwitch.setChecked(false);
			timeTitleView.setVisibility(View.INVISIBLE);
			findViewById(R.id.timesetting_layout).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Requires AppState.user to be non-null; an unrecognised field name changes nothing but still
	 * rewrites the stored JSON under "xluservo".
	 */
	private void saveLocalUserField(String field,String value){
		if (field.equals("servicestatus")) {
			AppState.user.setServicestatus(value);
		}else if (field.equals("starttime")) {
			AppState.user.setStarttime(value);
		}else if (field.equals("endtime")) {
			AppState.user.setEndtime(value);
		}
		String userString = GsonProvider.getGson().toJson(AppState.user);
		PreferenceStore.getInstance().putString("xluservo", userString);
	}
	
	/**
	 * Chain for status "2": servicestatus, then starttime from the begin view, then endtime from
	 * the end view, then a toast and finish; for "0" or "1" a single request then finish. A
	 * failure stops the chain, and fields already saved stay saved on both sides.
	 */
	private void sendUpdateRequest(String userid,final String field,final String value){
		updateRequest=new UpdateUserItemRequest(userid,field,value);
		updateRequest.StartRequest(new ResultCallback() {
			
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess()) {
					showDialog(1001);
					updateRequest=null;
					// The begin and end texts are read when each response arrives, not when Save
					// was pressed.
					if ("servicestatus".equals(field)&&"2".equals(value)) {
						saveLocalUserField(field, value);
						String begintime = beginTimeView.getText().toString();
						sendUpdateRequest(AppState.user.getUserid(), "starttime", begintime);
					}else if ("starttime".equals(field)) {
						saveLocalUserField(field, value);
						String endtime=endTimeView.getText().toString();
						sendUpdateRequest(AppState.user.getUserid(), "endtime", endtime);
					}else{
						saveLocalUserField(field, value);
						// The label always comes from "servicestatus", whichever field finished
						// the chain.
						Toast.makeText(TimeSettingActivity.this, "修改" + getItemLabel("servicestatus") + "成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					showDialog(1001);
					Toast.makeText(TimeSettingActivity.this, "修改" + getItemLabel("servicestatus") + "失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private String getItemLabel(String item){
		String result = null;
		if (item.equals("servicestatus")) {
			// Any other item returns null.
			result = modifyItems[13];
		}
		return result;
	}
	
	/**
	 * For example, "07:30" gives {7, 30}; an empty string or one without exactly one colon gives
	 * {0, 0}, and non-numeric parts throw NumberFormatException.
	 */
	private int[] parseTime(String source){
		int[] hourandminte = new int[2];
		if (!StringUtils.isEmpty(source)) {
			String[] split = source.split(":");
			if (split!=null&&split.length==2) {
				hourandminte[0]=Integer.parseInt(split[0]);
				hourandminte[1]=Integer.parseInt(split[1]);
			}
		}
		return hourandminte;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.timesetting_radio_allday:
			// Each radio clears the other on click, keeping exactly one mode selected.
			someTimeRadio.setChecked(false);
			break;
		case R.id.timesetting_radio_sometime:
			allDayRadio.setChecked(false);
			break;
		case R.id.timesetting_editext_begintime:
		case R.id.timesetting_editext_endtime:{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = View.inflate(this, R.layout.dialog_time_setting, null);
			final TimePicker picker =(TimePicker) dialogView.findViewById(R.id.time_picker);
			
			builder.setView(dialogView);
			Calendar calendar=Calendar.getInstance();
			picker.setIs24HourView(true);
			// These starting values are replaced below by the parsed text of whichever view was
			// tapped.
			picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			picker.setCurrentMinute(12);
			
			if (v.getId()==R.id.timesetting_editext_begintime) {
				int[] values = parseTime(beginTimeView.getText().toString());
				picker.setCurrentHour(values[0]);
				picker.setCurrentMinute(values[1]);

				builder.setTitle("           选取起始时间");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						dialog.cancel();
						// Zero-pads both parts; hour 7 and minute 5 become "07:05", so the result
						// can be compared as text with the other view.
						if (picker.getCurrentHour()<10) {
							sb.append("0");
						}
						sb.append(picker.getCurrentHour()).append(":");
						if (picker.getCurrentMinute()<10) {
							sb.append("0");
						}
						sb.append(picker.getCurrentMinute());
						// If the chosen begin time equals the end text, a toast is shown and the
						// begin view keeps its old value.
						if (sb.toString().equals(endTimeView.getText().toString())) {
							Toast.makeText(TimeSettingActivity.this, "初始时间与结束时间不能设定得相同，请重新设置", Toast.LENGTH_SHORT).show();
						}else{
							beginTimeView.setText(sb);
							// Moves focus to the end view after a valid begin time.
							endTimeView.requestFocus();
						}
					}
				});
			}else if (v.getId()==R.id.timesetting_editext_endtime) {
				int[] values = parseTime(endTimeView.getText().toString());
				picker.setCurrentHour(values[0]);
				picker.setCurrentMinute(values[1]);
				builder.setTitle("           选取结束时间");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						dialog.cancel();
						if (picker.getCurrentHour()<10) {
							sb.append("0");
						}
						sb.append(picker.getCurrentHour()).append(":");
						if (picker.getCurrentMinute()<10) {
							sb.append("0");
						}
						sb.append(picker.getCurrentMinute());
						// Same check for the end time, compared against the current begin text.
						if (sb.toString().equals(beginTimeView.getText().toString())) {
							Toast.makeText(TimeSettingActivity.this, "结束时间不能与初始时间设定得相同，请重新设置", Toast.LENGTH_SHORT).show();
						}else{
							endTimeView.setText(sb);
						}
					}
				});
			
			}
			builder.create().show();
			break;
		}
		case R.id.priceview_btn_save:
			showDialog(1000);
			saveServiceStatus();
			break;
		default:
			break;
		}
	}
	
	private void saveServiceStatus(){
		boolean isService = serviceSwitch.isChecked();
		// Checked here means all-day, which maps to "0"; unchecked with the switch on maps to "2",
		// and the switch off gives "1" whatever the radios show.
		boolean isNull = allDayRadio.isChecked();
		String serviceStatus = "1";
		if (isService) {
			if (isNull) {
				serviceStatus="0";
			}else{
				serviceStatus="2";
			}
		}
		showDialog(1000);
		sendUpdateRequest(AppState.user.getUserid(), "servicestatus", serviceStatus);
	}
}
