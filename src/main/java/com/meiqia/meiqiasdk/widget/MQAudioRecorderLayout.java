/*
 * Runs a push-to-talk voice recorder. Pressing the level image starts a shared AudioRecorder,
 * sliding the finger above the image switches to a cancel state, and releasing either sends the
 * file or discards it. An int state drives the status text and image, while isPressed,
 * isCancelled, isRecording and progress decide in finishRecording what happens on release. Results
 * reach a RecordResultListener as finished (with duration and path), too short, or failed.
 * resetState returns everything to state 1 after each gesture.
 */
package com.meiqia.meiqiasdk.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.R;
import com.meiqia.meiqiasdk.util.AudioFileUtil;
import com.meiqia.meiqiasdk.util.AudioRecorder;
import com.meiqia.meiqiasdk.util.AudioRecorderListener;

import java.io.File;

/**
 * 录音布局只负责界面更新和录音
 * 结果回调给RecordResultListener
 */
public class MQAudioRecorderLayout extends RelativeLayout implements View.OnTouchListener, AudioRecorderListener {


    TextView statusText;
    ImageView levelImage;
    float progress;
    // 1: 正常, 2: 录音中, 3: 上滑取消
    int state = 1;
    boolean isRecording;
    private RecordResultListener callback;
    boolean isCancelled = false;
    private boolean isPressed = false;
    private int cancelThresholdPx;
    /**
     * Time of the last too-short prompt, used to throttle that prompt to once per second.
     */
    private long lastRecordTime;

    AudioRecorder recorder;


    Handler handler = new RecordHandler(this);
    Runnable timeoutRunnable = new RecordTimeoutRunnable(this);


    public MQAudioRecorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //布局初始化
        inflate(context, R.layout.mq_layout_audio_recorder, this);
        statusText = (TextView) findViewById(R.id.tv_audio_recorder_status);
        levelImage = (ImageView) findViewById(R.id.iv_audio_recorder_recorder);
        levelImage.setOnTouchListener(this);
        // 10 dp converted once; at density 2.0 this is 20 px.
        cancelThresholdPx = dpToPx(context, 10);
        recorder = AudioRecorder.getInstance(context);
        // The layout registers itself as the recorder's listener, so amplitude and stop events
        // come back here.
        recorder.setAudioRecorderListener(this);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void setState(int state) {
        // Setting the same state again does nothing, so repeated MOVE events don't reload text or
        // images. State 2 keeps the current level image.
        if (this.state != state) {
            this.state = state;
            switch (this.state) {
                case 1:
                    statusText.setText(R.string.mq_audio_status_normal);
                    levelImage.setImageResource(R.drawable.mq_voice_level1);
                    break;
                case 2:
                    statusText.setText(R.string.mq_audio_status_recording);
                    break;
                case 3:
                    statusText.setText(R.string.mq_audio_status_want_cancel);
                    levelImage.setImageResource(R.drawable.mq_voice_want_cancel);
                    break;
            }
        }
    }

    //判断是否应该取消录音
    private boolean shouldCancel(int x, int y) {
        // y is relative to the touched image, so the finger must be more than the threshold above
        // its top edge. With 20 px, y = -25 cancels and y = -15 does not.
        return y < -cancelThresholdPx;
    }

    final void finishRecording() {
        // When the press has already ended or was cancelled, a recording still in progress is sent
        // rather than dropped; both branches reset afterwards.
        if (isCancelled || !isPressed) {
            if (isRecording) {
                sendAudio();
            }
        } else {

            // A recording that never started or has progress below 1 counts as too short. The file
            // is discarded and the listener is told at most once per second.
            if (!isRecording || progress < 1) {
                recorder.cancel();
                // 1秒内只提示一次
                if (System.currentTimeMillis() - lastRecordTime > 1000) {
                    lastRecordTime = System.currentTimeMillis();
                    callback.onRecordTooShort();
                }
            } else {
                // On release, state 2 sends the recording and state 3 (finger slid up) discards
                // it.
                if (state == 2) {
                    sendAudio();
                } else if (state == 3) {
                    recorder.cancel();
                }
            }
        }
        resetState();
    }

    private void sendAudio() {
        recorder.stop();
        if (callback != null) {
            String recordedAudioPath = recorder.getCurrentFilePath();
            // With no current file path, nothing is reported to the listener.
            if (!TextUtils.isEmpty(recordedAudioPath)) {
                File audioFile = new File(recordedAudioPath);
                // A missing file, or one of 6 bytes or less, is discarded and reported as failed.
                if (!audioFile.exists() || audioFile.length() <= 6) {
                    recorder.cancel();
                    callback.onRecordFailed();
                } else {
                    int seconds = AudioFileUtil.getDuration(getContext(), audioFile.getAbsolutePath());
                    callback.onRecordFinished(seconds, audioFile.getAbsolutePath());
                }
            }
        }
    }


    private void resetState() {
        isRecording = false;
        isPressed = false;
        progress = 0;
        setState(1);
    }

    @Override
    public void onAmplitudeChanged() {
        // Only posts message 1 to the handler; no view is touched here.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onRecordStopped() {
        // A stop coming from the recorder also sends whatever was recorded, then resets.
        sendAudio();
        resetState();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isCancelled = false;//手指按下的时候重置视图
                isPressed = true;
                this.setState(2);
                recorder.start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCancelled || !isRecording || !isPressed) {//action_move的时候录音没有开始，不做判断
                    break;
                }
                if (shouldCancel(x, y)) {
                    this.setState(3);
                } else {
                    this.setState(2);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // An interrupted gesture discards the recording without reporting anything to the
                // listener.
                recorder.cancel();
                resetState();
                break;
            case MotionEvent.ACTION_UP:
                finishRecording();
                break;
        }
        return true;
    }

    public void setCallback(RecordResultListener callback) {
        this.callback = callback;
    }

    public boolean isRecordingState() {
        // True in both the recording and want-cancel states.
        return state != 1;
    }
}
