/*
 * Draws a vertical strip of index labels and turns the vertical position of a touch into one of
 * those labels for a listener. setIndeces stores the list and redraws. dispatchDraw spreads the
 * labels down the view's height, and onTouchEvent maps the touch y onto equal slots and reports
 * the chosen label and its position. The shared Paint gets its color from setIndexViewMode and its
 * size from setIndeces, so whichever of the two runs later sets the size.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.DimenUtils;

import java.util.List;

public class IndexView extends RelativeLayout {

    Paint paint = new Paint();
    private List<String> indeces;

    private Context context = null;

    private OnIndexTouchListener touchListener = null;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Mode 0 is applied by default, so a new view starts with the grey text and the
        // background.
        setIndexViewMode(0);
        // Being clickable lets super.onTouchEvent treat the view as pressable, so the pressed
        // state can reach the background while a finger is down.
        setClickable(true);
    }

    public void setIndexViewMode(int mode) {
        if (mode == 0) {
            //背景灰
            setBackgroundResource(R.drawable.index_view_bg_iphone_style_selector);
            paint.setColor(Color.rgb(127, 127, 127));
            paint.setTextSize(DimenUtils.toPixels(context, 9));
        } else {
            paint.setColor(Color.WHITE);
        }
    }

    //设置索引内容
    public void setIndeces(List<String> indeces) {
        this.indeces = indeces;
        // Overrides the size that mode 0 sets, so after any setIndeces call the labels are drawn
        // at 12.
        paint.setTextSize(DimenUtils.toPixels(context, 12));
        paint.setAntiAlias(true);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        List<String> indeces = this.indeces;
        if (indeces != null) {
            int count = indeces.size();
            for (int i = 0; i < count; i++) {
                float width = paint.measureText(this.indeces.get(i));
                // Baselines split the height into count + 0.5 steps: with height 260 and 12
                // labels, the first baseline is at 1 * 260 / 12.5 = 20.8 and the last at 249.6,
                // which leaves half a step below. Each label is centered horizontally using its
                // measured width.
                canvas.drawText(indeces.get(i), (this.getWidth() - width) / 2, (float) ((i + 1) * (height) / (count + 0.5)), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int y = (int) event.getY();
        int height = getHeight();
        List<String> indeces = this.indeces;
        if (indeces != null && !indeces.isEmpty()) {
            int count = indeces.size();
            // Slots are height / count pixels in integer math, and at least 1 so a short view
            // never divides by zero. With height 260 and 26 labels, a touch at y 55 gives 55 / 10
            // = index 5. The clamps below map touches above or below the view to the first or last
            // label.
            int index = y / Math.max(1, height / count);
            if (index < 0) {
                index = 0;
            }
            if (index >= count) {
                index = count - 1;
            }

            String content = indeces.get(index);
            // Both callbacks fire on every event before the switch, so a DOWN reaches onTouchDown
            // twice and a MOVE reaches onIndexChanged twice.
            if (touchListener != null) {
                touchListener.onTouchDown();
                touchListener.onIndexChanged(content, index);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (touchListener != null) touchListener.onTouchDown();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchListener != null) touchListener.onTouchUp();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchListener != null) {
                        touchListener.onIndexChanged(content, index);
                    }
                    break;
            }

            super.onTouchEvent(event);

            // The event is consumed only when labels exist, which keeps later MOVE and UP events
            // coming here. With no labels the false return lets the gesture pass on.
            result = true;
        }

        return result;
    }

    public void setOnIndexTouchedListener(OnIndexTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface OnIndexTouchListener {
        void onTouchDown();
        void onTouchUp();
        void onIndexChanged(String indexKey, int indexID);
    }
}
