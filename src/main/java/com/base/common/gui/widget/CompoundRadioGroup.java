/*
 * Makes CompoundButtons placed anywhere inside its direct children act as one single-choice group.
 * When a direct child is added, the hierarchy listener finds every button in it, gives id-less
 * ones a generated id (API 17+) and attaches the shared CheckedStateTracker; removal detaches it.
 * addView also adopts buttons that arrive already checked. Selection is tracked by view id, with
 * -1 meaning none, and inCheckUpdate keeps the tracker from reacting to checks the group makes
 * itself.
 */
package com.base.common.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class CompoundRadioGroup extends LinearLayout {
    /**
     * View id of the checked button, or -1 when none is checked.
     */
    private int checkedId = -1;
    private CompoundRadioGroup.OnCheckedChangeListener checkedListener;
    private android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private CompoundRadioGroup.PassThroughHierarchyChangeListener passThroughListener;
    /**
     * True while the group itself toggles a button, so CheckedStateTracker ignores the callback
     * this produces.
     */
    private boolean inCheckUpdate = false;

    public CompoundRadioGroup(Context context) {
        super(context);
        this.init();
    }

    public CompoundRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    /**
     * Depth-first search returning every CompoundButton at or under child, in child order. It
     * returns null rather than an empty list when none exist, for example for a plain TextView or
     * a layout holding only text views.
     */
    private List<CompoundButton> findCheckableButtons(View child) {
        if(child instanceof CompoundButton) {
            List result1 = new ArrayList();
            result1.add((CompoundButton)child);
            return result1;
        } else if(child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)child;
            int count = group.getChildCount();
            Object result = null;

            for(int i = 0; i < count; ++i) {
                List ret = this.findCheckableButtons(group.getChildAt(i));
                // Subtrees without buttons yield null and are skipped, so the list is created only
                // once a button is found.
                if(ret != null) {
                    if(result == null) {
                        result = new ArrayList();
                    }

                    ((List)result).addAll(ret);
                }
            }

            return (List)result;
        } else {
            return null;
        }
    }

    private void init() {
        this.checkedId = -1;
        this.setOrientation(HORIZONTAL);
        this.checkedChangeListener = new CompoundRadioGroup.CheckedStateTracker();
        this.passThroughListener = new CompoundRadioGroup.PassThroughHierarchyChangeListener();
        // super is called because this class's setOnHierarchyChangeListener only stores a caller's
        // listener inside the pass-through one.
        super.setOnHierarchyChangeListener(this.passThroughListener);
    }

    private void setButtonChecked(int id, boolean checked) {
        // Looks up the id anywhere under this group; an id that is not found, or that belongs to a
        // view that is not a CompoundButton, is ignored.
        View view = this.findViewById(id);
        if(view != null && view instanceof CompoundButton) {
            ((CompoundButton)view).setChecked(checked);
        }

    }

    /**
     * Notifies the listener on every call, even when the id is unchanged.
     */
    private void setCheckedId(int id) {
        this.checkedId = id;
        if(this.checkedListener != null) {
            this.checkedListener.onCheckedChanged(this, this.checkedId);
        }

    }

    @Override
    public CompoundRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CompoundRadioGroup.LayoutParams(this.getContext(), attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so the tracker is not yet attached to the incoming buttons
        // and checked ones are adopted here. A button already selected in the group is unchecked
        // under inCheckUpdate, and the last checked button found in the child becomes checkedId,
        // with the listener notified for each one.
        List<CompoundButton> list = this.findCheckableButtons(child);
        if(list != null) {
            for (CompoundButton button : list) {
                if(button != null && button.isChecked()) {
                    this.inCheckUpdate = true;
                    if(this.checkedId != -1) {
                        this.setButtonChecked(this.checkedId, false);
                    }

                    this.inCheckUpdate = false;
                    this.setCheckedId(button.getId());
                }
            }
        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CompoundRadioGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params get wrap_content in both directions.
        return new CompoundRadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getCheckedRadioButtonId() {
        return this.checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A selection recorded while children were inflated is checked again and reported once
        // inflation ends.
        if(this.checkedId != -1) {
            this.inCheckUpdate = true;
            this.setButtonChecked(this.checkedId, true);
            this.inCheckUpdate = false;
            this.setCheckedId(this.checkedId);
        }

    }

    public void setOnCheckedChangeListener(CompoundRadioGroup.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // Stores the caller's listener inside the pass-through one instead of replacing it, so
        // button tracking keeps working and the caller still gets each event afterwards.
        this.passThroughListener.mOnHierarchyChangeListener = listener;
    }

    private class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        private PassThroughHierarchyChangeListener() {
        }

        @Override
        @TargetApi(17)
        public void onChildViewAdded(View parent, View child) {
            List<CompoundButton> buttons = CompoundRadioGroup.this.findCheckableButtons(child);
            // children without any compound button yield no list
            if(buttons == null) {
                buttons = new ArrayList<CompoundButton>();
            }

            // Only buttons under a direct child of this group are tracked. An id is generated
            // first because the selection is stored and looked up by id.
            for (CompoundButton button : buttons) {
                if(parent == CompoundRadioGroup.this && button != null) {
                    if(button.getId() == -1 && Build.VERSION.SDK_INT >= 17) {
                        button.setId(View.generateViewId());
                    }

                    button.setOnCheckedChangeListener(CompoundRadioGroup.this.checkedChangeListener);
                }
            }

            if(this.mOnHierarchyChangeListener != null) {
                this.mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            List<CompoundButton> buttons = CompoundRadioGroup.this.findCheckableButtons(child);
            if(buttons == null) {
                buttons = new ArrayList<CompoundButton>();
            }

            for (CompoundButton button : buttons) {
                if(parent == CompoundRadioGroup.this && button != null) {
                    // Detaching the tracker stops a removed button from changing the selection.
                    button.setOnCheckedChangeListener(null);
                }
            }

            if(this.mOnHierarchyChangeListener != null) {
                this.mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }

        }
    }

    /**
     * Keeps at most one tracked button checked and mirrors it in checkedId.
     */
    private class CheckedStateTracker implements android.widget.CompoundButton.OnCheckedChangeListener {
        private CheckedStateTracker() {
        }

        @Override
        @Instrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VdsAgent.onCheckedChanged(this, buttonView, isChecked);
            if(!CompoundRadioGroup.this.inCheckUpdate && !isChecked) {
                // An unchecked button clears the selection only if it was the selected one.
                if(buttonView.getId() == CompoundRadioGroup.this.checkedId) {
                    CompoundRadioGroup.this.setCheckedId(-1);
                }
            } else if(!CompoundRadioGroup.this.inCheckUpdate) {
                CompoundRadioGroup.this.inCheckUpdate = true;
                if(CompoundRadioGroup.this.checkedId != -1) {
                    CompoundRadioGroup.this.setButtonChecked(CompoundRadioGroup.this.checkedId, false);
                }

                CompoundRadioGroup.this.inCheckUpdate = false;
                int id = buttonView.getId();
                CompoundRadioGroup.this.setCheckedId(id);
            }

        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundRadioGroup group, int checkedId);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * Missing layout_width or layout_height falls back to wrap_content, so child XML can omit
         * both.
         */
        @Override
        protected void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
            if(array.hasValue(widthAttr)) {
                this.width = array.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = WRAP_CONTENT;
            }

            if(array.hasValue(heightAttr)) {
                this.height = array.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }

        }
    }
}
