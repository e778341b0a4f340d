/*
 * Edits a shop's voting-customer discount. The shop record comes from the fragment arguments under
 * "data" and prefills the layout. The title bar's save button validates the typed discount, then
 * posts it together with the switch state and the store id. On success the fragment pops itself
 * off the stack, and nothing is loaded from the network.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

public class ShopDiscount extends BaseFragment {
    /**
     * Read in onCreate, so it is set before createContentView prefills the views; when it is null,
     * saving only shows an error toast.
     */
    private ShopBean shopBean;
    private TextView tipView;
    private Switch voteSwitch;
    private EditText discountInput;

    /**
     * Validates in order that the record is present, the input is not empty and the input parses
     * as a double; the first failure shows a toast and stops before any request.
     */
    private void openNetSettings() {
        if (shopBean == null) {
            ToastUtils.showToast("数据错误！");
            return;
        }
        Editable editable = discountInput.getEditableText();
        String disConut = editable.toString();
        if (TextUtils.isEmpty(disConut)) {
            ToastUtils.showToast("请填写折扣");
            return;
        }
        // 无法解析时保持 -1
        double disF = -1;
        try {
            disF = Double.parseDouble(disConut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any text that Double.parseDouble rejects, such as "abc", leaves disF at -1 and is caught
        // here, while "8.5" becomes 8.5 and passes; a typed "-1" is caught here too.
        if (disF == -1) {
            ToastUtils.showToast("请正确填写折扣！如：8.5");
            return;
        }
        showLoading();
        JsonObject data = new JsonObject();
        data.addProperty("storeId", shopBean.storeId);
        // The switch is sent as the string "1" when on and "0" when off, the same encoding
        // createContentView reads back from voteDiscountSwitch.
        data.addProperty("openOrClose", voteSwitch.isChecked() ? "1" : "0");
        data.addProperty("discount", disF);
        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toJson(data)).send(ApiUrls.ministoreDiscountUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                ToastUtils.showToast("保存成功");
                FragmentManager.getInstance().popTopFragment();
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }
        });
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_shop_discount, null);
        TitleView titleView = createTitleView("投票客户折扣设置");
        titleView.setRightText("保存");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetSettings();
            }
        });
        tipView = (TextView) contentView.findViewById(R.id.tip);
        voteSwitch = (Switch) contentView.findViewById(R.id.switch1);
        discountInput = (EditText) contentView.findViewById(R.id.ed1);
        // Without a record in the arguments, the fields keep the values the layout gives them.
        if (shopBean != null) {
            tipView.setText(shopBean.voteDiscountDesc);
            voteSwitch.setChecked("1".equals(shopBean.voteDiscountSwitch));
            discountInput.setText(shopBean.discount);
        }



        return new RefreshLoadLayout(getContext(), titleView, contentView, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopBean = (ShopBean) getArguments().getSerializable("data");
    }

    @Override
    protected boolean postLazyLoad() {
        // No lazy network load is started, so everything shown comes from the arguments.
        return false;
    }
}
