/*
 * Counts down a 60-second resend window on a button, driven by a Handler that handles message 0
 * once per second. onFinishInflate rebuilds the remaining seconds from the time stored in
 * UserSession, and onDetachedFromWindow writes back a time from which that remainder can be
 * recomputed, so the count carries over when the view is rebuilt. A click restarts the count at 60
 * and then calls the registered listener; release stops the message loop.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.base.common.UserSession;
import com.base.framework.log.LoggerImpl;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;

/**
 * 验证码获取按钮
 *
 */

public class ValidateCodeButton extends Button {

    /** 倒计时秒数 */
    private int countdown;

    private ValidateCodeButtonHandler handler;

    private OnValidateCodeButtonClickListener clickListener;

    private UserSession codeTimeStore;
    private long lastSendTime;

    public ValidateCodeButton(Context context) {
        super(context);

        codeTimeStore = UserSession.getInstance();
        codeTimeStore.init(getContext());
    }

    public ValidateCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        codeTimeStore = UserSession.getInstance();
        codeTimeStore.init(getContext());
    }

    private void setCodeButtonText(int seconds) {
        setText(String.format("重新发送(%d)", seconds));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Back-dates the stored time by the seconds already used: with countdown 45 it stores now
        // minus 15 s, so the next inflate computes 60 - 15 = 45.
        codeTimeStore.setCodeTime(System.currentTimeMillis() - (60 - countdown) * 1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeTimeStore = UserSession.getInstance();
        codeTimeStore.init(getContext());
        handler = new ValidateCodeButtonHandler(this);
        UserSession.getInstance().init(getContext());
        lastSendTime = UserSession.getInstance().getCodeTime();
        long time = System.currentTimeMillis() - lastSendTime;
        LoggerImpl.getInstance().debugFormat("ValidateCodeButton", "currentTimeMillis=%s, lastCodeTime=%s, time=%s", System.currentTimeMillis(), lastSendTime, time);
        // Anything older than 60 s starts a full 60; a send 22 s ago gives 60 - 22 = 38 remaining.
        if (time > 60 * 1000) {
            countdown = 60;
        } else {
            countdown = 60 - (int) (time / 1000);
        }
        setCodeButtonText(countdown);
        // Starts the tick loop in both branches, so the button begins disabled and counting.
        handler.sendEmptyMessage(0);

        setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Resets to 60 and restarts the tick before notifying the listener.
                countdown = 60;
                setCodeButtonText(countdown);
                handler.sendEmptyMessage(0);

                if (clickListener != null) {
                    clickListener.onValidateCodeButtonClick();
                }
            }
        });
    }

    /**
     * 停止倒计时的消息循环
     */
    public void release() {
        // handler is only created in onFinishInflate, so it is null for a button that was never
        // inflated.
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    public void setValidateCodeViewListener(OnValidateCodeButtonClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnValidateCodeButtonClickListener {
        void onValidateCodeButtonClick();
    }

    /**
     * Holds the button weakly, so queued messages do not keep it reachable. On message 0 it
     * decrements countdown, updates the text and reposts itself one second later; at zero it shows
     * the plain resend text and re-enables the button.
     */
    protected static class ValidateCodeButtonHandler extends Handler {
        private WeakReference<ValidateCodeButton> mWeakReference;

        public ValidateCodeButtonHandler(ValidateCodeButton validateCodeButton) {
            this.mWeakReference = new WeakReference<ValidateCodeButton>(validateCodeButton);
        }

        @Override
        public void handleMessage(Message msg) {
            ValidateCodeButton validateCodeButton = mWeakReference.get();
            switch (msg.what) {
                case 0:
                    if (validateCodeButton != null) {
                        if (validateCodeButton.countdown > 0) {
                            validateCodeButton.setEnabled(false);
                            validateCodeButton.countdown--;
                            validateCodeButton.setCodeButtonText(validateCodeButton.countdown);
                            sendEmptyMessageDelayed(0, 1000);
                        } else {
                            validateCodeButton.setText("重新发送");
                            validateCodeButton.setEnabled(true);
                        }
                    }
                    break;

            }
        }
    }
}
