/*
 * Shows a dialog with three wheels for picking a year, month and day, and passes the picked values
 * as strings to an OnBirthSureListener when the confirm button is tapped. The wheels share limit
 * fields: getYearIndex sets monthLimit, and getMonthIndex (through computeMaxDays) sets dayLimit.
 * Each of these must therefore run before the matching fillMonths or fillDays call. Turning the
 * year wheel rebuilds the month list and resets it to its first entry. Turning the month wheel
 * does the same for the day list. A date given to setDate before the dialog is first created
 * replaces the default starting date.
 */
package com.sytavik.quickthefate.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.date.adapter.AbstractWheelTextAdapter;
import com.sytavik.quickthefate.date.widget.OnWheelChangedListener;
import com.sytavik.quickthefate.date.widget.OnWheelScrollListener;
import com.sytavik.quickthefate.date.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private int normalTextSize;
	private int selectedTextSize;
	private TextView sureButton;
	private TextView cancelButton;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private View outerLayout;
	private View childLayout;
	private ArrayList<String> yearItems = new ArrayList<String>();
	private ArrayList<String> monthItems = new ArrayList<String>();
	private ArrayList<String> dayItems = new ArrayList<String>();
	/**
	 * Starting date for the wheels; month and day are 1-based, matching the text of the list
	 * entries.
	 */
	private int yearValue = getCurrentYear();
	private int monthValue = 1;
	private int dayValue = 1;
	/**
	 * Upper bounds of the day and month lists. In the current year monthLimit is the current
	 * month, and in the current month of that year dayLimit is today's day, so the wheels never
	 * offer a future date.
	 */
	private int dayLimit;
	private int monthLimit;
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;
	private BirthWheelAdapter yearAdapter;
	private BirthWheelAdapter monthAdapter;
	private BirthWheelAdapter dayAdapter;
	/**
	 * Set by setDate; when true, onCreate keeps that date instead of calling initToday.
	 */
	private boolean dateInitialized = false;
	private OnBirthSureListener listener;

	public ChangeBirthDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
		// Passed to every adapter and used by highlightSelected: the matching entry is drawn at
		// 24, all others at 16.
		selectedTextSize = 24;
		normalTextSize = 16;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_changebirth);
		yearWheel = (WheelView) findViewById(R.id.wv_birth_year);
		monthWheel = (WheelView) findViewById(R.id.wv_birth_month);
		dayWheel = (WheelView) findViewById(R.id.wv_birth_day);
		outerLayout = findViewById(R.id.ly_myinfo_changebirth);
		childLayout = findViewById(R.id.ly_myinfo_changebirth_child);
		sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
		outerLayout.setOnClickListener(this);
		childLayout.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		if (!dateInitialized) {
			initToday();
		}

		// Years are listed newest first, so a year's index equals the current year minus that
		// year.
		fillYears();
		yearAdapter = new BirthWheelAdapter(context, yearItems,
				getYearIndex(yearValue), selectedTextSize, normalTextSize);
		yearWheel.setVisibleItems(3);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(getYearIndex(yearValue));

		// getYearIndex, called just above while building the year adapter, has already set
		// monthLimit for yearValue.
		fillMonths(monthLimit);
		monthAdapter = new BirthWheelAdapter(context, monthItems,
				getMonthIndex(monthValue), selectedTextSize, normalTextSize);
		monthWheel.setVisibleItems(3);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(getMonthIndex(monthValue));

		// getMonthIndex above has recomputed dayLimit for monthValue. The day list always starts
		// at 1, so the index is simply dayValue - 1.
		fillDays(dayLimit);
		dayAdapter = new BirthWheelAdapter(context, dayItems, dayValue - 1,
				selectedTextSize, normalTextSize);
		dayWheel.setVisibleItems(5);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(dayValue - 1);

		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The text of the current item is parsed back into the year, so the list entries
				// must stay plain decimal numbers.
				String value = yearAdapter.getItemText(wheel.getCurrentItem())
						.toString();
				selectedYear = value;
				highlightSelected(value, yearAdapter);
				yearValue = Integer.parseInt(value);
				// Called only for its side effect of resetting monthLimit; for example, moving to
				// the current year cuts the month list off at the current month.
				getYearIndex(yearValue);
				fillMonths(monthLimit);
				// A new adapter is built because monthItems was refilled in place and may have
				// changed length.
				monthAdapter = new BirthWheelAdapter(context, monthItems, 0,
						selectedTextSize, normalTextSize);
				monthWheel.setVisibleItems(3);
				monthWheel.setViewAdapter(monthAdapter);
				monthWheel.setCurrentItem(0);
			}

		});
		yearWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String value = yearAdapter.getItemText(wheel.getCurrentItem())
						.toString();
				highlightSelected(value, yearAdapter);
			}

		});
		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = monthAdapter
						.getItemText(wheel.getCurrentItem()).toString();
				selectedMonth = value;
				highlightSelected(value, monthAdapter);
				// Called only to recompute dayLimit for the new month; for example, February in a
				// non-leap year gives 28 entries.
				getMonthIndex(Integer.parseInt(value));
				fillDays(dayLimit);
				dayAdapter = new BirthWheelAdapter(context, dayItems, 0,
						selectedTextSize, normalTextSize);
				dayWheel.setVisibleItems(5);
				dayWheel.setViewAdapter(dayAdapter);
				dayWheel.setCurrentItem(0);
			}

		});
		monthWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String value = monthAdapter
						.getItemText(wheel.getCurrentItem()).toString();
				highlightSelected(value, monthAdapter);
			}

		});
		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String value = dayAdapter.getItemText(wheel.getCurrentItem())
						.toString();
				// Unlike the other two wheels, a day change does not rebuild any list; it only
				// records the selection.
				highlightSelected(value, dayAdapter);
				selectedDay = value;
			}

		});
		dayWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String value = dayAdapter.getItemText(wheel.getCurrentItem())
						.toString();
				highlightSelected(value, dayAdapter);
			}

		});

	}

	/**
	 * Fills yearItems from the current year down to 1951 inclusive.
	 */
	public void fillYears() {
		for (int i = getCurrentYear(); i > 1950; i--) {
			yearItems.add(i + "");
		}
	}

	/**
	 * Clears and refills the list in place, so any adapter holding the same list sees the new
	 * entries.
	 */
	public void fillMonths(int monthLimit) {
		monthItems.clear();
		for (int i = 1; i <= monthLimit; i++) {
			monthItems.add(i + "");
		}
	}

	public void fillDays(int dayLimit) {
		dayItems.clear();
		for (int i = 1; i <= dayLimit; i++) {
			dayItems.add(i + "");
		}
	}

	public void setOnBirthSureListener(OnBirthSureListener listener) {
		this.listener = listener;
	}

	/**
	 * Confirm sends the current selection to the listener, if one is set. A tap on the inner panel
	 * returns early, so touches inside the panel leave the dialog open. Any other registered view
	 * dismisses it.
	 */
	@Override
	public void onClick(View v) {
		if (v == sureButton) {
			if (listener != null) {
				listener.onSure(selectedYear, selectedMonth, selectedDay);
			}
		} else if (v != sureButton) {
			if (v == childLayout) {
				return;
			}
			dismiss();
		}
		dismiss();

	}

	/**
	 * Holds a reference to the dialog's own list rather than a copy, so getItemCount and
	 * getItemText read its current contents.
	 */
	private class BirthWheelAdapter extends AbstractWheelTextAdapter {

		ArrayList<String> items;

		protected BirthWheelAdapter(Context context, ArrayList<String> items,
				int current, int selectedTextSize, int normalTextSize) {
			super(context, R.layout.item_birth_year, 0, current,
					selectedTextSize, normalTextSize);
			this.items = items;
			setTextViewResourceId(R.id.tempValue);
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			return super.getView(index, convertView, parent);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index) + "";
		}
	}

	/**
	 * Compares the text of each item view the adapter returns with value and enlarges only the
	 * views that match. The item views are cast to TextView.
	 */
	public void highlightSelected(String value, BirthWheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getItemViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);
			String currentText = textView.getText().toString();
			if (value.equals(currentText)) {
				textView.setTextSize(selectedTextSize);
			} else {
				textView.setTextSize(normalTextSize);
			}
		}
	}

	public int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public int getCurrentMonth() {
		// Calendar.MONTH is zero-based, so adding 1 gives 1–12, matching the month list.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Runs setDate with today so that monthLimit and dayLimit are derived from today. It then
	 * moves month and day back to 1, so the wheels start on the first day of the first month of
	 * the current year.
	 */
	public void initToday() {
		setDate(getCurrentYear(), getCurrentMonth(), getCurrentDay());
		dayValue = 1;
		monthValue = 1;
		selectedMonth = monthValue + "";
		selectedDay = dayValue + "";
	}

	public void setDate(int year, int month, int dayBirth) {
		selectedYear = year + "";
		selectedMonth = month + "";
		selectedDay = dayBirth + "";
		dateInitialized = true;
		this.yearValue = year;
		this.monthValue = month;
		this.dayValue = dayBirth;
		if (year == getCurrentYear()) {
			monthLimit = getCurrentMonth();
		} else {
			monthLimit = 12;
		}
		computeMaxDays(year, month);
	}

	/**
	 * Besides returning the index, resets monthLimit. It counts steps down from the current year;
	 * for example, a year three before the current one returns 3. A year outside the list walks
	 * every entry and returns the count of years listed.
	 */
	public int getYearIndex(int year) {
		if (year == getCurrentYear()) {
			monthLimit = getCurrentMonth();
		} else {
			monthLimit = 12;
		}
		int distance = 0;
		int tempYear = getCurrentYear();
		while (tempYear > 1950) {
			if (tempYear == year) {
				break;
			}
			distance++;
			tempYear--;
		}
		return distance;
	}

	/**
	 * First recomputes dayLimit for yearValue and this month. It returns monthBirth - 1, capped at
	 * monthLimit - 1; for example, month 5 with a limit of 12 gives 4, and month 12 ends the loop
	 * at the limit, giving 11.
	 */
	public int getMonthIndex(int monthBirth) {
		computeMaxDays(yearValue, monthBirth);
		int distance = 0;
		int tempMonth = 1;
		while (tempMonth < monthLimit) {
			if (monthBirth == tempMonth) {
				break;
			}
			distance++;
			tempMonth++;
		}

		return distance;
	}

	public void computeMaxDays(int year, int month) {
		// Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
		boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		int tempMonth = 1;
		while (tempMonth <= 12) {
			// The switch depends only on month, so every pass of the loop sets the same value. A
			// month outside 1–12 leaves dayLimit unchanged.
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				dayLimit = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				dayLimit = 30;
				break;
			case 2:
				if (isLeapYear) {
					dayLimit = 29;
				} else {
					dayLimit = 28;
				}
				break;
			}
			tempMonth++;
		}
		// In the current month of the current year, days after today are cut off.
		if (year == getCurrentYear() && month == getCurrentMonth()) {
			dayLimit = getCurrentDay();
		}
	}

	/**
	 * Receives the values as unpadded decimal strings, such as "5" for the fifth month.
	 */
	public interface OnBirthSureListener {
		public void onSure(String year, String month, String day);

	}

}
