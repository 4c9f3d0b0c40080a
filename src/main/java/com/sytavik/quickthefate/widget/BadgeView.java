/*
 * A small red oval label with white centred text, placed at the top-right of a FrameLayout. It
 * hides itself while its text is empty or "0", unless hideOnNull is turned off. setTargetView puts
 * it over a target view and wraps the target in a new FrameLayout when the target's parent is not
 * one.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在目标视图角上的数字角标
 */
public class BadgeView extends TextView {

	private boolean hideOnNull = true;

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		// The padding is 4dp converted to pixels; at density 2 that is 8 px, which gives a minimum
		// width of 32 px.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setMinWidth(pad * 4);
		ShapeDrawable bg = new ShapeDrawable(new OvalShape());
		bg.getPaint().setColor(Color.RED);
		setBackgroundDrawable(bg);
		// Starts at count 0, so a new badge is hidden by default.
		setBadgeCount(0);
	}

	public void setHideOnNull(boolean hideOnNull) {
		this.hideOnNull = hideOnNull;
		// Re-applies the current text so the visibility rule takes effect at once.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 文字为空或"0"时按 hideOnNull 隐藏
		boolean empty = text == null || text.length() == 0 || "0".equals(text.toString());
		setVisibility(hideOnNull && empty ? View.GONE : View.VISIBLE);
		super.setText(text, type);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	public void setBadgeGravity(int gravity) {
		// Precondition: the layout params are still the FrameLayout params set in the constructor.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/**
	 * 把角标放到目标视图上：目标不在 FrameLayout 中时，用 FrameLayout 包住目标再放入原位置
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this);
		} else if (parent != null) {
			// The target keeps its old slot: the wrapper takes the target's index and layout
			// params, while the target fills the wrapper.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			container.setLayoutParams(targetParams);
			target.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(target);
			container.addView(this);
			parent.addView(container, index);
		}
	}
}
