/*
 * Wraps a scrolling content view in a RelativeLayout that handles pull-down refresh and pull-up
 * load. The constructor inflates a layout with title, center and footer containers plus header and
 * footer animation containers, and subclasses supply the header and footer views and texts.
 * dispatchTouchEvent follows vertical drags and shifts the content container by a third of the
 * finger distance with TranslateAnimation. It moves the state between header, refresh, refreshing
 * and footer, and on release either commits by calling onRefresh or onLoad on the listener or
 * snaps back. The move view, cast to CanMoveListener, reports whether it has reached an edge and
 * whether it loads automatically. Callers end a cycle with finishRefresh/resetHeader or
 * setOnLoadComplete.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.framework.R;

/**
 * <p>An abstract {@link RelativeLayout} that manages user interaction for refreshing data and loading more data via pulling.<p/>
 */
public abstract class AbsRefreshLoadLayout extends RelativeLayout {

    /**
     * Gesture states: STATE_HEADER is idle, STATE_REFRESH while pulling down, STATE_REFRESHING
     * after a pull-down released past the threshold, STATE_FOOTER while pulling up; the values are
     * only compared for equality.
     */
    private static final int STATE_HEADER = 0;
    private static final int STATE_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_FOOTER = 3;

    /**
     * Zero, used both as the sign threshold for drag direction and as the rest translation that
     * snap-back animations return to.
     */
    private static final float FORCE_SCROLL = 0;
    /**
     * Divides the finger distance, so a 90 px drag shifts the content by 30 px.
     */
    private static final float RESISTANCE = 3f;
    /**
     * 当底部布局滑到这个位置，且滑动方向向上，则回调onload方法
     */
    private static final int SCROLL_DISTANCE = 10;

    /**
     * Codes handed to onActionUp; the move branches set them and ACTION_TOP is restored after each
     * release.
     */
    private static final int ACTION_TOP = 0;
    private static final int ACTION_TOP_MOVE = 4;
    private static final int ACTION_BOTTOM_MOVE = 5;


    /**
     * Unconstrained specs so header and footer views measure to their natural height.
     */
    final int unspecifiedWidthSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    final int unspecifiedHeightSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    private int state;
    private int actionType = ACTION_TOP;
    /**
     * deltaY of the previous move event; reset to zero on down, which makes the first move only
     * record a baseline.
     */
    private float previousDeltaY;
    //底部摆动距离
    private float footerOffset;
    /**
     * Last target translation given to animateView; used as the start point of the release
     * animation.
     */
    private float currentOffset;
    /**
     * Y of the down event; deltaY is measured from it for the whole gesture.
     */
    private float startY;
    /**
     * Set by every animateView call and cleared by resetHeader and setOnLoadComplete; on release
     * in header state it decides whether to snap back.
     */
    private boolean moved;
    /**
     * True from startLoading until finishRefresh or setOnLoadComplete; blocks further load
     * triggers and resetHeader.
     */
    private volatile boolean loading;
    //加载完毕标记用于，标记是否做过加载操作
    protected boolean loadDone = false;
    /**
     * Measured heights of header and footer views, zero when absent; a pull must pass height plus
     * SCROLL_DISTANCE to commit.
     */
    private int headerHeight;
    private int footerHeight;

    private String refreshText;
    private String refreshingText;
    private String releaseRefreshText;

    private String loadText;
    private String loadingText;
    private String releaseLoadText;

    private OnStateChangeListener stateChangeListener;
    private RelativeLayout rootView;
    private LinearLayout titleContainer;
    private FrameLayout contentContainer;
    private LinearLayout footerViewContainer;
    protected RelativeLayout headerLoadContainer;
    protected RelativeLayout footerLoadContainer;
    private View titleView;
    private View centerView;
    private View footerView;
    private View footerLoadView;
    private TextView headerTextView;
    private TextView footerTextView;
    /**
     * Despite the names, these are overwritten on every move with the latest touch point.
     */
    private float lastActionDownX;
    private float lastActionDownY;
    /**
     * Sums of absolute per-move distances since down; the drag counts as vertical only while the Y
     * sum exceeds the X sum.
     */
    private float accumulatedDeltaX;
    private float accumulatedDeltaY;
    /**
     * When true, canMoveUp blocks the manual footer pull and canMoveDown blocks pull-down refresh;
     * auto-load ignores canMoveUp.
     */
    private boolean canMoveUp = false;
    private boolean canMoveDown = false;
    private boolean touchable = true;
    /**
     * When true, touch events bypass the gesture logic and go straight to the children.
     */
    private boolean outLoading;

    /**
     * The scrolling child; every gesture branch requires it to implement CanMoveListener.
     */
    protected View canMoveView;
    //顶部加载框
    private View headerView;

    /**
     * Receives callbacks from dispatchTouchEvent: onRefresh and onLoad when a pull commits,
     * onMoveUp/onMoveDown with the raw deltaY, and onActionUp with the last action code.
     */
    public interface OnStateChangeListener {
        /**
         * refresh
         */
        void onRefresh();

        /**
         * load
         */
        void onLoad();

        /**
         * action up
         *
         * @param action action code
         */
        void onActionUp(int action);

        /**
         * move down
         *
         * @param offset offset of move
         */
        void onMoveDown(float offset);

        /**
         * move up
         *
         * @param offset offset of move
         */
        void onMoveUp(float offset);
    }

    public interface CanMore {
        /**
         * show more view
         *
         * @param canMore flag
         */
        void showMore(boolean canMore);
    }

    /**
     * Implemented by the move view: cantMoveUp is asked while the finger moves up and must be true
     * when the view can scroll no further that way, opening the footer pull or auto-load;
     * cantMoveDown does the same for pull-down refresh.
     */
    public interface CanMoveListener {
        /**
         * 被移动的view，上面移动事件
         *
         * @return boolean
         */
        boolean onMove();

        /**
         * 能否上滑，到头
         *
         * @return boolean
         */
        boolean cantMoveUp();

        /**
         * 能否下滑，到头
         *
         * @return boolean
         */
        boolean cantMoveDown();

        /**
         * 自动加载数据
         *
         * @return boolean
         */
        boolean isAutoLoadMore();

        /**
         * 添加底部刷新view
         *
         * @param loadingView loading-view
         */
        void addAutoLoadingView(View loadingView);

        /**
         * 移除底部刷新view
         *
         * @param loadView load-view
         */
        void removeAutoLoadingView(View loadView);

    }

    /**
     * <p>Constructor of {@link AbsRefreshLoadLayout}</p>
     *
     * @param context    context
     * @param titleView  title view
     * @param centerView center view
     * @param footerView footer view
     * @param moveView   move view
     */
    public AbsRefreshLoadLayout(Context context, View titleView, View centerView, View footerView, View moveView) {
        super(context);
        canMoveView = moveView;
        // Default texts; setRefreshTexts and setLoadTexts can replace them at any time.
        setRefreshTexts("下拉刷新", "正在刷新", "释放刷新");
        setLoadTexts("上拉加载", "正在加载...", "释放加载");
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view itself.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_load_layout, this);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.layout_pl_title);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.layout_pl_center);
        footerViewContainer = (LinearLayout) rootView.findViewById(R.id.layout_pl_footer);
        headerLoadContainer = (RelativeLayout) rootView.findViewById(R.id.layout_anim_top);
        footerLoadContainer = (RelativeLayout) rootView.findViewById(R.id.layout_anim_footer);

        this.titleView = titleView;
        addTitleView();
        this.centerView = centerView;
        setupCenterView();
        this.footerView = footerView;
        addFooterView();
        // Header, footer and their texts exist only when there is content; otherwise they stay
        // null and setTextIfNotNull skips them.
        if (this.centerView != null) {
            headerView = createHeaderView(context);
            setupHeaderView();
            footerLoadView = createFooterView(context);
            setupFooterView();
            headerTextView = createHeaderTextView(context);
            footerTextView = createFooterTextView(context);
        }
        // Without a center view or move view the gesture logic is switched off and events pass
        // straight to the children.
        if (this.centerView == null || null == canMoveView) {
            this.setTouchable(false);
        }
        // A clickable view consumes the down event in onTouchEvent even when no child does.
        this.setClickable(true);
    }

    private void setTextIfNotNull(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * The measured height becomes headerHeight; with no header view it stays 0, so a 10 px pull
     * already passes the refresh threshold.
     */
    private void setupHeaderView() {
        if (headerView != null) {
            headerLoadContainer.addView(headerView);
            headerView.measure(unspecifiedWidthSpec, unspecifiedHeightSpec);
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    /**
     * Runs only for a CanMoveListener move view. In auto-load mode the footer is handed to the
     * move view and removed again at once, so footerHeight stays 0 and the view shows only while
     * startLoading has added it; otherwise it sits in footerLoadContainer and its height sets the
     * pull threshold.
     */
    private void setupFooterView() {
        if (canMoveView instanceof CanMoveListener) {
            if (footerLoadView != null) {
                if (((CanMoveListener) canMoveView).isAutoLoadMore()) {
                    ((CanMoveListener) canMoveView).addAutoLoadingView(footerLoadView);
                    ((CanMoveListener) canMoveView).removeAutoLoadingView(footerLoadView);
                } else {
                    footerLoadContainer.addView(footerLoadView);
                    footerLoadView.measure(unspecifiedWidthSpec, unspecifiedHeightSpec);
                    footerHeight = footerLoadView.getMeasuredHeight();
                }
            }
        }
    }

    /**
     * Assumes canMoveView implements CanMoveListener; sets loading first so further moves cannot
     * trigger another load.
     */
    public void startLoading() {
        loading = true;
        setTextIfNotNull(footerTextView, loadingText);
        if (((CanMoveListener) canMoveView).isAutoLoadMore()) {
            ((CanMoveListener) canMoveView).addAutoLoadingView(footerLoadView);
        }
    }

    private void addTitleView() {
        if (titleView != null) {
            // Title spans the full width and takes its own height.
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleContainer.addView(titleView, centerParams);
        }
    }

    private void addFooterView() {
        if (footerView != null) {
            footerViewContainer.addView(footerView);
        }
    }

    /**
     * create header view
     *
     * @param context context
     * @return header-view
     */
    protected abstract View createHeaderView(Context context);

    /**
     * reset header
     */
    public void resetHeader() {
        // Does nothing while loading; otherwise snaps the content back over 50 ms and clears
        // loadDone so loading can trigger again.
        if (!loading) {
            setTextIfNotNull(headerTextView, refreshText);
            animateView(contentContainer, 0, 0, 50, true, false);
            state = STATE_HEADER;
            loadDone = false;
            moved = false;
        }
    }

    /**
     * add content view
     *
     * @param view content
     */
    public void addContentView(View view) {
        // Adds beside any view already in the container; setupCenterView instead replaces its
        // children.
        contentContainer.addView(view);
    }

    /**
     * animate view
     *
     * @param view     view
     * @param fromTY   Y from translation
     * @param toTY     Y to translation
     * @param duration duration
     * @param after    flag, only logged
     * @param flag     unused flag
     */
    protected void animateView(View view, float fromTY, float toTY, int duration, boolean after, boolean flag) {
        // Records toTY as currentOffset and updates the prompt text from it. With headerHeight 60,
        // a target of 71 is past 70 and shows the release text, 70 shows the pull text; the footer
        // case negates toTY, so -75 with footerHeight 60 gives 75 and the release-load text. The
        // text uses the state at call time, so callers that set state afterwards leave the text
        // unchanged for that call.
        moved = true;
        currentOffset = toTY;
        if (state == STATE_REFRESH) {
            if (currentOffset > headerHeight + SCROLL_DISTANCE) {
                setTextIfNotNull(headerTextView, releaseRefreshText);
            } else {
                setTextIfNotNull(headerTextView, refreshText);
            }
        }
        if (state == STATE_FOOTER) {
            footerOffset = -toTY;
            if (footerOffset > footerHeight + SCROLL_DISTANCE) {
                setTextIfNotNull(footerTextView, releaseLoadText);
            } else {
                setTextIfNotNull(footerTextView, loadText);
            }
        }
        //动画属性
        final TranslateAnimation anim = new TranslateAnimation(0, 0, fromTY, toTY);
        // Fill-after keeps the content drawn at its final translation; a zero duration, used while
        // dragging, makes it jump there at once.
        anim.setFillAfter(true);
        //动画时间
        anim.setDuration(duration);
        view.startAnimation(anim);
        Log.d("toy:", toTY + "  " + fromTY + "  " + duration + "  " + after);
    }

    /**
     * set refresh texts
     *
     * @param refreshText        refresh-text
     * @param refreshingText     refreshing-text
     * @param releaseRefreshText release-refresh-text
     */
    public void setRefreshTexts(String refreshText, String refreshingText, String releaseRefreshText) {
        this.refreshText = refreshText;
        this.refreshingText = refreshingText;
        this.releaseRefreshText = releaseRefreshText;
    }

    /**
     * create footer view
     *
     * @param context context
     * @return footer-view
     */
    protected abstract View createFooterView(Context context);

    /**
     * set load text
     *
     * @param loadText        load-text
     * @param loadingText     loading-text
     * @param releaseLoadText release-load-text
     */
    public void setLoadTexts(String loadText, String loadingText, String releaseLoadText) {
        this.loadText = loadText;
        this.loadingText = loadingText;
        this.releaseLoadText = releaseLoadText;
    }

    /**
     * touchable
     *
     * @return flag
     */
    public boolean isTouchable() {
        return touchable;
    }

    /**
     * create header-textView
     *
     * @param context context
     * @return header-textView
     */
    protected abstract TextView createHeaderTextView(Context context);

    /**
     * clear the loading flag and show the refreshing text
     */
    public void finishRefresh() {
        // The layout calls this itself on release, just before onRefresh; it clears loading so a
        // later resetHeader can return the header.
        loading = false;
        setTextIfNotNull(headerTextView, refreshingText);
    }

    /**
     * create footer-textView
     *
     * @param context context
     * @return footer-textView
     */
    protected abstract TextView createFooterTextView(Context context);

    /**
     * set center view
     */
    public void setupCenterView() {
        if (centerView != null) {
            // Replaces any existing content, and gives the center view a light grey background
            // when it has none.
            contentContainer.removeAllViews();
            contentContainer.addView(centerView);
            if (centerView.getBackground() == null) {
                centerView.setBackgroundColor(Color.parseColor("#efefef"));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When gesture handling is off, the result of super is returned; if super throws, the
        // trace is printed and the event continues into the gesture code below.
        if (!isTouchable() || outLoading) {
            try {
                return super.dispatchTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Compares the raw action, so pointer actions carrying index bits match no case and only
        // reach the children.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resets accumulators and previousDeltaY so the first move only sets a baseline.
                accumulatedDeltaX = accumulatedDeltaY = 0;
                previousDeltaY = 0;
                startY = event.getY();
                lastActionDownX = event.getX();
                lastActionDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                float currentX = event.getX();
                // deltaY is the total offset from the down point, positive when the finger is
                // below it; moveX and moveY are per-event steps.
                float deltaY = currentY - startY;
                float moveY = Math.abs(currentY - lastActionDownY);
                float moveX = Math.abs(currentX - lastActionDownX);
                accumulatedDeltaX += moveX;
                accumulatedDeltaY += moveY;
                // Gesture logic runs only after the baseline move, with a move view, outside
                // refreshing, for mostly vertical drags, and when the finger is below the header
                // height.
                if (previousDeltaY != 0 && canMoveView != null && state != STATE_REFRESHING
                        && accumulatedDeltaX < accumulatedDeltaY && currentY > headerHeight) {
                    // The finger moved up since the last event, e.g. deltaY 40 then 35 gives 5 >
                    // 0.
                    if (previousDeltaY - deltaY > FORCE_SCROLL) {
                        // Auto-load fires once the move view reaches its end, without any footer
                        // pull, unless a load is running or loadDone is set.
                        if (!loading && !loadDone && canMoveView instanceof CanMoveListener
                                && ((CanMoveListener) canMoveView).isAutoLoadMore()
                                && ((CanMoveListener) canMoveView).cantMoveUp()) {
                            startLoading();
                            if (stateChangeListener != null) {
                                stateChangeListener.onLoad();
                            }
                        } else {
                            // Manual footer pull: enters footer state and shifts the content, only
                            // when a listener is set.
                            if (canMoveView instanceof CanMoveListener
                                    && ((CanMoveListener) canMoveView).cantMoveUp() && !canMoveUp && !loading && !loadDone) {
                                if (stateChangeListener != null) {
                                    state = STATE_FOOTER;
                                    animateView(contentContainer, deltaY / RESISTANCE, deltaY / RESISTANCE, 0, false, false);
                                }
                            }
                            // Moving back up during a pull-down keeps the content following the
                            // finger and withholds the event from the children.
                            if (state == STATE_REFRESH) {
                                animateView(contentContainer, deltaY / RESISTANCE, deltaY / RESISTANCE, 0, false, false);
                                return false;
                            }

                            if (canMoveView instanceof CanMoveListener && stateChangeListener != null && ((CanMoveListener) canMoveView).onMove()) {
                                actionType = ACTION_TOP_MOVE;
                                stateChangeListener.onMoveUp(deltaY);
                            }
                        }
                    } else if (previousDeltaY - deltaY != FORCE_SCROLL) {
                        // Pull-down starts only below the start point, with the move view at its
                        // top and refresh not disabled.
                        if (deltaY > FORCE_SCROLL
                                && canMoveView instanceof CanMoveListener
                                && ((CanMoveListener) canMoveView).cantMoveDown() && !canMoveDown) {
                            animateView(contentContainer, deltaY / RESISTANCE, deltaY / RESISTANCE, 0, false, false);
                            state = STATE_REFRESH;
                        }

                        if (canMoveView instanceof CanMoveListener && stateChangeListener != null && ((CanMoveListener) canMoveView).onMove()) {
                            actionType = ACTION_BOTTOM_MOVE;
                            stateChangeListener.onMoveDown(deltaY);
                        }
                    }
                }
                // Saves the baseline for the next move whether or not the gesture logic ran.
                previousDeltaY = deltaY;
                lastActionDownX = currentX;
                lastActionDownY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                if (state != STATE_HEADER) {
                    if (state == STATE_REFRESH) {
                        // With headerHeight 60, an offset of 80 passes 70: content parks at 80 (60
                        // plus 20), finishRefresh runs, then onRefresh; an offset of 50 snaps to
                        // 0.
                        if (currentOffset > headerHeight + SCROLL_DISTANCE) {
                            state = STATE_REFRESHING;
                            animateView(contentContainer, currentOffset, headerHeight + 2 * SCROLL_DISTANCE, 50, true, false);
                            finishRefresh();
                            if (stateChangeListener != null) {
                                stateChangeListener.onRefresh();
                            }
                        } else {
                            animateView(contentContainer, currentOffset, FORCE_SCROLL, 50, true, false);
                            state = STATE_HEADER;
                        }
                    } else if (state == STATE_FOOTER) {
                        // Ignored while loading, leaving the state as footer; otherwise a pull
                        // past the threshold parks the content at -footerHeight and starts
                        // loading.
                        if (!loading) {
                            if (footerOffset > footerHeight + SCROLL_DISTANCE) {
                                animateView(contentContainer, currentOffset, -footerHeight, 50, true, true);
                                startLoading();
                                if (stateChangeListener != null) {
                                    stateChangeListener.onLoad();
                                }
                            } else { //  force rollback
                                animateView(contentContainer, currentOffset, FORCE_SCROLL, 50, true, false);
                                state = STATE_HEADER;
                            }
                        }
                    }
                } else {
                    // Snaps back any translation left from earlier animation.
                    if (moved)
                        animateView(contentContainer, currentOffset, FORCE_SCROLL, 50, true, false);
                }
                if (stateChangeListener != null) {
                    // Reports the last action code, then resets it for the next gesture.
                    stateChangeListener.onActionUp(actionType);
                    actionType = ACTION_TOP;
                }
                break;
        }

        try {
            // Children still get every event that reaches here; returning true keeps this view
            // receiving the rest of the gesture.
            super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public View getCanMoverView() {
        return canMoveView;
    }

    /**
     * set move down flag
     *
     * @param canMoveDown flag
     */
    public void setCanMoveDown(boolean canMoveDown) {
        // True blocks pull-down refresh.
        this.canMoveDown = canMoveDown;
    }

    /**
     * set move up flag
     *
     * @param canMoveUp flag
     */
    public void setCanMoveUp(boolean canMoveUp) {
        // True blocks the manual footer pull but not auto-load.
        this.canMoveUp = canMoveUp;
    }

    /**
     * on load complete
     *
     * @param loadDone flag
     */
    public void setOnLoadComplete(boolean loadDone) {
        // Does nothing unless loading. Passing true keeps both auto-load and the footer pull
        // blocked until resetHeader clears loadDone; assumes canMoveView implements
        // CanMoveListener.
        if (loading) {
            loading = false;
            this.loadDone = loadDone;
            setTextIfNotNull(footerTextView, loadText);
            animateView(contentContainer, 0, FORCE_SCROLL, 50, true, false);
            state = STATE_HEADER;
            moved = false;
            if (((CanMoveListener) canMoveView).isAutoLoadMore()) {
                ((CanMoveListener) canMoveView).removeAutoLoadingView(footerLoadView);
            }
        }
    }

    /**
     * set on states change listener
     *
     * @param stateChangeListener listener
     */
    public void setOnStatChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * set out loading flag
     *
     * @param outLoading flag
     */
    public void setOutLoding(boolean outLoading) {
        this.outLoading = outLoading;
    }

    /**
     * set refresh disable flag
     *
     * @param refDisable flag
     */
    public void setRefDisable(boolean refDisable) {
        // Writes the same flag as setCanMoveDown, so a later call to either overrides the other;
        // also hides the header container.
        this.canMoveDown = refDisable;
        headerLoadContainer.setVisibility(refDisable ? GONE : VISIBLE);
    }

    /**
     * set touchable flag
     *
     * @param touchable flag
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * get center view
     *
     * @return center view
     */
    public View getCenterView() {
        return centerView;
    }

    /**
     * get footer view
     *
     * @return footer-view
     */
    public View getFooterView() {
        return footerView;
    }

    /**
     * get last action-down x
     *
     * @return last action-down x
     */
    public float getLastActionDownX() {
        // Returns the latest move position, not the down position, once the finger has moved.
        return lastActionDownX;
    }

    /**
     * get last action-down y
     *
     * @return last action-down y
     */
    public float getLastActionDownY() {
        return lastActionDownY;
    }

}
