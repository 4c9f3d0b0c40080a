/*
 * Lets the user pick up to three labels from a string-array resource chosen by the "type" extra
 * ("0" uses an array picked by the user's sex, any other value uses topic labels). Labels named in
 * the comma-separated "selects" extra are preselected. A boolean array parallel to the labels
 * holds selection state; the grid adapter's touch listener changes it and the save button reads
 * it. Saving joins the selections with commas and sends them to the server under "selflabel" or
 * "topicinterest". On success, types "0" and "1" return them to the caller, and the updated user
 * is stored as JSON in preferences.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.store.PreferenceStore;
import com.common.json.GsonProvider;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 独立编辑标签界面
 */
public class IndependentLabelsLayouActivity extends RootActivity implements
		View.OnClickListener {

	private ImageButton leftButton;

	private TextView saveButton, titleView, noteView;

	private String type = "";

	private GridView gridView;

	private LabelAdapter adapter;

	/**
	 * Index i matches labels[i]; sized from labels in initViews, so both arrays have the same
	 * length.
	 */
	private boolean[] selected; // 标签是否被选择

	private String[] labels; // 标签内容

	private Resources resources;

	/**
	 * Only entries 14 and 15 are read, as the field names used in the result toasts.
	 */
	private String[] modifyInfo;

	/**
	 * Holds the running update request; set to null once the server reports success.
	 */
	private static UpdateUserItemRequest updateRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.independent_labels_layout);
		type = getIntent().getStringExtra("type");
		initViews();
	}

	public void initViews() {
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		saveButton = (TextView) findViewById(R.id.right4_btn);
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.save_text);
		saveButton.setOnClickListener(this);
		noteView = (TextView) findViewById(R.id.note_view);
		setTitleTexts();
		resources = getResources();
		// For type "0" the sex value "0" selects the M array and any other value the W array.
		if (type.equals("0")) {
			labels = resources
					.getStringArray("0".equals(AppState.user
							.getSex()) ? R.array.screeninglable_M
							: R.array.screeninglable_W);
		} else {
			labels = resources.getStringArray(R.array.topiclable);
		}
		modifyInfo = resources.getStringArray(R.array.modify_information);

		if (labels != null) {
			selected = new boolean[labels.length];
		}

		// Each label equal to one comma-separated piece of the extra is marked. For example "a,c"
		// against labels [a,b,c] gives [true,false,true]. No three-label limit is applied here.
		String labelStr = getIntent().getStringExtra("selects");
		if (!TextUtils.isEmpty(labelStr)) {
			for (int i = 0; i < labels.length; i++) {
				String[] tepStrs = labelStr.split(",");
				for (String lable : tepStrs) {
					if (labels[i].equals(lable)) {
						selected[i] = true;
					}
				}
			}
		}
		gridView = (GridView) findViewById(R.id.independent_labels_note_gridview);
		adapter = new LabelAdapter();
		gridView.setAdapter(adapter);

	}

	/**
	 * Updates only the user field matching the key, then rewrites the whole user as JSON under
	 * "xluservo" so the stored copy matches memory.
	 */
	private void saveLabel(String key, String string) {
		if (key.equals("selflabel")) {
			AppState.user.setSelflabel(string);
		} else if (key.equals("topicinterest")) {
			AppState.user.setTopicinterest(string);
		}
		String json = GsonProvider.getGson().toJson(AppState.user);
		PreferenceStore.getInstance().putString("xluservo", json);
	}

	private void sendUpdateRequest(String userid, final String key,
			final String content) {
		// A new request is built on each save and replaces any earlier one held in the field.
		updateRequest = new UpdateUserItemRequest(userid, key, content);
		updateRequest.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				if (result.isSuccess()) {
					// Dialog 1000 is shown before the request; 1001 is shown in both outcomes.
					showDialog(1001);
					updateRequest = null;
					Toast.makeText(IndependentLabelsLayouActivity.this,
							"修改" + getModifyTitle(key) + "成功", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					// The result extra is named "labels" for type "0" and "topic" for type "1".
					// Other types get no result and stay open.
					if (type.equals("0")) {
						intent.putExtra("labels", getSelectedLabels());
						setResult(RESULT_OK, intent);
						finish();
					} else if (type.equals("1")) {
						intent.putExtra("topic", getSelectedLabels());
						setResult(RESULT_OK, intent);
						finish();
					}
					// Still runs after finish(), which only schedules closing. It stores the
					// content that was sent, not a fresh read of the selection.
					saveLabel(key, content);
				} else {
					showDialog(1001);
					Toast.makeText(IndependentLabelsLayouActivity.this,
							"修改" + getModifyTitle(key) + "失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Returns null for keys other than the two that are handled.
	 */
	private String getModifyTitle(String key) {
		if (key.equals("selflabel")) {
			return modifyInfo[14];
		} else if (key.equals("topicinterest")) {
			return modifyInfo[15];
		}
		return null;
	}

	/**
	 * 获取选中标签
	 */
	private String getSelectedLabels() {
		// With labels [a,b,c] and selection [true,false,true], the loop builds "a,c,". The
		// trailing comma is then cut to give "a,c". With no selection it returns "".
		StringBuilder builder = new StringBuilder();
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					builder.append(labels[i]).append(",");
				}
			}
		}
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	private void setTitleTexts() {
		if (type.equals("0")) {
			titleView.setText(R.string.independent_labels_text);
			noteView.setText(R.string.independent_labels_note_text);
		} else {
			titleView.setText(R.string.interest_subject_text);
			noteView.setText(R.string.interest_subject_note_text);
		}
	}

	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			goBack();
			break;
		case R.id.right4_btn:
			String selectStr = getSelectedLabels();
			Intent data = new Intent();
			if (type.equals("0")) {
				// An empty selection only shows a hint toast; no dialog is shown and no request is
				// sent.
				if (selectStr.length() == 0) {
					AppUtils.showCenterToast(IndependentLabelsLayouActivity.this,
							R.string.tag_selection_hint);
				} else {
					showDialog(1000);
					sendUpdateRequest(AppState.user.getUserid(), "selflabel", getSelectedLabels());
				}
			} else {
				if (selectStr.length() == 0) {
					AppUtils.showCenterToast(IndependentLabelsLayouActivity.this,
							R.string.interest_subject_hint);
				} else {
					showDialog(1000);
					sendUpdateRequest(AppState.user.getUserid(), "topicinterest", getSelectedLabels());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one cell per label, showing its state from the shared selected array.
	 */
	private class LabelAdapter extends BaseAdapter {
		private Boolean checked = false;

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int arg0) {
			return labels[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates once per recycled view and caches its holder in the tag, so reused views
			// skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						IndependentLabelsLayouActivity.this.getBaseContext())
						.inflate(R.layout.screening_lable_cell, null);
				convertView
						.setLayoutParams(new GridView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				holder = new ViewHolder();
				holder.checkBox = (TextView) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.position = position;
			holder.checkBox.setText(labels[holder.position]);

			holder.checkBox.setClickable(true);
			holder.checkBox.setOnTouchListener(touchListener);
			// The position tag lets the single shared touch listener know which label was pressed.
			holder.checkBox.setTag(Integer.valueOf(position));
			setCellBackground(holder.checkBox, selected[position]);
			return convertView;
		}

		private View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles. The listener counts current selections first. With
				// three chosen, pressing an unselected label is refused, while pressing a selected
				// one still turns it off, leaving two.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Boolean isLabelSelected = false;
					int count = 0;
					// 判断是否已选了3个标签
					for (int i = 0; i < selected.length; i++) {
						if (selected[i] == true) {
							count = count + 1;
						}
					}
					if (v.getTag() != null) {// 判断标签是否存在
						int position = (Integer) v.getTag();
						if (count >= 3 && !selected[position]) {
							// 已经选满3个标签
							Toast.makeText(IndependentLabelsLayouActivity.this, "您最多可以选择3个.",
									Toast.LENGTH_SHORT)
									.show();
							return isLabelSelected;
						}

						selected[position] = !selected[position];
						isLabelSelected = true;
						// Redraws the grid so every cell's background reflects the new state.
						adapter.notifyDataSetChanged();
					}
					return isLabelSelected;
				}
				return false;
			}
		};

		/**
		 * The background drawable marks a cell as selected or not.
		 */
		private void setCellBackground(View v, Boolean isCheck) {
			if (v != null) {
				if (isCheck) {
					v.setBackgroundResource(R.drawable.gender_f);
				} else {
					v.setBackgroundResource(R.drawable.gender_n);
				}
			}
		}

		private class ViewHolder {
			public int position;
			public TextView checkBox;
		}
	}
}
