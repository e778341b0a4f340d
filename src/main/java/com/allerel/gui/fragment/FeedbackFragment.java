/*
 * Feedback form with a single text field and a submit button that is enabled only while the
 * trimmed text is non-empty. Submitting shows the loading dialog and posts a JSON object with one
 * "feedback" property to feedbackUrl. A FragmentNetRequestCallback handles the reply, which
 * dismisses the dialog on every outcome. On success a toast is shown and the field is cleared,
 * which disables the button again.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;

/**
 * 意见反馈
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener, ApiUrls {

    private EditText feedbackEdit;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().titleResource(R.string.feedback).leftImage(R.mipmap.icon_arrow_left);
        View contentView = inflater.inflate(R.layout.fragment_feedback, null);
        final View commitButton = contentView.findViewById(R.id.profile_setting_save_button);
        // Starts disabled because the field starts empty; the text watcher is the only thing that
        // enables it.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        feedbackEdit = (EditText) contentView.findViewById(R.id.feedback_edit_text);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed text only for this check; for example, "   " trims to length 0
                // and keeps the button disabled.
                commitButton.setEnabled(s != null && s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the keyboard on the feedback field as soon as the content view is built; onDetach
        // hides it again.
        KeyboardUtils.showKeyboard(hostContext, feedbackEdit);
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // Nothing to load, so lazyLoad shows no loading dialog.
        return false;
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.profile_setting_save_button:
                // The dialog is shown before the post; the callback's failure and success paths
                // dismiss it.
                showLoading();
                NetUtils.HttpPoster poster = NetUtils.newPoster(hostContext);
                JsonObject feedback = new JsonObject();
                // The text is sent as typed, without the trim used to enable the button.
                feedback.addProperty("feedback", feedbackEdit.getText().toString());
                poster.setStringEntity(JsonUtils.toJson(feedback));
                poster.send(feedbackUrl, new FragmentNetRequestCallback() {
                    // Adds nothing on failure: the base callback's dialog dismissal and header
                    // reset are all that happen, and the text is kept for another try.
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        ToastUtils.showToastRes(R.string.commit_success);
                        // Clearing the field fires the text watcher with empty text, which
                        // disables the submit button again.
                        feedbackEdit.setText("");
                    }
                });
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.hideKeyboard(hostContext, feedbackEdit);
    }
}
