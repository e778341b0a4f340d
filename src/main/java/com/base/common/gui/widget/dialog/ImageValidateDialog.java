/*
 * Asks for an image verification code in a dialog: it inflates the layout, binds the ImageValidate
 * view to the input field, and on confirm checks the typed code and the image id before dismissing
 * and passing both to OnSureListener. setImageUrl loads the image and returns the dialog for
 * chaining. show and dismiss act only when the shown state would change.
 */
package com.base.common.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.gui.widget.ImageValidate;
import com.base.common.tools.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ImageValidateDialog extends Dialog {

    OnSureListener sureListener;
    private EditText codeInput;
    private ImageValidate validateImage;
    private TextView sureButton;

    public ImageValidateDialog(Context context, OnSureListener onSureListener) {
        super(context, R.style.imageVailDate);
        this.sureListener = onSureListener;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_vailidate, null);
        codeInput = (EditText) view.findViewById(R.id.code);
        validateImage = (ImageValidate) view.findViewById(R.id.imgId);
        validateImage.setEditText(codeInput);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        sureButton = (TextView) view.findViewById(R.id.sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String code = codeInput.getEditableText().toString();
                String imgId = validateImage.getImgId();
                // Either missing value shows a toast and keeps the dialog open, so onSure only
                // receives a non-empty code and image id.
                if(TextUtils.isEmpty(code)){
                    ToastUtils.showToast("请输入验证码");
                    return ;
                }
                if(TextUtils.isEmpty(imgId)){
                    ToastUtils.showToast("图形验证码ID为空，请重试");
                    return ;
                }

                // Dismisses before the callback, so the dialog is already closed when onSure runs.
                dismiss();
                if (sureListener != null) {
                    sureListener.onSure(code, imgId);
                }
            }
        });
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // Stretches the dialog to full width through the window's attributes.
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;

    }


    /**
     * validateImage is set in initView during construction, so this can be called on any built
     * dialog; returning this allows chaining with show.
     */
    public ImageValidateDialog setImageUrl(String validateImageUrl) {
        validateImage.setUrl(validateImageUrl);
        return this;
    }

    @Override
    public void dismiss() {
        // Guarding on isShowing makes repeated dismiss calls, and repeated show calls below,
        // no-ops.
        if(isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if(!isShowing()) {
            super.show();
        }
    }

    public interface OnSureListener{
        void onSure(String code, String imgId);
    }
}
