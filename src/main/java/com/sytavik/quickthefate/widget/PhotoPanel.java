/*
 * Shows up to nine photos as a grid of thumbnail child views, and opens a preview screen or calls
 * a caller's listener when one is tapped. setThumbData copies the items and caps them, lets
 * PhotoPanelHelper trim them for the current panel type, and refreshThumbnails rebuilds one tagged
 * ThumbnailView per item. onMeasure asks the helper for the item size, rows and columns. onLayout
 * places the children by row and column with spacing between and around them, and dispatchDraw
 * adds a hint bar over a tall single detail image. The panel type should be set before the data,
 * since it drives trimming, sizing and click handling.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.activity.dynamic.PreviewNetImageActivity;
import com.sytavik.quickthefate.util.BitmapUtils;
import com.sytavik.quickthefate.util.DisplayUtil;
import com.sytavik.quickthefate.widget.PhotoPanelHelper.PanelType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用图片显示布局
 */
public class PhotoPanel extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Read once when the class loads; dispatchDraw compares the panel height against it.
     */
    private static final float detailMaxHeight = PanelType.PANEL_FOR_DETAIL.getMaxHeight();

    /**
     * Serializable so the whole list can travel in an Intent extra to the preview screen.
     */
    public static class ImagePreviewData implements Serializable {
        public List<ImageSource> items;

        public ImagePreviewData(List<ImageSource> items) {
            this.items = items;
        }
    }

    public static class ImageGroup implements Serializable {
        public List<ImageInfo> images;

        public ImageGroup(List<ImageInfo> images) {
            this.images = images;
        }
    }

    /**
     * In onClick, url takes a PhotoItem's uri and originalUrl takes its path.
     */
    public static class ImageSource implements Serializable {
        public String originalUrl;
        public String url;
        public boolean selected = false;

        public ImageSource(String url, String originalUrl) {
            this.url = url;
            this.originalUrl = originalUrl;
        }
    }

    public static class ImageInfo implements Serializable {

        public String url;
        public String thumbUrl;
        public boolean local;

        public ImageInfo(String url, boolean local) {
            this(url, "", local);
        }

        public ImageInfo(String url, String thumbUrl, boolean local) {
            this.url = url;
            this.thumbUrl = thumbUrl;
            this.local = local;
        }
    }

    /**
     * 最大图片张数:9
     */
    private ArrayList<PhotoItem> listData;

    /**
     * measureChildren recomputes both in each measure pass, and measureHeight, measureWidth and
     * dispatchDraw then read them. itemHeight differs from itemSize only when the helper returns
     * different values or the single detail image is scaled.
     */
    private int itemSize;
    private int itemHeight;

    /**
     * 图片间距
     */
    private int imageSpacing;

    /**
     * 展示样式
     */
    private PanelType panelType;

    /**
     * When set, this listener gets taps instead of the default preview behaviour.
     */
    private OnPhotoPanelListener onPhotoPanelListener = null;

    private OnPhotoLongClickListener onPhotoLongClickListener = null;

    /**
     * 图片背景颜色
     */
    private int imageBgColor = 0xFFFFFFFF;

    /**
     * Holds the children that refreshThumbnails built, in child order; its size is the count used
     * for measuring and layout.
     */
    private ArrayList<ImageView> thumbnailViews;

    private Paint paint;

    private Rect hintBounds;

    public PhotoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoPanel(Context context) {
        super(context);
        init();
    }

    public PhotoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Counts the built thumbnails rather than the items, so it can be smaller than listData if
     * building stopped early.
     */
    public int getImageCount() {
        return thumbnailViews.size();
    }

    private void refreshThumbnails() {
        if (null == listData) return;
        // Every child and cached view is dropped first, so each call rebuilds the whole grid from
        // listData.
        removeAllViews();
        thumbnailViews.clear();
        int size = listData.size();
        for (int i = 0; i < size; i++) {
            try {
                final ThumbnailView thumbnail = new ThumbnailView(getContext());
                final PhotoItem item = listData.get(i);
                // With more than one item, thumbnails load from uri and, once loaded, are rotated
                // by the EXIF angle read from that uri. A single item loads from path with no
                // rotation step.
                if (size > 1) {
                    ImageLoader.getInstance().displayImage(item.uri, thumbnail, AppState.getInstance().imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            //按图片的旋转角度纠正显示
                            int rotation = BitmapUtils.readExifRotation(item.uri);
                            Bitmap rotateBitmap = null;
                            if (rotation != 0) {
                                rotateBitmap = BitmapUtils.rotateBitmap(loadedImage, rotation);
                            } else {
                                rotateBitmap = loadedImage;
                            }
                            thumbnail.setImageBitmap(rotateBitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    ImageLoader.getInstance().displayImage(item.path, thumbnail, AppState.getInstance().imageOptions);
                }
                // The tag is the item's position, which onClick and onLongClick use to look it up
                // in listData.
                thumbnail.setTag(i);
                thumbnail.setOnClickListener(this);
                thumbnail.setOnLongClickListener(this);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnail.setBackgroundColor(imageBgColor);
                //缓存imageView
                thumbnailViews.add(thumbnail);
                addView(thumbnail);
            } catch (Exception e) {
                // On any failure no further thumbnails are built, which leaves the children and
                // thumbnailViews shorter than listData.
                break;
            }
        }
    }

    public void setImageSpacing(int spacing) {
        imageSpacing = spacing;
    }

    public void setPhotoPanelType(PanelType type) {
        panelType = type;

        // Switching to publish clears the items and the children through setThumbData(null).
        if (panelType == PanelType.PANEL_FOR_PUBLISH) {
            setThumbData(null);
        }
    }

    public List<PhotoItem> getListData() {
        return listData;
    }

    public void setThumbData(List<PhotoItem> listData) {
        if (null == this.listData) {
            this.listData = new ArrayList<>();
        }

        if (this.listData.size() > 0) {
            this.listData.clear();
        }

        if (listData != null) {
            // The panel keeps its own list, so later changes to the caller's list don't reach it
            // until the next call.
            this.listData.addAll(listData);
        }

        // Drops items from the end until at most nine remain; twelve items keep the first nine.
        while (this.listData.size() > 9) {
            this.listData.remove(this.listData.size() - 1);
        }

        // Trimming runs after the cap and before the rebuild, so the thumbnails match the trimmed
        // list.
        PhotoPanelHelper.trimItems(panelType, this.listData);
        refreshThumbnails();
    }

    private void init() {
        imageSpacing = DisplayUtil.dp(6);
        panelType = PanelType.PANEL_FOR_PUBLISH;
        listData = new ArrayList<>();
        thumbnailViews = new ArrayList<>();
    }

    public void setImageBgColor(int color) {
        imageBgColor = color;
    }

    /**
     * Sizes every thumbnail to an itemSize square, except a lone detail image, which keeps its
     * aspect ratio within itemHeight.
     */
    private void measureChildren() {
        int count = getImageCount();
        itemSize = PhotoPanelHelper.computeItemSize(panelType, count);
        itemHeight = PhotoPanelHelper.computeItemHeight(panelType, count);
        int widthSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);

        //只有一张图片 缩放宽高
        for (int index = 0; index < count; index++) {
            ThumbnailView thumb = (ThumbnailView) getChildAt(index);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
            thumb.setLayoutParams(layoutParams);
            if (thumb.getVisibility() == View.GONE) continue;
            // A lone detail image is first measured with unspecified specs (0, 0) to get its
            // natural size. It then takes the panel width less horizontal padding and a height
            // scaled to match. With itemSize 600 and a 300 x 450 image, h = 600 * 450 * 100 / (300
            // * 100) = 900, and itemHeight only drops to h when h is smaller. Because itemSize
            // itself is reassigned here, measureWidth and dispatchDraw use the reduced width.
            if (1 == count && panelType == PanelType.PANEL_FOR_DETAIL) {
                itemSize = PhotoPanelHelper.computeItemSize(panelType, count) - getPaddingLeft() - getPaddingRight();
                thumb.measure(0, 0);
                int width = thumb.getMeasuredWidth();
                int height = thumb.getMeasuredHeight();
                if (width > 0) {
                    int h = itemSize * height * 100 / (width * 100);
                    if (itemHeight > h) {
                        itemHeight = h;
                    }
                    widthSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
                    heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                }
                thumb.measure(widthSpec, heightSpec);
            } else {
                thumb.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int height = getHeight();
        // The bar appears only for a lone detail image whose panel height exceeds the detail
        // maximum.
        if (getImageCount() == 1 && panelType == PhotoPanelHelper.PanelType.PANEL_FOR_DETAIL && height > detailMaxHeight) {
            int width = itemSize;
            int hintHeight = DisplayUtil.dp(30);
            if (null == paint) {
                paint = new Paint();
            }
            paint.setColor(0x7FCCCCCC);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            int left = imageSpacing + getPaddingLeft();
            // The bar spans the image width and is hintHeight tall, sitting imageSpacing above the
            // bottom padding.
            int top = height - hintHeight - imageSpacing - getPaddingBottom();
            int right = left + width;
            int bottom = top + hintHeight;

            if (null == hintBounds) {
                hintBounds = new Rect();
            }
            hintBounds.set(left, top, right, bottom);

            canvas.drawRect(hintBounds, paint);

            paint.setColor(0xFF333333);
            paint.setTextSize(DisplayUtil.dp(12));
            paint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            // Since ascent is negative, descent - ascent is the full text height. With a 90 px bar
            // and text height 40, the baseline lands at top + (90 + 40) / 2 = top + 65.
            float textBaseY = top + (hintHeight + textHeight) / 2f;
            float textBaseX = left + width / 2;
            canvas.drawText("点击查看全图", textBaseX, textBaseY, paint);
        }
    }

    /**
     * For a WRAP_CONTENT height, the result is rows of itemSize with a spacing above, between and
     * below them: 3 rows of 200 with spacing 18 give 600 + 4 * 18 = 672. When itemHeight differs
     * from itemSize, a single itemHeight replaces rows * itemSize. AT_MOST and EXACTLY subtract
     * the padding and add it back, which yields the spec size; any other case gives itemSize plus
     * padding. Layout params must already be set, since lp.height is read directly.
     */
    private int measureHeight(int measureSpec) {
        int result = itemSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        LayoutParams lp = getLayoutParams();
        if (lp.height == LayoutParams.WRAP_CONTENT) {
            int rows = PhotoPanelHelper.rowCount(panelType, getImageCount());
            result = itemSize * rows + (rows + 1) * imageSpacing;
            if (itemHeight != itemSize) {
                result = itemHeight + (rows + 1) * imageSpacing;
            }
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize - getPaddingTop() - getPaddingBottom();
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize - getPaddingTop() - getPaddingBottom();
        }
        result += (getPaddingTop() + getPaddingBottom());
        return result;
    }

    /**
     * Width follows the same rule with columns: 3 columns of 200 with spacing 18 give 600 + 4 * 18
     * = 672 before padding.
     */
    private int measureWidth(int measureSpec) {
        int result = itemSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        final int columnCount = PhotoPanelHelper.columnCount(panelType, getImageCount());
        LayoutParams lp = getLayoutParams();
        if (lp.width == LayoutParams.WRAP_CONTENT) {
            result = columnCount * itemSize + (columnCount + 1) * imageSpacing;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize - getPaddingLeft() - getPaddingRight();
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize - getPaddingLeft() - getPaddingRight();
        }

        result += (getPaddingLeft() + getPaddingRight());
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 给子ImageView设置布局参数
        measureChildren();
        // The children must be measured first, because measureHeight and measureWidth read the
        // itemSize and itemHeight that measureChildren sets.
        int h = measureHeight(heightMeasureSpec);
        int w = measureWidth(widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //默认显示加载状态
        PhotoItem item = new PhotoItem(PhotoPanelHelper.drawableUri(R.drawable.photo_panel_loading));
        // The placeholder goes through setThumbData, so it is capped, trimmed and built like real
        // data.
        setThumbData(Arrays.asList(item));
    }

    @Override
    protected void onLayout(boolean changes, int l, int t, int r, int b) {
        int count = getImageCount();
        int columns = PhotoPanelHelper.columnCount(panelType, count);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            final int cw = child.getMeasuredWidth();
            final int ch = child.getMeasuredHeight();
            // With 3 columns, child 4 falls in row 1, column 1. With 200 px children and spacing
            // 18, its left edge is 200 + 2 * 18 = 236 plus the left padding.
            final int row = i / columns;
            final int column = i % columns;
            int left = column * cw + (column + 1) * imageSpacing + getPaddingLeft();
            int top = row * ch + (row + 1) * imageSpacing + getPaddingTop();
            child.layout(left, top, left + cw, top + ch);
        }
    }

    public void setOnPhotoPanelListener(OnPhotoPanelListener listener) {
        onPhotoPanelListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof ThumbnailView) {
            // The position comes from the tag set in refreshThumbnails and indexes listData.
            int position = (Integer) v.getTag();
            PhotoItem item = listData.get(position);
            //有自定义的监听器先使用该监听器
            if (null != onPhotoPanelListener) {
                onPhotoPanelListener.onItemClick(item, position);
            } else {
                //如果没有自定义的监听器 那就执行默认的事件
                //发布动态界面不用理会
                if (panelType == PanelType.PANEL_FOR_PUBLISH) {
                    return;
                }
                // The preview gets a list of every item, not just the tapped one, and the tapped
                // position so it can open on that item.
                List<ImageSource> list = new ArrayList<>();
                int size = listData.size();
                for (int i = 0; i < size; i++) {
                    PhotoItem photoItem = listData.get(i);
                    list.add(new ImageSource(photoItem.uri, photoItem.path));
                }
                ImagePreviewData data = new ImagePreviewData(list);
                Intent intent = new Intent(getContext(), PreviewNetImageActivity.class);
                intent.putExtra("image_list", data);
                intent.putExtra("focus_page_index", position);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof ThumbnailView) {
            int position = (Integer) v.getTag();
            PhotoItem item = listData.get(position);
            //有自定义的监听器先使用该监听器
            if (null != onPhotoLongClickListener) {
                onPhotoLongClickListener.onItemLongClick(item, position);
            }
        }
        // Returning false leaves the long press unconsumed, so the tap can still be handled as a
        // click when the finger lifts.
        return false;
    }

    public interface OnPhotoPanelListener {
        void onItemClick(PhotoItem item, int index);
    }

    public interface OnPhotoLongClickListener {
        void onItemLongClick(PhotoItem item, int index);
    }
}
