package com.allerel.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.widget.tag.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tags out left to right, wrapping to a new line. Each tag view's id is its 1-based position,
 * which the RelativeLayout rules and setTagSelected rely on.
 */
public class TagView extends RelativeLayout {

    /**
     * taging view's layout inflater
     */
    private LayoutInflater inflater;

    /**
     * taging view's default display
     */
    private Display display;

    /**
     * taging view's tree observer
     */
    private ViewTreeObserver viewTreeObserver;

    /**
     * whether the first global layout has happened
     */
    private boolean laidOut = false;
    /**
     * taging view's window width
     */
    private int viewWidth;


    /**
     * taging view's window height
     */
    private int viewHeight;

    /**
     * default taging background colour
     */
    private static final int defaultTagColor = Color.parseColor("#aa66cc");

    /**
     * default taging text colour
     */
    private static final int defaultTextColor = Color.parseColor("#1a1a1a");

    /**
     * default taging delete text size, in sp
     */
    private static final float defaultDeleteSize = 14f;

    /**
     * The taging view's background colour
     */
    private int tagBackgroundColor;

    /**
     * The taging view's text colour
     */
    private int tagTextColor;

    /**
     * The selected taging view's text colour
     */
    private int tagSelectedTextColor;

    /**
     * The taging view's text size
     */
    private float tagTextSize;
    /**
     * If show delete icon on tags.
     */
    private boolean deletable;

    /**
     * The delete colour
     */
    private int deleteTextColor;

    /**
     * The delete size
     */
    private float deleteTextSize;

    /**
     * The taging view's background
     */
    private Drawable tagBackgroundDrawable;
    /**
     * The selected taging view's background
     */
    private Drawable selectedTagDrawable;


    /**
     * The tags shown in this view
     */
    private List<TagItem> tags = new ArrayList<>();

    private OnTagClickListener tagClickListener;
    private OnTagDeleteListener tagDeleteListener;
    /**
     * Tags click listener.
     */
    public interface OnTagClickListener {
        void onTagClick(TagItem tag, boolean selected);
    }

    public interface OnTagDeleteListener {
        void onTagDeleted(TagItem tag, int position);
    }

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }


    /**
     * Init the taging view Attributes with attrs and default style.
     */
    private  void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        viewTreeObserver = this.getViewTreeObserver();
        // Tags are laid out once, on the first global layout, when onSizeChanged has already set
        // viewWidth.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                    layoutTags();
                }
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Attributes are read by position, so the styleable's attribute order must match indices 0
        // to 8.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLinkView, defStyle, defStyle);

        tagBackgroundColor = a.getColor(0, defaultTagColor);
        tagTextColor = a.getColor(1, defaultTextColor);
        tagSelectedTextColor = a.getColor(2, defaultTextColor);
        float sp = context.getResources().getDisplayMetrics().scaledDensity;
        tagTextSize = a.getDimension(3, 14f * sp);
        deletable = a.getBoolean(4,false);
        deleteTextColor = a.getColor(5, defaultTextColor);
        deleteTextSize = a.getDimension(6, defaultDeleteSize * sp);
        tagBackgroundDrawable = a.getDrawable(7);
        selectedTagDrawable = a.getDrawable(8);
        a.recycle();

    }

    /**
     * Lays out the tags as child views, wrapping to a new line when the width runs out.
     */
    public void layoutTags() {
        // Does nothing before the first layout. Tags added earlier appear when that layout
        // happens.
        if(!laidOut) return;
        removeAllViews();
        float widthCount = getPaddingLeft() + getPaddingRight();
        int lineRelation = 1;
        int rowRelation = 1;
        int i=0;
        for (final TagItem tag : tags) {
            View view = inflater.inflate(R.layout.layout_tag_view, null);
            view.setId(rowRelation);

            if (tagBackgroundDrawable != null){
                view.setBackgroundDrawable(newBackground(tagBackgroundDrawable));
            } else{
                view.setBackgroundColor(tagBackgroundColor);
            }

            final TextView tagView = (TextView) view.findViewById(R.id.tag_txt);
            tagView.setText(tag.getText());
            // The tag holds the selected state, so every relayout resets all tags to unselected.
            tagView.setTag(false);
            tagView.setPadding(20, 10, 20, 10);
            tagView.setTextColor(tagTextColor);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    boolean selectedText = !(boolean)tagView.getTag();
                    setTagSelected(tag,selectedText);
                    if (tagClickListener != null) tagClickListener.onTagClick(tag, (boolean) tagView.getTag());
                }
            });

            // The 40 covers the 20-pixel left and right padding. The delete mark adds its own
            // width plus 40.
            float width = tagView.getPaint().measureText(tag.getText()) + 40;

            TextView tagDelText = (TextView) view.findViewById(R.id.delete_txt);

            if (deletable) {
                tagDelText.setVisibility(View.VISIBLE);
                tagDelText.setText("×");
                tagDelText.setPadding(20, 10, 20, 10);
                tagDelText.setTextColor(deleteTextColor);
                tagDelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteTextSize);
                // The position is captured at layout time. removeTag relayouts, so positions are
                // refreshed after each deletion.
                final int position = i;
                tagDelText.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Nothing is removed without a delete listener. The listener runs after
                        // the list and views have already changed.
                        if (tagDeleteListener != null) {
                            TagItem deletedTag = tag;
                            removeTag(position);
                            tagDeleteListener.onTagDeleted(deletedTag, position);
                        }
                    }
                });
                width += tagDelText.getPaint().measureText("×") + 40;
            } else {
                tagDelText.setVisibility(View.GONE);
            }


            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);

            // The tag wraps when it, with its 20-pixel gap unless it is the very first tag, would
            // reach viewWidth. For example, width 500 with 300 used and a 200-wide tag gives
            // 500 ≤ 520, so it goes below the first tag of the current
            // line, 20 pixels lower, and starts the new line.
            if (viewWidth <= widthCount + width + (rowRelation > 1 ? 20 : 0)) {
                lp.addRule(RelativeLayout.BELOW, lineRelation);
                lp.topMargin = 20;
                widthCount = getPaddingLeft() + getPaddingRight();
                lineRelation = rowRelation;
            } else {
                lp.addRule(RelativeLayout.ALIGN_TOP, lineRelation);
                lp.addRule(RelativeLayout.RIGHT_OF, rowRelation - 1);
                // A 20-pixel gap separates tags on the same line, except for the very first tag.
                if (rowRelation > 1) {
                    lp.leftMargin = 20;
                    widthCount += 20;
                }
            }
            widthCount += width;
            this.addView(view, lp);
            i ++;
            rowRelation ++;
        }
    }


    /**
     * The position must be valid for the tags list, which List.remove requires.
     */
    public void removeTag(int position){
        tags.remove(position);
        this.layoutTags();
    }

    /**
     * Set the be clicked Tag selected
     * @param tag : the Tag to be selected or not selected.
     * @param selectedText: the set's value whether the Tag be selected or not
     */
    public  void setTagSelected(TagItem tag,boolean selectedText){
        // Looks the view up by the tag's 1-based position in tags, the id layoutTags gave it.
        View viewParent = findViewById(tags.indexOf(tag) + 1);
        TextView tagView = (TextView) viewParent.findViewById(R.id.tag_txt);
        if (selectedText == false){
            // Backgrounds are swapped only when a selected drawable was given.
            if (selectedTagDrawable != null) {
                if (tagBackgroundDrawable != null) {
                    viewParent.setBackgroundDrawable(newBackground(tagBackgroundDrawable));
                } else {
                    viewParent.setBackgroundColor(tagBackgroundColor);
                }

            }
            tagView.setTextColor(tagTextColor);
        } else {
            if (selectedTagDrawable != null) {
                viewParent.setBackgroundDrawable(newBackground(selectedTagDrawable));

            }
            tagView.setTextColor(tagSelectedTextColor);
        }
        tagView.setTag(selectedText);
    }

    /**
     * Returns a separate drawable instance for one view, sharing the given drawable's state.
     */
    private Drawable newBackground(Drawable drawable) {
        ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable() : drawable;
    }

    /**
     * Adds a tag; it shows after layoutTags.
     */
    public void addTag(TagItem tag) {
        tags.add(tag);
    }

    /**
     * Returns the tags associated with this view.
     */
    public List<TagItem> getTags() {
        // Returns the live list. Changes show only after layoutTags.
        return tags;
    }

    /**
     * override the onSizeChanged method for calculate the taging view size
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only records the size for wrapping and does not relayout the tags.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * The setter of OnTagClickListener.
     */
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        tagClickListener = onTagClickListener;
    }

    /**
     * The setter of OnTagDeleteListener.
     */
    public void setOnTagDeleteListener(OnTagDeleteListener onTagDeleteListener) {
        tagDeleteListener = onTagDeleteListener;
    }

}
