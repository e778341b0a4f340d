/*
 * Lets the user write feedback with up to ten pictures and submit it. Tapping submit checks the
 * text, then either compresses and uploads the pictures before posting, or posts the text alone; a
 * successful post shows a dialog that leaves the page. postLazyLoad fetches a placeholder hint,
 * caches it in preferences and applies it, and createContentView applies any cached hint at once.
 * onActivityResult passes picker results on to AddImageView.pendingAddView.
 */
package com.allerel.gui.fragment.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.gui.widget.AddImageView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.BitmapHelper;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.FileUpload;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackEdit extends BaseFragment {
    private EditText contentEdit;
    /**
     * Set in createContentView; openNetSettings reads its selected file paths.
     */
    public AddImageView imageAddView;

    private void dismissLoadingDialog() {
        // Builds and shows the success dialog; its single button leaves the page.
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
                .setTitle("反馈成功！")
                .setMessage("感谢您的反馈，我们将尽快跟进并解决\n您的问题，完善相关功能。")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // 退出当前页，打开列表页

                        if (getArguments().getBoolean("fromList", false))
                            FragmentManager.getInstance().popTopFragment();
                        else {
                            // When this page was not opened from the list, the list page is
                            // started first and this fragment is removed one second later through
                            // mainHandler.
                            startFragment(FeedbackList.class, null);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentManager.getInstance().removeFragment(FeedbackEdit.this);
                                }
                            }, 1000L);
                        }
                    }
                })
                .setCancelable(false)
                .create();
        // Together with setCancelable(false), this means only the button closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 提交文字反馈
     */
    private void submitFeedback(String content, List<String> picture) {
        // Shows loading, then posts a JSON body holding the text and, when a picture list is
        // given, the uploaded paths.
        showLoading();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", content);

        // A null list leaves out the exts property entirely.
        if (picture != null) {
            // Paths are joined with a leading comma and the first character is dropped: ["a","b"]
            // gives ",a,b", then "a,b". An empty list stays "" because length 0 fails the > 1
            // test.
            String exts = "";
            for (String path : picture)
                exts += "," + path;

            exts = exts.length() > 1 ? exts.substring(1) : exts;
            jsonObject.addProperty("exts", exts);
        }

        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(jsonObject)).send(ApiUrls.feedbackSubmitUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                // A successful post shows the success dialog.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Pictures are compressed (arguments 2048 and true), uploaded with resource "advice-image",
     * and the list returned by the upload is submitted. A failure at either step only shows a
     * toast, and nothing is posted.
     */
    private void uploadImagesAndSubmit(final String content, List<String> picture) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("resource", "advice-image");

        // An empty list does nothing; openNetSettings only calls this when pictures exist.
        if (picture.size() != 0)
            BitmapHelper.compressImages(getHostActivity(), (ArrayList) picture, new BitmapHelper.CompressImages() {
                @Override
                public void complete(ArrayList<String> files) {
                    FileUpload.uploadFiles(getHostActivity(), com.allerel.ApiUrls.qiniuConfigUrl, map, files, new FileUpload.FileUploadCallback() {
                        @Override
                        public void onFiled() {
                            ToastUtils.showToast("图片上传失败");
                        }

                        @Override
                        public void onSucess(List<String> list) {
                            submitFeedback(content, list);
                        }
                    });
                }

                @Override
                public void failed() {
                    ToastUtils.showToast("图片压缩失败");
                }
            }, 2048, true);
    }

    private void openNetSettings() {
        // The text is read through refreshLayout from the layout's edit view, the same view held
        // in contentEdit.
        String content = ((EditText) refreshLayout.findViewById(R.id.edit)).getEditableText().toString();

        // Empty text stops here with a toast, so no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请填写意见");
            return;
        }

        // Picture paths decide the route: with any selected, the upload path runs; with none, the
        // text is posted with a null list.
        if (!imageAddView.getAllFilePath().isEmpty())
            uploadImagesAndSubmit(content, imageAddView.getAllFilePath());
        else
            submitFeedback(content, (List) null);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fm_feedback_edit, null);

        imageAddView = (AddImageView) view.findViewById(R.id.addImage);
        imageAddView.setShowAdd(true);
        // Allows up to ten pictures in 65dp cells, with the add button shown.
        imageAddView.setMaxPic(10);
        imageAddView.setSingleWith(DensityUtils.dp2px(65f));
        imageAddView.updateGridLayout();

        contentEdit = (EditText) view.findViewById(R.id.edit);
        // A hint cached by an earlier placeholder fetch shows immediately; an empty value keeps
        // the layout's own hint.
        String ph = PrefsUtils.getString("feedback_placeholder", "");
        if (!TextUtils.isEmpty(ph))
            contentEdit.setHint(ph);

        View bottom = layoutInflater.inflate(R.layout.bottom_feedback_list, null);
        // The back view pops the top fragment without submitting.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FragmentManager.getInstance().popTopFragment();
            }
        });

        TextView commit = (TextView) bottom.findViewById(R.id.commit);
        commit.setText("提交");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The button is disabled for three seconds, which blocks repeated taps while a
                // submission starts.
                ViewUtils.disableViewTemporarily(v, 3000L);
                openNetSettings();
            }
        });

        return new RefreshLoadLayout(getHostActivity(), null, view, bottom, null, null);
    }

    @Override
    public void onActivityResult(int req, int resultCode, Intent data) {
        // Request codes 0, 1 and 2 are forwarded the same way, and only while a pending view is
        // set; other codes are ignored.
        if (req == 0) {
            if (AddImageView.pendingAddView != null)
                AddImageView.pendingAddView.handleSelectResult(req, resultCode, data);
        } else if (req == 1) {
            if (AddImageView.pendingAddView != null)
                AddImageView.pendingAddView.handleSelectResult(req, resultCode, data);
        } else if (req == 2) {
            if (AddImageView.pendingAddView != null)
                AddImageView.pendingAddView.handleSelectResult(req, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.feedbackPlaceholderUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                // A non-empty hint is saved for the next visit and applied now; empty data changes
                // nothing.
                String data = result.getDataString();

                if (!TextUtils.isEmpty(data)) {
                    PrefsUtils.putString("feedback_placeholder", data);
                    contentEdit.setHint(data);
                }
            }
        });
        return false;
    }
}
