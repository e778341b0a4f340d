/*
 * Bottom-anchored dialog for picking an address over up to three levels, where each level's
 * options are fetched from the server on demand. The chosen path lives in the AddressBean tree
 * rooted at initialBean and is linked through getSelectChild. currentBean is the node whose
 * children the list shows. The constructor builds the views, then initSelection loads the children
 * of each node on the starting path and shows the deepest list. Tapping a row selects it and loads
 * its children, and tapping a tab reshows that level; each showList call redraws the three tabs
 * and slides the indicator view. A row tap at the third level hands initialBean to the OnSure
 * listener.
 */
package com.allerel.gui.widget.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.gui.helper.AnimationHelper;
import com.allerel.R;
import com.allerel.manager.ApiUrls;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.AddressBean;

import java.util.ArrayList;

public class DialogAddress extends Dialog implements View.OnClickListener {

    private int contentWidth = DeviceUtils.getScreenWidth(BaseApplicaton.getApplication());
    /**
     * Height hint for measuring the title row; with UNSPECIFIED mode the row may still take any
     * height.
     */
    private int titleHeight = DensityUtils.dpToPx(100);
    private int dividerHeight = DensityUtils.dpToPx(1);
    /**
     * Inset taken off a tab's width to size the indicator; half of it offsets the indicator's left
     * edge.
     */
    private int animPadding = DensityUtils.dpToPx(30);
    /**
     * Divisor for the indicator's scale factors, so a tab exactly levelWidth + animPadding wide
     * gives a scale of 1.
     */
    private int levelWidth = DensityUtils.dpToPx(50);
    private ListView listView;

    private View animView;
    private View titleView;
    private View progressView;
    private View contentView;
    /**
     * Three tab containers, index 0 to 2; child 0 of each is the TextView that holds the level's
     * name.
     */
    private ViewGroup[] levelGroups;
    /**
     * Tab index the indicator currently sits under; it starts at 0 and is updated after each
     * animation starts.
     */
    int selectedLevel;

    /**
     * Root of the selection tree; replaced by an empty AddressBean when none is passed, and handed
     * whole to OnSure.
     */
    private AddressBean initialBean;
    /**
     * Node whose children fill the list; set by showList and by tab clicks.
     */
    private AddressBean currentBean;
    /**
     * Hops from initialBean down to currentBean, computed in refreshLevels; at 2 a row tap
     * finishes instead of loading.
     */
    private int depth;

    private Adapter adapter;
    private OnSure onSureListener;

    public interface OnSure {
        void sure(AddressBean addressBean);
    }

    public DialogAddress(Context context) {
        this(context, null);
    }

    /**
     * initWindow must run before initSelection, because loading and showing lists use the views it
     * creates.
     */
    public DialogAddress(Context context, AddressBean addressBean) {
        super(context, R.style.dialogSingleSelect);
        initWindow();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        initialBean = addressBean;
        initSelection();
    }


    /**
     * Measures the title row so the tabs have widths even before the first layout pass, then sums
     * the widths of the tabs left of each level to find where the indicator starts and ends.
     * Example: tab widths 80, 100, 90 px, animPadding 30, levelWidth 50, moving from level 0 to 1:
     * scale goes from 50/50 = 1 to 70/50 = 1.4 and x goes from 15 to 15 + 80 = 95.
     */
    private void animateSelection(int previousSelectLevel, int currentSelectLevel) {
        titleView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(titleHeight, View.MeasureSpec.UNSPECIFIED));
        AnimationSet animationSet = new AnimationSet(true);
        // Fill-after keeps the indicator at its end position once the 300 ms run ends, since a
        // view animation does not move the view itself.
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        animationSet.setDuration(300);

        int previousSelectLevelStartX = 0;
        int currentSelectLevelStartX = 0;
        int width[] = new int[3];
        for (int i = 0; i < 3; i++) {
            width[i] = levelGroups[i].getMeasuredWidth();
            if (i < previousSelectLevel){
                previousSelectLevelStartX += width[i];
            }
            if (i < currentSelectLevel){
                currentSelectLevelStartX += width[i];
            }
        }

        // Both scales pivot at the left edge, so the indicator grows rightward from its translated
        // start.
        ScaleAnimation scaleAnimation = new ScaleAnimation((float) (width[previousSelectLevel] - animPadding) / (float) levelWidth, (float) (width[currentSelectLevel] - animPadding) / (float) levelWidth, 1, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animationSet.addAnimation(scaleAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(animPadding / 2 + previousSelectLevelStartX, animPadding / 2 + currentSelectLevelStartX, 0, 0);
        animationSet.addAnimation(translateAnimation);
        animView.startAnimation(animationSet);
    }


    /**
     * Writes the name of each bean on the selected path into tabs 0, 1, 2 in turn, recursing
     * through getSelectChild and stopping past tab 2 or where the path ends; the placeholder text
     * appears only when the bean passed in is null.
     */
    private void showLevel(int level, AddressBean addressBean) {
        if (level > 2) {
            return;
        }
        String name = addressBean == null ? "请选择" : addressBean.getName();
        ViewGroup parent = levelGroups[level];
        ((TextView) parent.getChildAt(0)).setText(name);
        if (addressBean == null || addressBean.getSelectChild() == null) {
            return;
        }
        // A tab with a selected child beneath it is not the active one, so it is unchecked;
        // refreshLevels checks the active tab afterwards.
        ViewUtils.setViewCheckedDeep(parent, false, true);
        showLevel(level + 1, addressBean.getSelectChild());
    }

    /**
     * Makes addressBean the current node, fills the list with its children, scrolls to its
     * selected child, then redraws the tabs. A null node means the reply was unusable, so an error
     * toast is shown and the dialog closes.
     */
    private void showList(AddressBean addressBean) {
        if (addressBean == null) {
            ToastUtils.showToast("服务器返回信息有误,请联系客服");
            dismiss();
            return;
        }
        currentBean = addressBean;
        adapter.clear();
        adapter.addAll(currentBean.getChild());
        adapter.notifyDataSetInvalidated();
        AddressBean selectBean = currentBean.getSelectChild();

        if (selectBean != null) {
            // Scrolls to one row above the selected child so that row sits near the top; index 5
            // gives position 4, while index 0 or a child not in the list (-1) both clamp to 0.
            int position = currentBean.getChild().indexOf(selectBean) - 1;
            if (position < 0) position = 0;
            listView.setSelection(position);//移动到选中的区县位置
        } else {
            listView.setSelection(0);
        }
        refreshLevels();

    }

    /**
     * if setAdapter is true,then the listView will show
     */
    private void loadChildren(final AddressBean addressBean, final boolean setAdapter) {
        // When the shown list is two hops below initialBean, a row tap ends the choice: the whole
        // tree goes to the listener, and only without a listener does the dialog close here.
        if (depth == 2) {
            if (onSureListener != null) {
                onSureListener.sure(initialBean);
            } else {
                dismiss();
            }
            return;
        }
        // Unloaded children are fetched: a node with id 0 sends no parentId, and any other node
        // sends its own id as parentId.
        if (!addressBean.isLoad()) {
            // Captured before the request so the callback can find the node again by id.
            final int id = addressBean.getId();
            progressView.setVisibility(View.VISIBLE);
            NetUtils.newGetter(getContext()).send(ApiUrls.addressUrl2 +
                    (addressBean.getId() == 0 ? "" : "?parentId=" + addressBean.getId()), new SessionCallback() {

                @Override
                protected Class getClassT() {
                    return AddressBean.class;
                }

                @Override
                public boolean getUseJsonParse() {
                    return true;
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    // Each failure path only hides the spinner; the list keeps its earlier
                    // contents.
                    progressView.setVisibility(View.GONE);
                }

                @Override
                protected void onResError(String resCode, String resMsg) {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                protected void onSessionFail(String resMsg) {
                    super.onSessionFail(resMsg);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                protected void onSuccess(ObjectContainer o) {
                    progressView.setVisibility(View.GONE);
                    // An empty result attaches no children and shows no new list.
                    if (ListUtils.isEmpty(o.getValues()))
                        return;
                    // The node is looked up by the captured id inside the tree rooted at
                    // initialBean, and the new children are attached to that node.
                    AddressBean valuesAddress = AddressBean.getAddressBeanById(id, initialBean);
                    valuesAddress.setChild((ArrayList<AddressBean>) o.getValues(), true);
                    if (setAdapter) {
                        showList(valuesAddress);
                    }

                }
            });
        } else {
            // Already loaded children are shown without a request; with setAdapter false nothing
            // happens.
            if (setAdapter)
                showList(addressBean);
        }
    }

    /**
     * Wraps the content in a full-screen transparent layout that pins it to the bottom; a tap that
     * reaches this layout dismisses the dialog, and the content plays its show animation.
     */
    private void initWindow() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM);
        contentView = createView();
        layout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_cart_show));
        setContentView(layout);
    }

    /**
     * Walks the starting path from initialBean, loading each node's children but showing only the
     * last one's. Example: A → B → C with nothing chosen under C loads A and B silently and shows
     * C's list; the walk also stops at the third node even when the path goes deeper.
     */
    private void initSelection() {
        boolean isFinal = false;
        if (initialBean == null) {
            initialBean = new AddressBean();
        }
        int level = 0;
        AddressBean currentAddress = initialBean;
        while (!isFinal) {
            isFinal = currentAddress.getSelectChild() == null || level == 2;
            level++;
            loadChildren(currentAddress, isFinal);
            currentAddress = currentAddress.getSelectChild();
        }

    }

    /**
     * Clears all three tabs and refills them along the selected path, then counts hops from
     * initialBean to currentBean to get depth; the walk also stops where the path ends. Example:
     * currentBean equal to the second node on the path gives depth 1, so tab 1 is checked and the
     * indicator slides from selectedLevel to 1.
     */
    private void refreshLevels() {
        for (int i = 0; i < 3; i++) {
            ViewGroup group = levelGroups[i];
            ((TextView) group.getChildAt(0)).setText("");
            ViewUtils.setViewCheckedDeep(group, false, true);
        }
        showLevel(0, initialBean);
        int level = 0;
        AddressBean addressBean = initialBean;
        while (addressBean != null
                && addressBean.getSelectChild() != null && addressBean.getId() != currentBean.getId()) {
            addressBean = addressBean.getSelectChild();
            level++;
        }
        depth = level;
        // Only the tab index is clamped to 2, since just three tabs exist; depth keeps the raw
        // count.
        if (depth > 2)
            level = 2;
        ViewUtils.setViewCheckedDeep(levelGroups[level], true, true);
        animateSelection(selectedLevel, level);
        selectedLevel = level;
    }

    /**
     * Inflates the layout, wires the three tabs to onClick and creates the adapter; it must run
     * before any list or tab method, because those use the fields it sets.
     */
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_address, null);

        listView = (ListView) view.findViewById(R.id.listView);
        levelGroups = new ViewGroup[3];
        levelGroups[0] = (ViewGroup) view.findViewById(R.id.par1);
        levelGroups[0].setOnClickListener(this);
        levelGroups[1] = (ViewGroup) view.findViewById(R.id.par2);
        levelGroups[1].setOnClickListener(this);
        levelGroups[2] = (ViewGroup) view.findViewById(R.id.par3);
        levelGroups[2].setOnClickListener(this);

        progressView = view.findViewById(R.id.progressPar);
        // List and spinner both take 40% of the screen height, e.g. 800 px on a 2000 px screen, so
        // the sheet keeps one height while loading.
        int height = (int) (DeviceUtils.getScreenHeight(getContext()) * 0.4f);
        listView.getLayoutParams().height = height;
        progressView.getLayoutParams().height = height;

        adapter = new Adapter(getContext());
        listView.setAdapter(adapter);
        animView = view.findViewById(R.id.animView);
        titleView = view.findViewById(R.id.parTitle);
        return view;
    }

    public void setOnSureListener(OnSure onSureListener) {
        this.onSureListener = onSureListener;
    }

    /**
     * Plays the hide animation first and closes the window only when it ends; the outside tap, a
     * null reply and the no-listener finish all close through here.
     */
    @Override
    public void dismiss() {
        AnimationHelper.animateThenRun(contentView, R.anim.add_cart_hide, new Runnable() {
            @Override
            public void run() {
                DialogAddress.super.dismiss();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Tabs par1..par3 map to levels 1..3. Level n takes n-1 selectChild hops, so the chain
        // must reach that far. A tab the chain does not reach is ignored.
        int level = 1;
        if (view.getId() == R.id.par1) {
            level = 1;
        } else if (view.getId() == R.id.par2) {
            level = 2;
        } else if (view.getId() == R.id.par3) {
            level = 3;
        }
        // initialBean is never null after construction, so tab 1 always reaches the root and shows
        // its children.
        AddressBean addressBean = initialBean;
        for (int i = 0; i < level; i++) {
            if (addressBean == null) return;
            if (i + 1 == level) {
                currentBean = addressBean;
            } else {
                addressBean = addressBean.getSelectChild();
            }
        }
        showList(addressBean);
    }

    /**
     * Rows show each child's text through tvMain and take their checked state from isSelected;
     * tapping a row changes the selection.
     */
    private class Adapter extends ArrayAdapter<AddressBean> {

        public Adapter(Context context) {
            super(context, R.layout.item_dialog_address, R.id.tvMain);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ViewUtils.setViewChecked(view, getItem(position).isSelected());
            // A new listener is set on every bind, and it captures that bind's position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    AddressBean currentAddress = getItem(position);
                    AddressBean selectA = currentBean.getSelectChild();
                    //如果更换了选择的内容,那么后面的子数据均不再有效
                    if (selectA != null && currentAddress.getId() != selectA.getId()) {
                        AddressBean.clearChildSelect(currentBean);
                    }
                    // The tapped row is selected, then its children are loaded and shown (or the
                    // choice finishes at depth 2), then rows redraw to update their checked
                    // states.
                    currentAddress.setSelected(true);
                    loadChildren(currentAddress, true);
                    Adapter.this.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

}
