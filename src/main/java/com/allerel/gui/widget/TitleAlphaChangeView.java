/*
 * Stacks a transparent title bar over a list and fades a white backdrop in behind it as the list
 * scrolls past its first row. This view takes over the list's scroll listener and computes an
 * alpha from the first row's top. setTitleViewAlpha then switches the title between a light style
 * on the clear bar and a dark style on white, and tells any AlphaChangeListener. A listener passed
 * to setOnScrollListener still gets every scroll call first.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

public class TitleAlphaChangeView extends FrameLayout {
    private View overlayView;
    private TextView titleText;
    private View contentView;
    private View dividerLine;
    /**
     * Pixels the first row must scroll up before the fade starts; 20 dp unless set.
     */
    private int changeOffset;
    private ImageView backButton;
    /**
     * -1 means not yet known, and the first scroll at the top takes the first row's height. While
     * it stays -1 or is 0, the bar remains fully opaque.
     */
    private int changeHeight = -1;
    /**
     * Extra pixels subtracted from the fade distance, so the bar turns opaque sooner.
     */
    private int changeBottomOffset;
    private AbsListView.OnScrollListener scrollListener;
    private AbsListView listView;
    private AlphaChangeListener alphaChangeListener;
    private TextView rightTextView;

    public TitleAlphaChangeView(Context context, String title, AbsListView listView) {
        super(context);
        this.listView = listView;
        initViews(title);
    }

    private void initViews(String title) {

        changeOffset = DensityUtils.dp2px(20.0F);
        // The list fills this view and must not already have a parent, since addView rejects a
        // child that has one.
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout titleParent = new FrameLayout(getContext());
        overlayView = new View(getContext());
        overlayView.setBackgroundColor(Color.WHITE);
        // The white backdrop starts clear, matching the light title style set below.
        overlayView.setAlpha(0f);
        titleParent.addView(overlayView, LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44.0F));
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.title_trans, null);

        backButton = (ImageView) titleView.findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FragmentManager.getInstance().popTopFragment();
            }
        });

        backButton.setImageResource(R.mipmap.btn_back_bai);

        dividerLine = titleView.findViewById(R.id.line);
        titleText = (TextView) titleView.findViewById(R.id.title);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        rightTextView = (TextView) titleView.findViewById(R.id.rightText);

        rightTextView.setTextColor(Color.WHITE);
        contentView = titleView;
        titleParent.addView(titleView, LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44.0F));
        addView(titleParent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Replaces any scroll listener already on the list; callers should pass theirs to this
        // view's setOnScrollListener instead.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When any row other than the first is at the top, the bar stays fully opaque.
                float alpha = 1.0f;
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (changeHeight == -1 && firstVisibleItem == 0) {
                    if (TitleAlphaChangeView.this.listView.getChildCount() != 0 && TitleAlphaChangeView.this.listView.getChildAt(0).getHeight() != 0) {
                        changeHeight = TitleAlphaChangeView.this.listView.getChildAt(0).getHeight();
                    }
                }

                if (changeHeight != -1 && changeHeight != 0) {
                    if (firstVisibleItem == 0) {
                        int top = 0;
                        if (TitleAlphaChangeView.this.listView.getChildCount() != 0) {
                            top = TitleAlphaChangeView.this.listView.getChildAt(0).getTop();
                        }

                        if (top < -changeOffset) {
                            // Alpha grows as the first row's top moves from -changeOffset down to
                            // -bottomOffset. For example, changeOffset 60, changeHeight 600, title
                            // height 100 and no bottom offset give bottomOffset 500. Top -260
                            // gives 200 / 440 ≈ 0.45, top -440 gives 0.86, capped to 0.8, and top
                            // -80 gives 0.05, snapped to 0.
                            int bottomOffset = ((changeHeight - titleText.getHeight()) - changeBottomOffset);
                            int topOffset = top + changeOffset;
                            // Past the range the bar is fully opaque; within it, alpha never
                            // exceeds 0.8, so the divider only appears at 1.
                            if (top < -bottomOffset) {
                                alpha = 1.0f;
                            } else {
                                alpha = ((float) Math.abs(topOffset)) / (bottomOffset - changeOffset);
                                if (alpha > 0.8) {
                                    alpha = 0.8f;
                                }
                                // Small values snap to 0, so the light style holds until the fade
                                // is visible.
                                if (alpha > 0.0f && alpha < 0.2) {
                                    alpha = 0.0f;
                                }
                            }
                        } else {
                            // Until the row has moved changeOffset pixels, the bar stays clear.
                            alpha = 0.0f;
                        }
                    }
                }
                setTitleViewAlpha(alpha);
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    public TextView getRightText() {
        return rightTextView;
    }

    public TextView getTitleView() {
        return titleText;
    }

    public void setAlphaChangeListener(AlphaChangeListener alphaChangeListener) {
        this.alphaChangeListener = alphaChangeListener;
    }

    public void setChangeBottomOffset(int changeBottomOffset) {
        this.changeBottomOffset = changeBottomOffset;
    }

    public void setChangeHeight(int changeHeight) {
        this.changeHeight = changeHeight;
    }

    public void setChangeOffset(int changeOffset) {
        this.changeOffset = changeOffset;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setTitleViewAlpha(float alpha) {
        overlayView.setAlpha(alpha);
        // Three styles. Clear shows white text and a white back icon without the divider; fully
        // opaque adds the divider with dark text; anything between is dark without the divider.
        if (alpha == 0f) {
            dividerLine.setVisibility(View.GONE);
            backButton.setImageResource(R.mipmap.btn_back_bai);
            titleText.setTextColor(Color.WHITE);
            rightTextView.setTextColor(Color.WHITE);
            ViewUtils.setViewCheckedDeep(contentView, false, true);
        } else if (alpha == 1f) {
            dividerLine.setVisibility(View.VISIBLE);
            titleText.setTextColor(Color.BLACK);
            rightTextView.setTextColor(Color.BLACK);
            backButton.setImageResource(R.mipmap.icon_arrow_left);
            ViewUtils.setViewCheckedDeep(contentView, true, true);
        } else {
            dividerLine.setVisibility(View.GONE);
            titleText.setTextColor(Color.BLACK);
            rightTextView.setTextColor(Color.BLACK);
            backButton.setImageResource(R.mipmap.icon_arrow_left);
            ViewUtils.setViewCheckedDeep(contentView, true, true);
        }
        // The listener receives the same alpha after the title style has been applied.
        if (alphaChangeListener != null) {
            alphaChangeListener.change(alpha);
        }
    }

    /**
     * Notified with the alpha just applied, on every list scroll and on direct setTitleViewAlpha
     * calls.
     */
    public interface AlphaChangeListener {
        public void change(float alpha);
    }
}
