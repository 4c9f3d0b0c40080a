/*
 * Lays out three 100x20 tags with 5 px side margins and 3 px top and bottom margins in a
 * FlowTagLayout 250 wide. The test checks where the tags wrap and how tall the layout becomes.
 */
package com.sytavik.quickthefate.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 流式布局：一行放不下的标签换到下一行，外边距计入宽高。 */
@RunWith(RobolectricTestRunner.class)
public class FlowTagLayoutTest {

	@Test
	public void wrapsTagsIntoRows() {
		FlowTagLayout layout = new FlowTagLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 20);
			lp.leftMargin = lp.rightMargin = 5;
			lp.topMargin = lp.bottomMargin = 3;
			layout.addView(new View(layout.getContext()), lp);
		}
		layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, 250, layout.getMeasuredHeight());
		// Each tag takes 110 by 26 with its margins. Two fit in 250 (220), the third wraps, so the
		// height is 2 × 26 = 52.
		assertEquals(52, layout.getMeasuredHeight());
		// The second tag starts after the first tag's 110 plus its own 5 margin.
		assertEquals(115, layout.getChildAt(1).getLeft());
		assertEquals(3, layout.getChildAt(1).getTop());
		assertEquals(5, layout.getChildAt(2).getLeft());
		// The third tag opens row two: left margin 5, top 26 + 3 = 29.
		assertEquals(29, layout.getChildAt(2).getTop());
	}
}
