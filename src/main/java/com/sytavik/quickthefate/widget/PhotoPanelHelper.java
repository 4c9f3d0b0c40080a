/*
 * Turns a panel type and a photo count into grid sizes for photo previews. Each PanelType keeps
 * three dp sizes (small, large, thumb) and converts them to pixels through DisplayUtil when asked;
 * the static methods choose among them by type and count, and columnCount and rowCount give the
 * grid shape. trimItems appends an add-button item to publish lists, and the two uri helpers wrap
 * a drawable id or a file path in the image loader's schemes.
 */
package com.sytavik.quickthefate.widget;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.util.DisplayUtil;

import java.util.List;

/**
 * 本类提供图片预览上下文的转换
 */
public class PhotoPanelHelper {

    /**
     * 图片预览的几种类型
     * 常量值：large,small,thumb
     */
    public enum PanelType {

        /**
         * 动态中的图
         */
        PANEL_FOR_FLOW(131, 131, 64),
        /**
         * 详情展示的图
         */
        PANEL_FOR_DETAIL(576, 960, 94),
        /**
         * 发布动态时上传的图
         */
        PANEL_FOR_PUBLISH(94, 94, 94);

        /**
         * Filled in constructor order small, large, thumb, so PANEL_FOR_DETAIL has small 576,
         * large 960 and thumb 94.
         */
        private int smallDp;
        private int largeDp;
        private int thumbDp;

        PanelType(int small, int large, int thumb) {
            this.smallDp = small;
            this.largeDp = large;
            this.thumbDp = thumb;
        }

        /**
         * 转化单位为像素格式
         */
        public float getSmallPx() {
            return DisplayUtil.dpToPx(smallDp);
        }

        /**
         * 转化单位为像素格式
         */
        public float getLargePx() {
            return DisplayUtil.dpToPx(largeDp);
        }

        /**
         * 转化单位为像素格式
         */
        public float getThumbPx() {
            return DisplayUtil.dpToPx(thumbDp);
        }

        /**
         * Height cap of a single image, as computeItemHeight gives it.
         */
        public float getMaxHeight() {
            // With a count of 1, FLOW gives its small size (131dp), DETAIL its small size (576dp)
            // capped by the screen width, and PUBLISH its thumb size (94dp).
            return computeItemHeight(this, 1);
        }

    }

    /**
     * Width of one cell in pixels: FLOW and DETAIL use thumb when there is more than one photo and
     * large for a single one (one FLOW photo gives 131dp), while PUBLISH always uses large; the
     * float is truncated to int.
     */
    public static int computeItemSize(PanelType type, int size) {
        float result = 0;
        switch (type) {
            case PANEL_FOR_FLOW:
            case PANEL_FOR_DETAIL:
                result = (size > 1 ? type.getThumbPx() : type.getLargePx());
                break;
            case PANEL_FOR_PUBLISH:
                result = type.getLargePx();
                break;
            default:
                break;
        }
        return (int) result;
    }

    /**
     * Height of one cell: like the width, except that single photos use small; for DETAIL the
     * height is replaced by screen width minus 16dp whenever it exceeds the screen width.
     */
    public static int computeItemHeight(PanelType type, int size) {
        float result = 0;
        switch (type) {
            case PANEL_FOR_FLOW:
                result = (size > 1 ? type.getThumbPx()
                        : type.getSmallPx());
                break;
            case PANEL_FOR_DETAIL:
                result = (size > 1 ? type.getThumbPx()
                        : type.getSmallPx());
                if (result > DisplayUtil.getScreenWidth()) {
                    result = DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(16);
                }
                break;
            case PANEL_FOR_PUBLISH:
                result = type.getThumbPx();
                break;
            default:
                break;
        }
        return (int) result;
    }

    /**
     * FLOW and DETAIL lay out four photos as 2x2; otherwise columns are the count capped at 3, so
     * 0 photos give 0 columns and 5 photos give 3.
     */
    public static int columnCount(PanelType type, int size) {
        int result = 1;
        switch (type) {
            case PANEL_FOR_FLOW:
            case PANEL_FOR_DETAIL:
                if (size == 4) {
                    result = 2;
                } else {
                    result = ((size > 3) ? 3 : size);
                }
                break;
            case PANEL_FOR_PUBLISH:
                result = ((size > 3) ? 3 : size);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * From 3 photos up, rows are the count divided by 3 rounded up: 7 gives 2 plus 1 for the
     * remainder, so 3 rows. FLOW and DETAIL give 2 rows for four photos, and fewer than 3 photos,
     * including 0, give 1 row.
     */
    public static int rowCount(PanelType type, int size) {
        int result = 1;
        switch (type) {
            case PANEL_FOR_FLOW:
            case PANEL_FOR_DETAIL:
                if (size == 4) {
                    result = 2;
                } else if (size >= 3) {
                    result = size / 3;
                    if (size % 3 != 0) {
                        result += 1;
                    }
                }
                break;
            case PANEL_FOR_PUBLISH:
                if (size >= 3) {
                    result = size / 3;
                    if (size % 3 != 0) {
                        result += 1;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Only PANEL_FOR_PUBLISH changes the list: unless it holds exactly 9 items, one add-button
     * item built from the photo_panel_add drawable is appended, so 3 photos become 4 items. Each
     * call appends another one, so calling twice adds two.
     */
    public static void trimItems(PanelType type, List<PhotoItem> photoItems) {
        switch (type) {

            case PANEL_FOR_PUBLISH:
                if (photoItems.size() != 9
                        && photoItems.size() >= 0) {
                    photoItems.add(new PhotoItem(
                            drawableUri(
                                    R.drawable.photo_panel_add
                            )
                    ));
                }
                break;
        }
    }

    /**
     * Builds a loader uri for a drawable resource by wrapping the id's decimal text in the
     * DRAWABLE scheme, so a PhotoItem made from it reports DRAWABLE as its scheme.
     */
    public static String drawableUri(int res) {
        return ImageDownloader.Scheme.DRAWABLE.wrap(res + "");
    }

    /**
     * Wraps a local path in the FILE scheme so the image loader can display it.
     */
    public static String getDisplayPath(String path) {
        return ImageDownloader.Scheme.FILE.wrap(path);
    }
}
