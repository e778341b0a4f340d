/*
 * Shows a chooser overlay that launches a camera or gallery picker from the top activity and then
 * hides itself; the picked image is recovered later through getImageFile. For the camera, onClick
 * first records a timestamped target path in imagePath and hands it to the camera as its output.
 * getImageFile falls back to that path when the result carries no data URI, while a gallery pick
 * returns its URI in the result data.
 */
package com.allerel.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.common.tools.BitmapHelper;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.activity.AbsActivity;
import com.allerel.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageSelectorView extends LinearLayout implements View.OnClickListener {
    public ImageSelectorView(Context context) {
        this(context, null);
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Fourteen-digit timestamp from year to second, used as the camera photo's file name.
     */
    private SimpleDateFormat timeFormat;

    private void initView() {
        timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The inflated root also gets this listener, so a tap outside the options hides the view
        // without launching anything.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_selector, null);
        view.setOnClickListener(this);
        view.findViewById(R.id.camera).setOnClickListener(this);
        view.findViewById(R.id.gallery).setOnClickListener(this);
        view.findViewById(R.id.tapd).setOnClickListener(this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Target of the most recent camera request; stays null until the camera option is chosen.
     */
    private String imagePath;

    /**
     * A canceled result gives null; otherwise the result is resolved to a file whether it came
     * from the camera or the gallery.
     */
    public File getImageFile(int requestCode, int resultCode, Intent data) {
        File file = null;
        if (resultCode != Activity.RESULT_CANCELED) {
            Uri uri = null;
            // A result without a data URI is treated as the camera's, whose picture was written to
            // imagePath.
            if (data == null || data.getData() == null) {
                // camera result: the picture was written to imagePath
                if (imagePath == null) {
                    return null;
                }
                uri = Uri.fromFile(new File(imagePath));
            } else {
                uri = data.getData();
            }
            // BitmapHelper turns the URI, whether a file URI or one from the gallery, into a
            // filesystem path.
            file = new File(BitmapHelper.getFilePathFromUri(getContext(), uri));
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.camera:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The path is the storage dir, then image, then the timestamp, with no file
                // extension.
                imagePath = String.format("%s/image/%s", DeviceUtils.getStorageDir(getContext()),
                        timeFormat.format(System.currentTimeMillis()));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        new File(imagePath)));
                intent.putExtra("orientation", 0);
                // Request code 0 marks the camera and 1 the gallery; getImageFile ignores the code
                // and tells them apart by whether a data URI is present.
                AbsActivity.getTopActivity().startActivityForResult(intent, 0);
                break;
            case R.id.gallery:
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                AbsActivity.getTopActivity().startActivityForResult(intent, 1);
                break;
            case R.id.tapd:
                break;
        }
        // Every click, including on the background and on the tapd option, hides the view.
        setVisibility(View.INVISIBLE);
    }
}
