/*
 * Shows the labels from the screeninglable_W string array as a grid of toggles. A parallel boolean
 * array, selectedFlags, records which ones are chosen. Touching a label flips its flag and
 * refreshes the grid, so its background switches between gender_f for selected and gender_n for
 * unselected. getSelectedLabels joins the chosen labels with commas in array order. The left
 * button and Back both finish the activity.
 */
package com.sytavik.quickthefate.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytavik.quickthefate.R;

public class IndependentLabelsActivity extends RootActivity implements OnClickListener {

	private ImageButton leftButton;
	
	private TextView titleView;
	
	private TextView saveButton;
	
	private RelativeLayout titleBar;

	private GridView gridView;

	private String[] labels;
	
	private LabelListAdapter adapter;

	private Resources resources;

	
	/**
	 * Same length and index order as labels; every entry starts false.
	 */
	private boolean[] selectedFlags;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_layout);
		
		initViews();
	}
	
	public void initViews(){
		leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.titlebar_textview);
		titleView.setText(R.string.independent_labels_text);
		
		saveButton = (TextView) findViewById(R.id.right4_btn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.save_text);
		
		titleBar = (RelativeLayout) findViewById(R.id.accountview_relativelayout_titlebar);
		titleBar.setVisibility(View.VISIBLE);
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new LabelListAdapter();
		// The adapter is attached before labels is loaded; getCount returns 0 until then, and
		// notifyDataSetChanged below makes the grid pick up the array.
		gridView.setAdapter(adapter);
		
		resources = getResources();
		labels = resources.getStringArray(R.array.screeninglable_W);
		
		if(labels != null){
			selectedFlags = new boolean[labels.length];
		}
		adapter.notifyDataSetChanged();
		
		String selectedLabels = getSelectedLabels();

	}

	/**
	 * For example, labels {"A","B","C"} with flags {true,false,true} gives "A,C", and no selection
	 * gives "".
	 */
	private String getSelectedLabels(){
		StringBuffer buffer = new StringBuffer();
		if(selectedFlags != null){
			for(int i = 0; i < selectedFlags.length; i++){
				if(selectedFlags[i]){
					// The comma is only written between entries, so there is no leading or
					// trailing separator.
					if(buffer.length() != 0){
						buffer.append(",");
					}
					buffer.append(labels[i]);
				}
			}
		}
		
		return buffer.toString();
	}
	
	public void closeActivity(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			closeActivity();
			break;
		}
	}

	private class LabelListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return labels != null ? labels.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.screening_lable_cell, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				holder = new LabelViewHolder();
				holder.labelView = (TextView) convertView.findViewById(R.id.checkbox);
				
				convertView.setTag(holder);
			}else{
				holder = (LabelViewHolder) convertView.getTag();
			}
			
			holder.position = position;
			holder.labelView.setText(labels[holder.position]);
			holder.labelView.setClickable(true);
			holder.labelView.setOnTouchListener(touchListener);
			// The position is stored as an Integer tag so the touch listener knows which flag to
			// flip.
			holder.labelView.setTag(position);
			
			// selectedFlags is indexed directly here; it is non-null whenever labels is, because
			// both are set together in initViews.
			updateBackground(holder.labelView, selectedFlags[position]);
			
			return convertView;
		}
		
		private Boolean pressed = false;
		
		// 按下时切换该标签的选中状态
		private OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				
				// The flag flips only on ACTION_DOWN, and that event is consumed by returning
				// true; other actions return false.
				if(event.getAction() == MotionEvent.ACTION_DOWN && v.getTag() != null){
					int index = (Integer) v.getTag();
					
					// For example, a touch turns false into true, and the next touch turns it back
					// to false.
					selectedFlags[index] = !selectedFlags[index];
					
					// Rebinding the grid is what redraws the touched label through
					// updateBackground.
					adapter.notifyDataSetChanged();
					
					result = true;
				}
				return result;
			}
		};
		
		//根据选中状态改变 item 的背景
		private void updateBackground(View view, boolean flag){
			if (view != null) {
				if (flag) {
					view.setBackgroundResource(R.drawable.gender_f);
				} else {
					view.setBackgroundResource(R.drawable.gender_n);
				}

			}
		}
		
		private class LabelViewHolder{
			
			public TextView labelView;
			
			public int position;
		}
	}
}
