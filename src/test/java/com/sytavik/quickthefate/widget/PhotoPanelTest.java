/*
 * Builds PhotoPanels holding 1 to 9 copies of one drawable and measures each without bounds. For
 * the flow type it checks the grid's size and the last cell's position against a formula. Publish
 * panels are checked only by image count.
 */
package com.sytavik.quickthefate.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.DisplayUtil;
import com.sytavik.quickthefate.widget.PhotoPanelHelper.PanelType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 图片面板按张数排成网格：4张为2x2，其余每行最多3张；发布面板末尾加"添加"格，满9张时不加。 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPanelTest {

	private static PhotoPanel panel(PanelType type, int photos) {
		PhotoPanel panel = new PhotoPanel(RuntimeEnvironment.getApplication());
		// Wrap-content layout params and UNSPECIFIED specs let the panel take its size purely from
		// its grid.
		panel.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		panel.setPhotoPanelType(type);
		List<PhotoItem> items = new ArrayList<PhotoItem>();
		for (int i = 0; i < photos; i++) {
			items.add(new PhotoItem(PhotoPanelHelper.drawableUri(R.drawable.default_image)));
		}
		panel.setThumbData(items);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		panel.measure(spec, spec);
		panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
		return panel;
	}

	@Test
	public void gridOfOneToNine() {
		int spacing = DisplayUtil.dp(6);
		for (int n = 1; n <= 9; n++) {
			PhotoPanel p = panel(PanelType.PANEL_FOR_FLOW, n);
			// One photo is shown at 131 dp; two or more at 64 dp each.
			int size = DisplayUtil.dpToPx(n > 1 ? 64 : 131);
			// For example, n = 5 gives 3 columns and 2 rows, and n = 4 gives 2 columns and 2 rows.
			int columns = n == 4 ? 2 : Math.min(n, 3);
			int rows = (n + columns - 1) / columns;
			assertEquals(n, p.getImageCount());
			// Spacing sits before, between and after each row and column, hence the count of gaps
			// is one more than the rows or columns.
			assertEquals(rows * size + (rows + 1) * spacing, p.getMeasuredHeight());
			assertEquals(columns * size + (columns + 1) * spacing, p.getMeasuredWidth());
			View last = p.getChildAt(n - 1);
			// For n = 5 the last index is 4: column 1, row 1, so left and top are both size + 2 ×
			// spacing.
			assertEquals(((n - 1) % columns) * (size + spacing) + spacing, last.getLeft());
			assertEquals(((n - 1) / columns) * (size + spacing) + spacing, last.getTop());
		}
		// A publish panel adds one add cell (3 becomes 4, 8 becomes 9). It adds none at 9, and 12
		// photos still give 9.
		assertEquals(4, panel(PanelType.PANEL_FOR_PUBLISH, 3).getImageCount());
		assertEquals(9, panel(PanelType.PANEL_FOR_PUBLISH, 8).getImageCount());
		assertEquals(9, panel(PanelType.PANEL_FOR_PUBLISH, 9).getImageCount());
		assertEquals(9, panel(PanelType.PANEL_FOR_PUBLISH, 12).getImageCount());
	}
}
