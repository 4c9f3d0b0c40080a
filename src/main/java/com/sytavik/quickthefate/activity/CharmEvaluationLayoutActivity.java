/*
 * Lets the user tag another user with up to three labels, chosen from a string array that depends
 * on that user's sex and shown as toggle cells in a grid, and sends the chosen labels to the
 * server. The target's id, sex and a flag saying whether an evaluation already exists come from
 * the launching Intent. checkedStates runs parallel to labels, and selectedCount tracks how many
 * labels are checked. The grid adapter, the reload callback and the submit path all read or change
 * this shared state. On a successful submit the screen returns RESULT_OK and closes.
 */
package com.sytavik.quickthefate.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.Log.Logger;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.request.AddCharmEvaluationRequest;
import com.sytavik.quickthefate.request.QueryLastCharmRequest;
import com.sytavik.quickthefate.util.AppUtils;

/**
 * 魅力评估
 *
 */
public class CharmEvaluationLayoutActivity extends RootActivity implements
		View.OnClickListener {

	private ImageButton leftButton;
	private Button okButton;
	private GridView gridView;
	private TextView titleView;
	private LabelAdapter adapter;
	private String[] labels;
	/**
	 * Indexed exactly like labels; sized in initViews once the array is chosen.
	 */
	private boolean[] checkedStates;
	private Resources resources;
	private String targetUserId;
	private String haveEvaluated;

	private AddCharmEvaluationRequest submitRequest;

	// 已评分的数量
	private int selectedCount = 0;
	// 以前选择过的
	private String[] previouslySelected = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charm_evaluation_layout);
		initViews();
	}

	public void initViews() {
		resources = getResources();
		Intent data = getIntent();
		String sex = data.getStringExtra("sex");
		targetUserId = data.getStringExtra("targetUserid");
		haveEvaluated = data.getStringExtra("haveEvaluated");
		// Only "0" selects the M array; any other value, including a missing extra, selects the W
		// array.
		if ("0".equals(sex)) {
			labels = resources.getStringArray(R.array.screeninglable_M);
		} else {
			labels = resources.getStringArray(R.array.screeninglable_W);
		}
		if (labels != null) {
			checkedStates = new boolean[labels.length];
		}
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.evaluation_text);

		okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new LabelAdapter();
		gridView.setAdapter(adapter);

		// Only the exact value "1" triggers loading the earlier choices.
		if ("1".equals(haveEvaluated)) {
			loadLastCharm();
		}
	}

	private void loadLastCharm() {
		QueryLastCharmRequest request = new QueryLastCharmRequest(
				AppState.user.getUserid(), targetUserId);
		request.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				// The data is label text joined by commas. Each piece must equal a label exactly
				// to check it; pieces that match no label are ignored.
				if (result.isSuccess() && result.getStatus() == 0) {
					String charmData = (String) result.getData();
					previouslySelected = charmData.split(",");
					for (int i = 0; i < previouslySelected.length; i++) {
						for (int j = 0; j < labels.length; j++) {
							if (previouslySelected[i].equals(labels[j])) {
								checkedStates[j] = true;
								Logger.debugCaller(previouslySelected[i]
										+ ", i == " + j + checkedStates[j]);
							}
						}
					}
					// Recounted rather than incremented, so a duplicate piece in the server data
					// is not counted twice.
					selectedCount = countChecked();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void submitEvaluation() {
		// At least one label must be checked before anything is sent.
		if (selectedCount < 1) {
			AppUtils.showCenterToastText(this, "请至少选择一个标签");
		} else {
			submitRequest = new AddCharmEvaluationRequest(
					AppState.user.getUserid(), targetUserId,
					buildSelectedTags());
			submitRequest.StartRequest(new ResultCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.isSuccess() && result.getStatus() == 0) {
						AppUtils.showCenterToastText(
								CharmEvaluationLayoutActivity.this, "评价成功！");
						Intent data = new Intent();
						// The empty result Intent only signals success to the caller; on failure
						// the screen stays open so the user can retry.
						setResult(RESULT_OK, data);
						finish();
					} else {
						AppUtils.showCenterToastText(
								CharmEvaluationLayoutActivity.this, "评价失败，请检查！");
					}
				}
			});
		}
	}

	/**
	 * Joins the checked labels in array order and then drops the trailing comma; for example, with
	 * labels 1 and 4 checked it gives "labels[1],labels[4]". It relies on submitEvaluation calling
	 * it only when selectedCount is at least 1.
	 */
	private String buildSelectedTags() {
		StringBuffer sb = new StringBuffer();
		if (checkedStates != null) {
			for (int i = 0; i < checkedStates.length; i++) {
				if (checkedStates[i]) {
					sb.append(labels[i]);
					sb.append(",");
				}
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();

	}

	private int countChecked() {
		int count = 0;
		if (checkedStates != null) {
			for (boolean checked : checkedStates) {
				if (checked) {
					count++;
				}
			}
		}
		return count;
	}

	public void finishPage() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page through finishPage and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPage();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finishPage();
			break;
		case R.id.ok_btn:
			submitEvaluation();
			break;
		}
	}

	private class LabelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell through its ViewHolder. The label is tagged with its position so
		 * the shared click listener can find the matching checkedStates entry, and the background
		 * shows the checked state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						CharmEvaluationLayoutActivity.this).inflate(
						R.layout.screening_lable_cell, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.position = position;
			holder.label.setText(labels[holder.position]);
			holder.label.setTag(Integer.valueOf(position));
			setCellBackground(holder.label, checkedStates[position]);
			Logger.debugCaller("position " + position
					+ checkedStates[position]);
			holder.label.setClickable(true);
			holder.label.setOnClickListener(itemClickListener);
			return convertView;
		}

		private void setCellBackground(View cell, boolean isChecked) {
			if (cell != null) {
				if (isChecked) {
					cell.setBackgroundResource(R.drawable.gender_f);
				} else {
					cell.setBackgroundResource(R.drawable.gender_n);
				}
			}
		}

		/**
		 * Toggles one label while keeping at most three checked. For example, with 3 checked,
		 * tapping an unchecked label checks it and raises the count to 4, then undoes both and
		 * shows a toast. Tapping a checked label always unchecks it.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					int position = (Integer) v.getTag();
					// Before the first tap after a reload, selectedCount is recounted from the
					// checked labels once.
					if (previouslySelected != null) {
						selectedCount = countChecked();
						previouslySelected = null;
					}

					if (selectedCount < 4) {
						checkedStates[position] = !checkedStates[position];
						if (checkedStates[position]) {
							selectedCount = selectedCount + 1;
							if (selectedCount > 3) {
								checkedStates[position] = !checkedStates[position];
								selectedCount = selectedCount - 1;
								AppUtils.showCenterToastText(
										CharmEvaluationLayoutActivity.this,
										"最多只能选3个标签.1");
							}
						} else {
							selectedCount = selectedCount - 1;
						}
					} else {
						if (checkedStates[position]) {
							checkedStates[position] = !checkedStates[position];
							selectedCount = selectedCount - 1;
						} else {
							AppUtils.showCenterToastText(
									CharmEvaluationLayoutActivity.this,
									"最多只能选3个标签.2");
						}
					}
					// Redraws every cell so that backgrounds match checkedStates.
					notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Caches the label view of a grid cell and the position it was last bound to.
	 */
	private class ViewHolder {
		public TextView label;
		public int position;
	}

}
