/*
 * Builds a title bar from three inflated parts, a left button area, a centered container holding a
 * title text and a title image, and a right button area, plus a one-pixel divider line. Each
 * button area holds a text and an image that are swapped by visibility: the public setters first
 * call a private show method, then set the content. Hidden parts are made INVISIBLE rather than
 * GONE, so a button area keeps its size when its content switches. Unless replaced through
 * setLeftButtonClickListener, tapping the left area pops the top fragment from the framework's
 * fragment manager.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.framework.R;
import com.base.framework.gui.fragment.FragmentManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TitleView extends RelativeLayout {
    private View leftView;
    private View rightView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView centerTextView;
    private TextView secondTitleView;
    private ImageView centerImageView;
    private FrameLayout centerContainer;
    private RelativeLayout.LayoutParams centerLayoutParams;
    private RelativeLayout.LayoutParams leftLayoutParams;
    private RelativeLayout.LayoutParams rightLayoutParams;
    private RelativeLayout.LayoutParams centerContainerParams;
    private Context context;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Layouts are inflated without a root so each part can be added below with its own rule set:
     * left and right aligned to the parent edges, the center container centered, and all of them
     * centered vertically.
     */
    private void init(Context context) {
        this.context = context;
        leftView = inflate(context, R.layout.title_view_left, null);

        centerContainer = (FrameLayout) inflate(context, R.layout.title_view_center, null);
        // Relies on the center layout holding the title text as its first child and the title
        // image as its second; other child types fail these casts.
        centerTextView = (TextView) centerContainer.getChildAt(0);
        centerImageView = (ImageView) centerContainer.getChildAt(1);

        rightView = inflate(context, R.layout.title_view_right, null);

        leftTextView = leftView.findViewById(R.id.title_view_left_text);
        rightTextView = rightView.findViewById(R.id.title_view_right_text);
        leftImageView = leftView.findViewById(R.id.title_view_left_image);
        rightImageView = rightView.findViewById(R.id.title_view_right_image);

        centerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        leftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        centerContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        centerContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        rightLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Divider of 1 pixel height spanning the bar's width, placed by a BELOW rule under the
        // left part's id.
        View titleBottom = new View(context);
        titleBottom.setId(R.id.tag_first);
        titleBottom.setBackgroundColor(Color.parseColor("#e1e1e1"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(BELOW, R.id.title_view_left);
        addView(centerContainer, centerContainerParams);
        addView(leftView, leftLayoutParams);
        addView(rightView, rightLayoutParams);
        addView(titleBottom, lineParams);
        // The bar's own params ask for full width and content height, centered in its parent.
        setLayoutParams(centerLayoutParams);

        setLeftButtonClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the analytics agent before handling it.
                VdsAgent.onClick(this, v);
                // A null instance means there is no fragment stack to pop, so the tap does
                // nothing.
                if (FragmentManager.getInstance() != null) {
                    FragmentManager.getInstance().popTopFragment();
                }
            }
        });
    }

    /**
     * ViewGroups are descended, and only leaf TextViews, including buttons, get the color; image
     * views and other leaves are skipped.
     */
    private void setTextColorRecursive(View v, int color) {
        if (v instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) v;
            int count = parentView.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parentView.getChildAt(i);
                setTextColorRecursive(child, color);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }

    }

    /**
     * Visibility and enabled flags change only when the current visibility differs, so repeated
     * calls do no work.
     */
    private void showLeftText() {
        leftView.setEnabled(true);
        if (leftTextView.getVisibility() != View.VISIBLE) {
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setEnabled(true);
        }

        // INVISIBLE keeps the image's space, so the left area does not shrink when it switches to
        // text.
        if (leftImageView.getVisibility() != View.INVISIBLE) {
            leftImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void showLeftImage() {
        leftView.setEnabled(true);
        if (leftTextView.getVisibility() != View.INVISIBLE) {
            leftTextView.setVisibility(View.INVISIBLE);
            leftTextView.setEnabled(false);
        }

        if (leftImageView.getVisibility() != View.VISIBLE) {
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setEnabled(true);
        }
    }

    private void showRightImage() {
        rightView.setEnabled(true);
        if (rightTextView.getVisibility() != INVISIBLE) {
            rightTextView.setVisibility(INVISIBLE);
        }

        if (rightImageView.getVisibility() != VISIBLE) {
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setEnabled(true);
        }

    }

    public void showRightText() {
        rightView.setEnabled(true);
        if (rightTextView.getVisibility() != VISIBLE) {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setEnabled(true);
        }

        if (rightImageView.getVisibility() != INVISIBLE) {
            rightImageView.setVisibility(INVISIBLE);
            rightImageView.setEnabled(false);
        }
    }

    /**
     * A disabled area no longer fires its click listener, and both its text and image are hidden
     * while keeping their space.
     */
    public void disableLeft() {
        leftView.setEnabled(false);
        if (leftTextView.getVisibility() != INVISIBLE) {
            leftTextView.setVisibility(INVISIBLE);
            leftTextView.setEnabled(false);
        }

        if (leftImageView.getVisibility() != INVISIBLE) {
            leftImageView.setVisibility(INVISIBLE);
            leftImageView.setEnabled(false);
        }
    }

    public void disableRight() {
        rightView.setEnabled(false);
        if (rightTextView.getVisibility() != INVISIBLE) {
            rightTextView.setVisibility(INVISIBLE);
            rightTextView.setEnabled(false);
        }

        if (rightImageView.getVisibility() != INVISIBLE) {
            rightImageView.setVisibility(INVISIBLE);
            rightImageView.setEnabled(false);
        }
    }

    public void disableButtons() {
        disableLeft();
        disableRight();
    }

    public TextView getCenterView() {
        return centerTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setAllTextColor(int color) {
        setTextColorRecursive(this, color);
    }

    /**
     * The text is set GONE, not INVISIBLE, so the centered container sizes itself to the image
     * alone.
     */
    public void setImageTitle(int res) {
        centerTextView.setVisibility(View.GONE);
        centerImageView.setVisibility(View.VISIBLE);
        centerImageView.setImageResource(res);
    }

    /**
     * Replaces the default listener that pops the top fragment.
     */
    public void setLeftButtonClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setLeftLeftImage(int resid) {
        showLeftImage();
        leftImageView.setImageResource(resid);
    }

    public void setLeftText(int resid) {
        showLeftText();
        // Reads the resource through the stored context with getText, so styled text is kept.
        leftTextView.setText(context.getText(resid));
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setRightImageRes(int resid) {
        showRightImage();
        rightImageView.setImageResource(resid);
    }

    public void setRightText(int resid) {
        showRightText();
        rightTextView.setText(context.getText(resid));
    }

    public void setRightText(CharSequence text) {
        showRightText();
        rightTextView.setText(text);
    }

    /**
     * Each call adds a new 11dp single-line subtitle; the bottom padding on the center container
     * makes room, and the negative top margin pulls the subtitle up into that space.
     */
    public void setSecondTitle(String second) {
        centerContainer.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.title_center_margin));
        secondTitleView = new TextView(getContext());
        secondTitleView.setText(second);
        secondTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        secondTitleView.setTextColor(Color.parseColor("#7c7c7c"));
        secondTitleView.setSingleLine();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed below the view with id centerView and centered horizontally in the bar.
        params.addRule(BELOW, R.id.centerView);
        params.addRule(CENTER_HORIZONTAL);
        params.setMargins(0, -getResources().getDimensionPixelOffset(R.dimen.title_second_margin), 0, 0);
        addView(secondTitleView, params);
    }

    public void setTitle(int resid) {
        centerTextView.setText(resid);
    }

    public void setTitle(String text) {
        centerTextView.setText(text);
    }

}
