/*
 * Offers a scratch-card coupon dialog that decides for itself whether to appear. Construction
 * wires the ScratchView and then, for a logged-in user only, fetches the coupon offer. If the
 * returned ScratchBean has popUp equal to 1, its texts fill the content view and the dialog shows
 * itself. Scratching off the overlay hides the ScratchView, and tapping the claim button posts the
 * coupon id and closes the dialog on success. Errors from the offer request produce no message and
 * leave the dialog hidden.
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.net.ObjectContainer;
import com.clock.scratch.ScratchView;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.UserManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.SimpleBaseSelect;

import java.util.Objects;

public class DialogScratch extends DialogGeneral {

    private BaseFragment fragment;
    private ScratchView scratchView;
    /**
     * Set only by a successful offer load. claimCoupon reads couponSid from it, and this class
     * shows the dialog only after it is set.
     */
    private ScratchBean scratchInfo;

    public DialogScratch(Context context, BaseFragment fragment) {
        super(context, R.style.dialogScratch);
        this.fragment = fragment;
        // Order matters: setupScratchView needs the scratchView that getContentView assigns, and
        // the load that follows may end by calling show().
        setupScratchView();
        loadScratchInfo();
    }

    private void loadScratchInfo() {
        // No request is made for a user who is not logged in, so this class never shows the dialog
        // to them.
        if (!UserManager.getInstance().isLoggedIn())
            return;

        NetUtils.newGetter(getContext()).send(ApiUrls.rankingCouponUrl, Objects.requireNonNull(fragment).new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return ScratchBean.class;
            }

            @Override
            public boolean getShowResError() {
                return false;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                if (result.getResult() instanceof ScratchBean) {
                    scratchInfo = (ScratchBean) result.getResult();

                    // A popUp of 1 is the only value that makes the dialog appear, and the text
                    // views are filled before show() so it opens with content.
                    if (scratchInfo.getPopUp()){
                        View v = DialogScratch.this.getViewContent();

                        ((TextView)v.findViewById(R.id.tvMain)).setText(scratchInfo.subtitle);
                        ((TextView)v.findViewById(R.id.tv1)).setText(scratchInfo.title);
                        ((TextView)v.findViewById(R.id.tv3)).setText(scratchInfo.desc);
                        ((TextView)v.findViewById(R.id.tv2)).setText(scratchInfo.couponTitle);

                        DialogScratch.this.show();
                    }
                }
            }
        });

    }

    private void setupScratchView() {
        scratchView.setWatermark(R.mipmap.img_tk_guayigua);
        // Sets the erase limit passed to ScratchView. onCompleted below then hides the whole
        // overlay so the content underneath is fully revealed.
        scratchView.setMaxPercent(60);
        scratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onCompleted(View view) {
                scratchView.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int percent) {
            }


        });
    }

    private void claimCoupon() {
        fragment.showLoading();
        JsonObject obj = new JsonObject();
        // Only the coupon id is sent, encoded as URL form parameters built from the JSON object.
        obj.addProperty("couponSid", scratchInfo.couponSid);
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(obj))
                .send(ApiUrls.rankingReceiveUrl, Objects.requireNonNull(fragment).new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return BaseNetResult.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        ToastUtils.showToast("领取失败,请重试。");
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        ToastUtils.showToast("领取成功");
                        // The guard skips dismissing a dialog that was already closed while the
                        // request was in flight.
                        if (DialogScratch.this.isShowing())
                            DialogScratch.this.dismiss();
                    }
                });
    }

    @Override
    protected boolean anim() {
        // Opts out of the base dialog's animation.
        return false;
    }

    @Override
    protected View getContentView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_scratch, null);
        scratchView = (ScratchView) v.findViewById(R.id.scratchView);

        v.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        v.findViewById(R.id.tvSecond).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                claimCoupon();
            }
        });
        return v;
    }

    public static class ScratchBean extends SimpleBaseSelect {
        public int popUp;
        public String title;
        public String subtitle;
        public String desc;
        public String couponSid;
        public String couponTitle;

        public boolean getPopUp() {
            // Maps the server's integer flag to a boolean. Any value other than 1, including the
            // default 0, means do not show.
            return popUp == 1;
        }
    }
}
