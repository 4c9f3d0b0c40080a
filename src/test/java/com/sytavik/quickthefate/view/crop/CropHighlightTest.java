/*
 * Drives a CropImageView with synthetic touch drags and checks the crop rectangle after each one.
 * The view and bitmap are both 200x200, and a single CropHighlight starts at 40,40 to 120,120. The
 * drags move the box, grow it and shrink it.
 */
package com.sytavik.quickthefate.view.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 裁剪框：拖动和缩放都不出图片，不小于最小边长，保持宽高比。 */
@RunWith(RobolectricTestRunner.class)
public class CropHighlightTest {

	private CropImageView view;

	@Test
	public void cropRectStaysInsideImageAndKeepsMinimumAndAspect() {
		view = new CropImageView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 200, 200);
		view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565), true);
		CropHighlight hv = new CropHighlight(view);
		hv.setup(view.getImageMatrix(), new Rect(0, 0, 200, 200), new RectF(40, 40, 120, 120), false, true);
		view.addHighlight(hv);

		drag(80, 80, -100, -100); // 框内拖动：移到左上角为止
		// Moving by -100 from 40 would reach -60, so the box stops at 0 and keeps its 80-pixel
		// size.
		assertEquals(new Rect(0, 0, 80, 80), hv.getCropRect());
		drag(80, 40, 300, 0); // 拉右边：以中心放大，最多到整张图
		// Pulling the right edge by 300 grows the box about its centre and stops at the full
		// 200x200 image.
		assertEquals(new Rect(0, 0, 200, 200), hv.getCropRect());
		// A touch at x 195 lands on the right edge of the full box. Pulling in by 300 shrinks it
		// to the 25-pixel minimum on both sides.
		drag(195, 100, -300, 0); // 往里拉：缩到最小边长，仍是正方形
		Rect r = hv.getCropRect();
		assertEquals(25, r.width());
		assertEquals(25, r.height());
	}

	/**
	 * Sends down, move and up 10 ms apart, all sharing one down time, as a single gesture.
	 */
	private void drag(float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
