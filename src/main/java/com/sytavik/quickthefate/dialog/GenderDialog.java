/*
 * The dialog keeps its title and chosen index in fields, so both may be set before it is shown;
 * onCreate builds the single-choice list and then applies them. A list tap only records the index,
 * and the OK button passes it to the button listener after the dialog is dismissed.
 */
package com.sytavik.quickthefate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;

import java.util.List;

/**
 * 单选列表对话框（身高、情感状态、经济状态）：点选一项后按确定，
 * 按钮监听收到的 which 即选中项的下标；没有选中时确定只关闭对话框。
 */
public class GenderDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final List<String> options;
	/**
	 * -1 means no option is chosen.
	 */
	private int selectedIndex = -1;
	private CharSequence title;
	private DialogInterface.OnClickListener buttonListener;
	private TextView titleView;
	private ListView listView;

	public GenderDialog(Context context, List<String> options) {
		super(context);
		this.options = options;
		// A window feature must be requested before content is set, which onCreate does later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popwindow_listview_layout);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(title);
		listView = (ListView) findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.single_choice_list_item_layout,
				R.id.textView, options));
		listView.setOnItemClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		// Shows an index set before the dialog was first shown.
		showSelection();
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
		this.buttonListener = listener;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Marks option index as chosen; an index outside the options (such as -1) clears the choice.
	 */
	public void setSelectedIndex(int index) {
		// With 3 options, 2 stays 2, while 3 or -5 becomes -1.
		selectedIndex = index >= 0 && index < options.size() ? index : -1;
		showSelection();
	}

	private void showSelection() {
		// Before onCreate there is no list; the index is kept and shown then.
		if (listView == null) {
			return;
		}
		listView.clearChoices();
		if (selectedIndex >= 0) {
			listView.setItemChecked(selectedIndex, true);
			listView.setSelection(selectedIndex);
		}
		listView.requestLayout();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only recorded here; the list's single-choice mode draws the check.
		selectedIndex = position;
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the dialog; only OK with a chosen option reaches the listener, which
		// gets this dialog and the index.
		dismiss();
		if (v.getId() == R.id.btnOK && buttonListener != null && selectedIndex >= 0) {
			buttonListener.onClick(this, selectedIndex);
		}
	}
}
