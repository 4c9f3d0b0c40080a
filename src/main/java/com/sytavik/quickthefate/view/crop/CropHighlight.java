/*
 * Holds one crop box in image pixels and keeps a screen copy, drawRect, up to date through the
 * image matrix that CropImageView pushes in. setup must run first, because it fixes the image
 * bounds and the aspect and computes drawRect. A touch goes first to getHit, which classifies the
 * press as edge flags or MOVE. Then handleMotion converts screen drags into image pixels and calls
 * moveBy or growBy. Both end with keepInside, invalidate and a repaint of the owner view.
 */
package com.sytavik.quickthefate.view.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * 裁剪框：以图片坐标保存裁剪区域，按图片矩阵画到屏幕上。
 * 拖动框内移动整个框，拖动边缘以中心为准放大缩小；框始终留在图片之内，不小于 MIN_SIZE，
 * keepAspect（或圆形）时保持宽高比。
 */
public class CropHighlight {

	/**
	 * Bit flags. getHit ORs the edge bits onto GROW_NONE, so a left-edge hit is 1|2 = 3 and a
	 * corner sets two edge bits, while MOVE replaces the value outright.
	 */
	static final int GROW_NONE = 1;
	static final int GROW_LEFT = 1 << 1;
	static final int GROW_RIGHT = 1 << 2;
	static final int GROW_TOP = 1 << 3;
	static final int GROW_BOTTOM = 1 << 4;
	static final int MOVE = 1 << 5;

	/** 裁剪框的最小边长（图片像素） */
	static final float MIN_SIZE = 25f;
	/** 触点离边缘多近算抓住边缘（屏幕像素） */
	private static final float HYSTERESIS = 20f;

	private final View owner;
	/**
	 * CropImageView overwrites this whenever the image matrix changes, and invalidate() must
	 * follow each such write.
	 */
	final Matrix matrix = new Matrix();
	/** 图片坐标下的裁剪区域 */
	RectF cropRect;
	private RectF imageRect;
	/** 屏幕坐标下的裁剪区域 */
	Rect drawRect;
	private boolean focused;
	private boolean circle;
	private boolean keepAspect;
	/**
	 * Width over height of the box given to setup, used to keep that shape while growing.
	 */
	private float aspect;

	private final Paint focusPaint = new Paint();
	private final Paint noFocusPaint = new Paint();
	private final Paint outlinePaint = new Paint();

	public CropHighlight(View owner) {
		this.owner = owner;
		focusPaint.setARGB(125, 50, 50, 50);
		noFocusPaint.setARGB(125, 50, 50, 50);
		outlinePaint.setStrokeWidth(3f);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean keepAspect) {
		this.matrix.set(m);
		// Copies are taken so later changes to the caller's rectangles do not move the box.
		this.imageRect = new RectF(imageRect);
		this.cropRect = new RectF(cropRect);
		this.circle = circle;
		// A circle always keeps its aspect. A zero-height box falls back to aspect 1 to avoid
		// dividing by zero.
		this.keepAspect = circle || keepAspect;
		this.aspect = cropRect.height() == 0 ? 1f : cropRect.width() / cropRect.height();
		invalidate();
	}

	public void setFocus(boolean f) {
		focused = f;
	}

	boolean hasFocus() {
		return focused;
	}

	/**
	 * The crop area in image pixels.
	 */
	public Rect getCropRect() {
		// Casting truncates each edge toward zero, so 10.7 becomes 10.
		return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
	}

	/**
	 * Recomputes the screen rectangle after the matrix or the crop area changed.
	 */
	void invalidate() {
		// Works on a copy because mapRect changes its argument in place; the edges are rounded to
		// whole pixels.
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		drawRect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	void draw(Canvas canvas) {
		// save() is matched by restore() in both branches before the outline is drawn, so the
		// outline itself is not clipped away.
		canvas.save();
		Path path = new Path();
		if (circle) {
			path.addOval(new RectF(drawRect), Path.Direction.CW);
		} else {
			path.addRect(new RectF(drawRect), Path.Direction.CW);
		}
		if (focused) {
			// 框外部分变暗
			Rect viewRect = new Rect();
			owner.getDrawingRect(viewRect);
			// DIFFERENCE clips out the box, so the grey fill covers only the area around it.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawRect(viewRect, focusPaint);
			canvas.restore();
			// The same Paint is recoloured on each draw: this colour when focused, black
			// otherwise.
			outlinePaint.setColor(0xFFFF8A00);
			canvas.drawPath(path, outlinePaint);
			if (!circle) {
				drawHandles(canvas);
			}
		} else {
			canvas.restore();
			outlinePaint.setColor(Color.BLACK);
			canvas.drawPath(path, outlinePaint);
		}
	}

	private void drawHandles(Canvas canvas) {
		// Four dots of radius 8 screen pixels, one at the middle of each side.
		float r = 8f;
		float cx = drawRect.exactCenterX();
		float cy = drawRect.exactCenterY();
		canvas.drawCircle(drawRect.left, cy, r, outlinePaint);
		canvas.drawCircle(drawRect.right, cy, r, outlinePaint);
		canvas.drawCircle(cx, drawRect.top, r, outlinePaint);
		canvas.drawCircle(cx, drawRect.bottom, r, outlinePaint);
	}

	/**
	 * Which part of the box a touch at (x, y) in view coordinates takes hold of.
	 */
	int getHit(float x, float y) {
		Rect r = drawRect;
		// A touch counts as near an edge only if it is within HYSTERESIS pixels of that edge. It
		// must also fall inside the box's span on the other axis, widened by HYSTERESIS. Example:
		// a box with left 100, right 300, top 100 and bottom 300, touched at (110, 200), is 10
		// from the left edge only, so the result is GROW_NONE|GROW_LEFT.
		boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
		boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
		int edge = GROW_NONE;
		if (Math.abs(r.left - x) < HYSTERESIS && verticalCheck) {
			edge |= GROW_LEFT;
		}
		if (Math.abs(r.right - x) < HYSTERESIS && verticalCheck) {
			edge |= GROW_RIGHT;
		}
		if (Math.abs(r.top - y) < HYSTERESIS && horizCheck) {
			edge |= GROW_TOP;
		}
		if (Math.abs(r.bottom - y) < HYSTERESIS && horizCheck) {
			edge |= GROW_BOTTOM;
		}
		// Only a touch inside the box and near no edge becomes MOVE. A touch outside all the
		// margins stays GROW_NONE and is ignored.
		if (edge == GROW_NONE && r.contains((int) x, (int) y)) {
			edge = MOVE;
		}
		return edge;
	}

	/**
	 * Applies a drag of (dx, dy) view pixels to the part taken hold of.
	 */
	void handleMotion(int edge, float dx, float dy) {
		if (edge == GROW_NONE) {
			return;
		}
		// 屏幕位移换算成图片像素
		dx *= cropRect.width() / Math.max(1, drawRect.width());
		dy *= cropRect.height() / Math.max(1, drawRect.height());
		if (edge == MOVE) {
			moveBy(dx, dy);
			return;
		}
		// An axis whose edges were not grabbed gets no change, so dragging a side never alters the
		// height unless keepAspect derives it.
		if ((edge & (GROW_LEFT | GROW_RIGHT)) == 0) {
			dx = 0;
		}
		if ((edge & (GROW_TOP | GROW_BOTTOM)) == 0) {
			dy = 0;
		}
		// For left and top the sign is flipped, so dragging those edges toward smaller coordinates
		// grows the box. growBy moves both opposite sides, so a 5-pixel drag of the right edge
		// widens the box by 10 about its centre.
		growBy(((edge & GROW_LEFT) != 0 ? -1 : 1) * dx, ((edge & GROW_TOP) != 0 ? -1 : 1) * dy);
	}

	/**
	 * Moves the box, stopping at the image edges.
	 */
	void moveBy(float dx, float dy) {
		// The offset is applied first and pulled back afterwards, so a drag past the image edge
		// leaves the box flush against it.
		cropRect.offset(dx, dy);
		keepInside();
		invalidate();
		owner.invalidate();
	}

	/**
	 * Grows each side by dx horizontally and dy vertically (negative shrinks).
	 */
	void growBy(float dx, float dy) {
		// With keepAspect, the grabbed axis drives the other one: aspect 2 and dx 10 give dy 5.
		if (keepAspect) {
			if (dx != 0) {
				dy = dx / aspect;
			} else if (dy != 0) {
				dx = dy * aspect;
			}
		}
		RectF r = new RectF(cropRect);
		// Growth is capped at the room left in the image. With an image 1000 wide, a box 900 wide
		// and dx 80, the width would reach 1060, so dx becomes 50. With keepAspect, dy follows.
		if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
			dx = (imageRect.width() - r.width()) / 2;
			if (keepAspect) {
				dy = dx / aspect;
			}
		}
		if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
			dy = (imageRect.height() - r.height()) / 2;
			if (keepAspect) {
				dx = dy * aspect;
			}
		}
		// A negative inset moves each side outward by dx and dy.
		r.inset(-dx, -dy);
		float minWidth = MIN_SIZE;
		float minHeight = MIN_SIZE;
		// With a kept aspect, the shorter side is the one held at MIN_SIZE: aspect 2 gives a
		// minimum of 50 by 25, and aspect 0.5 gives 25 by 50.
		if (keepAspect) {
			if (aspect >= 1) {
				minWidth = MIN_SIZE * aspect;
			} else {
				minHeight = MIN_SIZE / aspect;
			}
		}
		if (r.width() < minWidth) {
			// A negative inset widens the box back to the minimum around its centre.
			r.inset((r.width() - minWidth) / 2, 0);
		}
		if (r.height() < minHeight) {
			r.inset(0, (r.height() - minHeight) / 2);
		}
		cropRect.set(r);
		// keepInside runs after the resize because growing about the centre can push one side past
		// the image.
		keepInside();
		invalidate();
		owner.invalidate();
	}

	private void keepInside() {
		// Each axis is corrected at one end only, and the box is shifted by the overshoot, never
		// resized.
		if (cropRect.left < imageRect.left) {
			cropRect.offset(imageRect.left - cropRect.left, 0);
		} else if (cropRect.right > imageRect.right) {
			cropRect.offset(-(cropRect.right - imageRect.right), 0);
		}
		if (cropRect.top < imageRect.top) {
			cropRect.offset(0, imageRect.top - cropRect.top);
		} else if (cropRect.bottom > imageRect.bottom) {
			cropRect.offset(0, -(cropRect.bottom - imageRect.bottom));
		}
	}
}
