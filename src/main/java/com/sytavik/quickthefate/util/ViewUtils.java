/*
 * Converts dp to pixels, and sizes a ListView to the full height of all its rows so that it shows
 * every item without scrolling.
 */
package com.sytavik.quickthefate.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.Log.Logger;

public class ViewUtils {
	 public static int dpToPx(Context context,float dp)
	    {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives
	        // 27.5 + 0.5 = 28 pixels.
	        return (int) (dp * scale + 0.5f);
	    }
	 
		// 计算ListView所有条目的总高度并设置给它
		public static int adjustListViewHeight(ListView listView) {
	        ListAdapter adapter = listView.getAdapter();
	        if (adapter == null) {
	            return 0;
	        }
	        int totalHeight = 0;
	        for (int i = 0; i < adapter.getCount(); i++) {
	            View listItem = adapter.getView(i, null, listView);
	            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
	            // Each row view is created fresh by getView, with no recycled view.
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        }
	 
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Dividers sit only between rows, so there are count - 1 of them.
	        params.height = totalHeight
	                + (listView.getDividerHeight() * (adapter.getCount() - 1));
	        Logger.debug("sample_user", "重新计算AdapterView的高度："+totalHeight);
	        listView.setLayoutParams(params);
	        listView.invalidate();
	        return params.height;
	    }
}
