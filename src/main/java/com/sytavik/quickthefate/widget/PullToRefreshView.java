/*
 * Wraps one scrolling child, an AdapterView or a ScrollView, with a pull-down header and a pull-up
 * footer that trigger refresh callbacks. The header is added first with a negative top margin
 * equal to its height, and the footer is appended after XML inflation. That header top margin
 * encodes every position: -headerHeight at rest, 0 with the header fully shown, and -(headerHeight
 * + footerHeight) with the footer fully shown. onInterceptTouchEvent claims a vertical move when
 * canPull finds the content at its top or bottom and records the pull direction; onTouchEvent then
 * shifts the margin by a damped share of each move and, on release, either starts a refresh or
 * snaps back. A started refresh blocks further pulls until the caller invokes the matching
 * complete method.
 */
package com.sytavik.quickthefate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytavik.quickthefate.R;

/**
 * 集成AdapterView/ScrollView的 pull to refresh 效果
 */
public class PullToRefreshView extends LinearLayout {

    private final static String TAG = "PullToRefreshView";

    /**
     * Stored in pullDirection, which only canPull sets; each later move and release reads it to
     * choose between header and footer handling.
     */
    private final static int PULL_DIRTION_DOWN
            = 1;

    private final static int PULL_DIRTION_UP
            = 0;

    /**
     * States held in headerState and footerState. Both fields start at 0, which matches none of
     * these constants but passes every check here the same way STATE_NORMAL does.
     */
    private final static int STATE_NORMAL
            = 2;

    private final static int STATE_READY
            = 3;

    private final static int STATE_LOADING
            = 4;

    /**
     * Share of finger travel applied to the header margin: a 100 px drag moves the margin 30 px.
     */
    private final static float RATIO = 0.3f;

    private LayoutInflater inflater;

    /**
     * Set by findChildViews. An AdapterView child ends up in both adapter fields, and canPull
     * tests each non-null field in turn.
     */
    private ScrollView scrollView;
    private AdapterView<?> adapterView;
    private AdapterView<?> pullAdapterView;

    private ImageView headerImage;
    private ImageView footerImage;
    private TextView headerText;
    private TextView footerText;
    private TextView lastUpdatedText;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;

    private GestureDetector gestureDetector;
    private HeaderRefreshListener headerListener;
    private FooterRefreshListener footerListener;

    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    /**
     * Last raw screen Y. It is set on ACTION_DOWN in the intercept handler and again after each
     * handled move, so each move applies only the distance since the previous event.
     */
    private int lastY;
    /**
     * Measured once when each view is created; every margin threshold is derived from these two
     * heights.
     */
    private int headerHeight;
    private int footerHeight;

    private View headerView;
    private View footerView;

    private int headerState;
    private int footerState;
    private int pullDirection;

    private boolean locked;

    public PullToRefreshView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    /**
     * Sets up the vertical-gesture detector and the pair of 250 ms arrow rotations (0 to -180 and
     * back, held after they end), then adds the header. Both constructors run this, so the header
     * is child 0 before any XML children are added.
     */
    private void init() {
        //noinspection deprecation
        gestureDetector = new GestureDetector(
                new VerticalScrollDetector());
        flipAnimation = new RotateAnimation(
                0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(
                -180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());
        initHeader();
    }

    private void initHeader() {
        headerView = inflater.inflate(
                R.layout.refresh_header, this, false);
        headerImage = (ImageView) headerView.findViewById(
                R.id.pull_to_refresh_image
        );
        headerText = (TextView) headerView.findViewById(
                R.id.pull_to_refresh_text
        );
        lastUpdatedText = (TextView) headerView.findViewById(
                R.id.pull_to_refresh_updated_at
        );
        headerProgress = (ProgressBar) headerView.findViewById(
                R.id.pull_to_refresh_progress
        );

        // The header has not been laid out yet, so it is measured by hand to learn the height that
        // the hiding margin needs.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin of the full height is the rest position that every snap-back returns
        // to.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    /**
     * Inflates and measures the footer and appends it with no margin after the content; it comes
     * into view only once the header margin drops to -(headerHeight + footerHeight).
     */
    private void initFooter() {
        footerView = inflater.inflate(
                R.layout.refresh_footer, this, false);
        footerImage = (ImageView) footerView.findViewById(
                R.id.pull_to_load_image
        );
        footerText = (TextView) footerView.findViewById(
                R.id.pull_to_load_text
        );
        footerProgress = (ProgressBar) footerView.findViewById(
                R.id.pull_to_load_progress
        );
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, footerHeight);
        addView(footerView, params);
    }

    /**
     * Runs after the XML children are added, so the footer ends up last and the child scan sees
     * header, content and footer. A view built only in code does not receive this call, so it gets
     * no footer and no content fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
        findChildViews();
    }

    /**
     * Flag 0 removes the header and footer, 2 removes the header and 3 removes the footer; other
     * values change nothing. Once the header is detached canPull refuses every pull, so flags 0
     * and 2 turn off pulling in both directions.
     */
    public void setMode(int flag) {
        switch (flag) {
            case 0:
                removeView(headerView);
                removeView(footerView);
                break;
            case 2:
                removeView(headerView);
                break;
            case 3:
                removeView(footerView);
                break;
            default:
                break;
        }
    }

    /**
     * Requires at least the header, one content child and the footer. It scans every child except
     * the last one, the footer, keeps the last AdapterView or ScrollView it sees, and throws if
     * neither is present.
     */
    private void findChildViews() {
        int count = getChildCount();
        if (count < 3) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and " +
                            "AdapterView or ScrollView must in the second position!");
        }
        View view;
        for (int i = 0; i < count - 1; ++i) {
            view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                pullAdapterView = (AdapterView<?>) view;
            }
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }
        if (adapterView == null
                && scrollView == null &&
                pullAdapterView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * Width comes from getChildMeasureSpec with a zero parent size. Height is exact when the
     * layout params give a positive height and unspecified otherwise, so the view reports its
     * natural height. Missing params default to match-parent by wrap-content.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, params.width
        );
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED
            );
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * A down event only records the start Y. A move is taken from the child when the detector
     * reports a mostly vertical scroll and canPull allows a pull for that direction; after that,
     * the rest of the gesture goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastY;
                boolean isVerticalScroll = gestureDetector.onTouchEvent(event);
                if (isVerticalScroll && canPull(deltaY)) {
                    intercepted = true;
                }
                break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Sends the move to the header or the footer according to the direction canPull
                // last chose, then stores y so the next move is measured from here.
                int diff = y - lastY;
                if (pullDirection == PULL_DIRTION_DOWN) {
                    com.common.Log.Logger.info(TAG, " pull down!parent view move!");
                    updateHeaderState(diff);
                } else if (pullDirection == PULL_DIRTION_UP) {
                    com.common.Log.Logger.info(TAG, "pull up!parent view move!");
                    updateFooterState(diff);
                }
                lastY = y;
                break;
            // The release is decided by the header margin. A down pull refreshes once the margin
            // has reached 0; an up pull refreshes once the margin's size has reached headerHeight
            // + footerHeight (header 60 and footer 50 give -110). Otherwise the margin snaps back
            // to -headerHeight.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int topMargin = getHeaderTopMargin();
                if (pullDirection == PULL_DIRTION_DOWN) {
                    if (topMargin >= 0) {
                        startHeaderRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == PULL_DIRTION_UP) {
                    if (Math.abs(topMargin)
                            >= headerHeight + footerHeight) {
                        startFooterRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Decides whether a move of diff pixels (positive is downward on screen) may start a pull, and
     * records the direction as a side effect. It refuses while either end is loading, when the
     * header is detached, and for upward moves when the footer is detached.
     */
    private boolean canPull(int diff) {
        boolean result = false;
        if (headerState == STATE_LOADING
                || footerState == STATE_LOADING) {
            return false;
        }
        if (headerView.getParent() == null
                || (diff < 0 && footerView.getParent() == null)) {
            return false;
        }
        // A downward pull needs position 0 as the first visible item, with its top at 0 or within
        // 8 px of the list's top padding. An empty list has no child and refuses.
        if (pullAdapterView != null) {
            if (diff > 0) {
                View first = pullAdapterView.getChildAt(0);
                if (first == null) {
                    return false;
                } else if (pullAdapterView.getFirstVisiblePosition() == 0
                        && first.getTop() == 0) {
                    pullDirection = PULL_DIRTION_DOWN;
                    return true;
                } else {
                    int top = first.getTop();
                    int pad = pullAdapterView.getPaddingTop();
                    if (pullAdapterView.getFirstVisiblePosition() == 0
                            && Math.abs(top - pad) <= 8) {
                        pullDirection = PULL_DIRTION_DOWN;
                        return true;
                    }
                }
            } else if (diff < 0) {
                View last = pullAdapterView.getChildAt(
                        pullAdapterView.getChildCount() - 1
                );
                if (last == null) {
                    return false;
                } else if (last.getBottom() <= getHeight()
                        && pullAdapterView.getLastVisiblePosition() == pullAdapterView.getCount() - 1) {
                    pullDirection = PULL_DIRTION_UP;
                    return true;
                }
            }
        }
        if (adapterView != null) {
            if (diff > 0) {
                View first = adapterView.getChildAt(0);
                if (first == null) {
                    return false;
                } else if (adapterView.getFirstVisiblePosition() == 0
                        && first.getTop() == 0) {
                    pullDirection = PULL_DIRTION_DOWN;
                    return true;
                } else {
                    int top = first.getTop();
                    int pad = adapterView.getPaddingTop();
                    if (adapterView.getFirstVisiblePosition() == 0
                            && Math.abs(top - pad) <= 8) {
                        pullDirection = PULL_DIRTION_DOWN;
                        return true;
                    }
                }
            } else if (diff < 0) {
                View last = adapterView.getChildAt(
                        adapterView.getChildCount() - 1);
                if (last == null) {
                    return false;
                } else if (last.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    pullDirection = PULL_DIRTION_UP;
                    return true;
                }
            }
        }
        // For a ScrollView, a down pull needs scrollY 0, and an up pull needs the content height
        // to be no more than this view's height plus scrollY. For example, 2000 px of content in
        // an 800 px view allows an up pull at scrollY 1200.
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            if (diff > 0
                    && scrollView.getScrollY() == 0) {
                pullDirection = PULL_DIRTION_DOWN;
                result = true;
            } else if (diff < 0
                    && child.getMeasuredHeight() <= getHeight()
                    + scrollView.getScrollY()) {
                pullDirection = PULL_DIRTION_UP;
                result = true;
            }
        }
        return result;
    }

    /**
     * Moves the header and flips the arrow once per threshold crossing. Reaching margin 0 switches
     * to the release label and READY; dropping back below 0 while still above -headerHeight
     * restores the pull label and NORMAL. The state checks stop the animation from restarting on
     * every move.
     */
    private void updateHeaderState(int diff) {
        int margin = scrollHeader(diff);
        if (margin >= 0
                && headerState != STATE_READY) {
            headerText.setText(R.string.pull_to_refresh_release_label);
            lastUpdatedText.setVisibility(View.VISIBLE);
            headerImage.clearAnimation();
            headerImage.startAnimation(flipAnimation);
            headerState = STATE_READY;
        } else if (margin < 0 && margin > -headerHeight
                && headerState == STATE_READY) {
            headerImage.clearAnimation();
            headerImage.startAnimation(reverseFlipAnimation);
            headerText.setText(R.string.pull_to_refresh_pull_label);
            headerState = STATE_NORMAL;
        }
    }

    /**
     * Same pattern for the footer, with the threshold at a margin size of headerHeight +
     * footerHeight. It moves the header margin because that margin also positions the footer.
     */
    private void updateFooterState(int diff) {
        int margin = scrollHeader(diff);
        if (Math.abs(margin) >= headerHeight + footerHeight
                && footerState != STATE_READY) {
            footerText.setText(R.string.pull_to_refresh_footer_release_label);
            footerImage.clearAnimation();
            footerImage.startAnimation(flipAnimation);
            footerState = STATE_READY;
        } else if (Math.abs(margin) < headerHeight + footerHeight
                && footerState == STATE_READY) {
            footerImage.clearAnimation();
            footerImage.startAnimation(reverseFlipAnimation);
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            footerState = STATE_NORMAL;
        }
    }

    /**
     * Adds RATIO times the move to the header top margin, truncating toward zero: from -60, a move
     * of +10 gives -57. During an up pull, a downward move is ignored once the margin's size is at
     * most headerHeight; during a down pull, an upward move is ignored once it is at least
     * headerHeight. Both limits test the margin before the step is added. Returns the margin now
     * in effect.
     */
    private int scrollHeader(int diff) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        float margin = ((float) params.topMargin);
        margin = margin + ((float) diff) * RATIO;
        if (diff > 0 && pullDirection == PULL_DIRTION_UP
                && Math.abs(params.topMargin) <= headerHeight) {
            return params.topMargin;
        }
        if (diff < 0 && pullDirection == PULL_DIRTION_DOWN
                && Math.abs(params.topMargin) >= headerHeight) {
            return params.topMargin;
        }
        params.topMargin = (int) margin;
        headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    /**
     * Marks LOADING first, which makes canPull refuse new pulls. It then pins the header fully
     * shown at margin 0, swaps the arrow for the progress bar, and only after that notifies the
     * listener.
     */
    private void startHeaderRefresh() {
        headerState = STATE_LOADING;
        setHeaderTopMargin(0);
        headerImage.setVisibility(View.GONE);
        headerImage.clearAnimation();
        // The arrow drawable is dropped here; onHeaderRefreshComplete sets it again.
        headerImage.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    /**
     * Same as the header refresh, but pins the margin at -(headerHeight + footerHeight) so the
     * footer stays in view while loading.
     */
    private void startFooterRefresh() {
        footerState = STATE_LOADING;
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerImage.setVisibility(View.GONE);
        footerImage.clearAnimation();
        footerImage.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = margin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * Must be called after a header refresh, because until then headerState stays LOADING and
     * every pull is refused. It returns the margin to rest and restores the arrow, the label and
     * NORMAL.
     */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-headerHeight);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerProgress.setVisibility(View.GONE);
        headerState = STATE_NORMAL;
    }

    /**
     * Counterpart for the footer; it also returns the header margin to -headerHeight, the rest
     * position shared by both ends.
     */
    public void onFooterRefreshComplete() {
        setHeaderTopMargin(-headerHeight);
        footerImage.setVisibility(View.VISIBLE);
        footerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgress.setVisibility(View.GONE);
        footerState = STATE_NORMAL;
    }

    /**
     * A null label hides the last-updated line; any other label shows it with that text.
     */
    public void setLastUpdated(CharSequence label) {
        if (label != null) {
            lastUpdatedText.setVisibility(View.VISIBLE);
            lastUpdatedText.setText(label);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
        }
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams)
                headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * One listener per end: a new one replaces the old one, and with null the pulls still run but
     * no one is notified.
     */
    public void setOnHeaderRefreshListener(
            HeaderRefreshListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setOnFooterRefreshListener(
            FooterRefreshListener footerListener) {
        this.footerListener = footerListener;
    }


    public interface FooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public interface HeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Counts a scroll as vertical only when its vertical distance is strictly larger than its
     * horizontal one, so an exact diagonal does not count.
     */
    class VerticalScrollDetector
            extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

}
