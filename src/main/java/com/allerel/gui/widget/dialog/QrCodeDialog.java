/*
 * Finds a barcode or QR code in an image file and shows a cropped picture of it for the user to
 * confirm. Each show() calls analyzeBitmap, which opens a progress dialog and decodes on a new
 * thread. That thread stores the crop in resultBit and reports back through mHandler messages. On
 * success the crop appears with a confirm button, and confirming saves it to the cache directory,
 * passes the path to the onSure hook and dismisses. On failure a toast is shown and both dialogs
 * close.
 */
package com.allerel.gui.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.BitmapHelper;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.camera.BitmapLuminanceSource;
import com.uuzuche.lib_zxing.decoding.DecodeFormatManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 二维码截取Dialog
 */
public class QrCodeDialog extends DialogGeneral {
    private Bitmap resultBit;
    private LinearLayout linearLayout;
    private String path;
    private TextView sureBtn;
    private UrlImageView imageView;
    private ProgressDialog progressDialog;
    private String resultPath;

    //handler处理消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                QrCodeDialog.this.dismiss();
            } else if (msg.what == 2) {
                progressDialog.dismiss();
            } else if (msg.what == 3) {
                progressDialog.dismiss();
                imageView.setImageBitmap(resultBit);
                sureBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    public QrCodeDialog(Context context, String path) {
        super(context);
        this.path = path;
        // linearLayout is assigned only in getContentView, so that method must already have run
        // during super(context). The field has no initializer, which keeps that value; adding an
        // initializer would reset it to null after the super call.
        linearLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        linearLayout.requestLayout();
    }

    /**
     * 点击确定后调用
     */
    private void sure() {
        // Nothing happens until a crop exists. If saving fails, the dialog stays open and
        // resultPath is unchanged.
        if (resultBit != null) {
            // The file name is fixed, so each confirmation overwrites the previous store.jpg.
            String path = getContext().getCacheDir() + "/store.jpg";
            if (BitmapHelper.saveBitmapToFile(resultBit, path)) {
                resultPath = path;
                onSure(resultPath);
                dismiss();
            }
        }
    }

    /**
     * 解析二维码
     *
     * @param path 图片路径
     */
    public void analyzeBitmap(final String path) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在识别图中二维码");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

		// progressDialog was just created as a ProgressDialog, so this condition is false and
		// VdsAgent.showDialog is the call that runs.
		if (!(progressDialog instanceof ProgressDialog)) {
			progressDialog.show();
		} else {
			VdsAgent.showDialog(progressDialog);
		}

        new Thread(new Runnable() {

            @Override
            public void run() {
                // zxing识别二维码
                Bitmap bit = BitmapFactory.decodeFile(path);
                MultiFormatReader reader = new MultiFormatReader();
                Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
                Vector<BarcodeFormat> vector = new Vector<BarcodeFormat>();
                // The vector was just created empty, so one-dimensional, QR and Data Matrix
                // formats are always added as the allowed formats.
                if (vector == null || vector.isEmpty()) {
                    vector = new Vector<BarcodeFormat>();
                    vector.addAll(DecodeFormatManager.ONE_D_FORMATS);
                    vector.addAll(DecodeFormatManager.QR_CODE_FORMATS);
                    vector.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
                }
                hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
                reader.setHints(hints);
                Result result = null;
                try {
                    // A decode exception is printed and leaves result null, which leads to the
                    // failure path below.
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bit))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    try {
                        // 得到二维码区域的图片
                        int xlen = (int) Math.abs(result.getResultPoints()[1].getX() - result.getResultPoints()[2].getX());
                        int ylen = (int) Math.abs(result.getResultPoints()[0].getY() - result.getResultPoints()[1].getY());
                        int x = (int) (result.getResultPoints()[1].getX() - (xlen / 8f));
                        int y = (int) (result.getResultPoints()[1].getY() - (ylen / 8f));
                        int width = (int) (xlen * 1.25);
                        int height = (int) (ylen * 1.25);
                        // The crop is clamped to the bitmap bounds. If createBitmap throws, the catch
                        // falls through to the failure path.
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        // Continuing the example with a 300×300 bitmap, width = min(250, 300 - 75)
                        // = 225.
                        width = Math.min(width, bit.getWidth() - x);
                        height = Math.min(height, bit.getHeight() - y);
                        resultBit = Bitmap.createBitmap(bit, x, y, width, height);
                        // 发送消息显示图片
                        QrCodeDialog.this.mHandler.sendEmptyMessage(3);
                        // Returning here skips the failure toast and the closing messages.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showToast("识别失败，请检查图片是否正确或者换个二维码样式");
                // Message 2 is queued before message 1, so the progress dialog closes before this
                // dialog does.
                QrCodeDialog.this.mHandler.sendEmptyMessage(2);
                QrCodeDialog.this.mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 当前窗口会有特定操作，子类需要根据实现的接口做出不同响应。在点击确定后会调用本方法
     */
    protected void onSure(String resultPath) {
    }

    @Override
    public void dismiss() {
        // The isShowing guard makes message 1 harmless when the user has already closed the
        // dialog.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    protected View getContentView() {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        imageView = new UrlImageView(getContext());
        // The image area is a square half the screen width on each side, e.g. 540×540 on a
        // 1080-pixel-wide screen.
        linearLayout.addView(imageView, DeviceUtils.getScreenWidth(getContext()) / 2, DeviceUtils.getScreenWidth(getContext()) / 2);
        sureBtn = new TextView(getContext());
        sureBtn.setText("确定");
        sureBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sureBtn.setPadding(DensityUtils.dpToPx(35), DensityUtils.dpToPx(8), DensityUtils.dpToPx(35), DensityUtils.dpToPx(8));
        sureBtn.setGravity(Gravity.CENTER);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setBackgroundResource(R.drawable.btn_normal);
        // The button stays hidden until message 3 arrives, so sure() is reachable only after a
        // crop has been made.
        sureBtn.setVisibility(View.GONE);
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sure();
            }
        });
        linearLayout.addView(sureBtn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) sureBtn.getLayoutParams()).topMargin = DensityUtils.dpToPx(20);
        return linearLayout;
    }

    /**
     * 返回结果切图文件地址
     */
    public String getResultPath() {
        return resultPath;
    }

    @Override
    public void show() {
        // Each call starts a fresh decode with its own thread and progress dialog.
        super.show();
        // 开启解析
        analyzeBitmap(path);// 解析图片，获取二维码数据
    }
}
