/*
 * Return-goods picker built on DialogSingleSelect with its own theme and layout. The content fills
 * the window, shows no title, has no show or hide animation, and a row tap confirms at once.
 * showWithTopMargin moves the content panel down by a margin the caller gives, then shows the
 * dialog.
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.obj.BaseSelect;

import java.util.ArrayList;

/**
 * 退货选择弹框
 *
 */
public class RetreatSelectDialog extends DialogSingleSelect {

	/**
	 * This is set inside the base constructor through createContentView. Having no initializer
	 * keeps that value after super returns.
	 */
	private View contentPanel;

    public RetreatSelectDialog(Context context, ArrayList<BaseSelect> selectList, OnSure listener) {
        super(context, selectList, null, listener,R.style.dialogRetreat);
    }

    @Override
    protected int calcHeight(View view) {
        // MATCH_PARENT makes the outer panel fill the window whatever the row count.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected View createContentView() {
		// Besides R.id.content, this layout must hold the list and button1 ids that the base class
		// always dereferences.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_retreat_goods_list, null);
		contentPanel = view.findViewById(R.id.content);
		// 点击内容区以外关闭
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (isShowing()) {
					dismiss();
				}
			}
		});
		return view;
    }
    
    public void showWithTopMargin(int topMargin){
    	((LinearLayout.LayoutParams)contentPanel.getLayoutParams()).topMargin = topMargin;
    	super.show();
    }

    @Override
    protected void onItemSelected(BaseSelect select) {
        super.onItemSelected(select);
        // 选中即确定
        confirm();
    }
    
    @Override
    protected int getItemLayoutId() {
    	return R.layout.item_dialog_retreat;
    }
    
    @Override
    protected int getShowAnimId() {
    	// Returning 0 skips the animations, so show is plain and dismiss closes at once.
    	return 0;
    }
    
    @Override
    protected int getHideAnimId() {
    	return 0;
    }

}
