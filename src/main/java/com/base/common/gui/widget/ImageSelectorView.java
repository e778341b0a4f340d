/*
 * A panel with photograph, album and cancel buttons that starts the camera, the system image
 * picker, or a multi-image selector, and then hides itself. Each launch goes through the top
 * fragment when one exists, else the top activity, with request codes 0, 1 and 2. The host must
 * pass its onActivityResult arguments to handleActivityResult, which returns a file or, for code
 * 2, stores a list read with getmSlects. Every visibility change is reported to the listener.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.common.R;
import com.base.common.gui.activity.BaseActivity;
import com.base.common.gui.widget.dialog.ImageSelectorListener;
import com.base.common.tools.BitmapHelper;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ImageSelectorView extends LinearLayout implements View.OnClickListener {
	private ArrayList<String> selectedImages;
	private ImageSelectorListener listener;
    private String photoPath;
    private boolean selectMultiple;
	private SimpleDateFormat dateFormat;
	/**
	 * Upper limit passed to the multi-image selector; change it with setMaxPic.
	 */
	private int maxPicCount = 100;

	public ImageSelectorView(Context context) {
        this(context, null);
    }
	
	public ImageSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
        selectMultiple = false;
		initView();
	}

	private void initView() {
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_selector, null);
		// The root view and the cancel button match no branch in onClick, so tapping them only
		// hides the panel.
		view.setOnClickListener(this);
		view.findViewById(R.id.image_selector_button_photograph).setOnClickListener(this);
		view.findViewById(R.id.image_selector_button_album).setOnClickListener(this);
		view.findViewById(R.id.image_selector_button_cancel).setOnClickListener(this);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Clears the previous multi-selection, then handles any non-zero result code
	 * (Activity.RESULT_CANCELED is 0). Request code 2 stores the selector's path list and returns
	 * null. Any other code returns a file from the intent's data URI, or from photoPath, set when
	 * the camera was started, when no data came back.
	 */
	public File getResultFile(int requestCode, int resultCode, Intent intent) {
        File file = null;
		selectedImages=null;
        if (resultCode != 0 || resultCode == -1) {
            if (2== requestCode) {
                selectedImages = intent.getStringArrayListExtra("selector_results");
            } else {
                Uri uri = ((intent == null)||(intent.getData() == null)) ? Uri.fromFile(new File(photoPath)) : intent.getData();
                file = new File(BitmapHelper.getFilePathFromUri(getContext(), uri));
            }
        }
        return file;
    }

	public File handleActivityResult(int requestCode, int resultCode, Intent intent) {
		return getResultFile(requestCode, resultCode, intent);
	}

	public ArrayList<String> getmSlects(){
		return selectedImages;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		int id = v.getId();
		try {
			if (id == R.id.image_selector_button_photograph) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The file name is the launch time formatted as yyyyMMddHHmmss, so two shots in
				// the same second get the same path.
				photoPath = String.format("%simage/%s.jpg", com.base.framework.DeviceUtils.getStorageDir(getContext()), dateFormat.format(System.currentTimeMillis()));
				// The image directory must exist before the camera app writes to EXTRA_OUTPUT.
				File cacheDir = new File(String.format("%simage", com.base.framework.DeviceUtils.getStorageDir(getContext())));
				if (!cacheDir.exists())
					cacheDir.mkdirs();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				intent.putExtra("orientation", 0);
                if (FragmentManager.getInstance().getTopFragment()!=null){
                    FragmentManager.getInstance().getTopFragment().startActivityForResult(intent, 0);
                }else {
                    BaseActivity.getTopActivity().startActivityForResult(intent, 0);
                }

			} else if (id == R.id.image_selector_button_album&&!selectMultiple) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
                if (FragmentManager.getInstance().getTopFragment()!=null){
                    FragmentManager.getInstance().getTopFragment().startActivityForResult(intent, 1);
                }else {
                    BaseActivity.getTopActivity().startActivityForResult(intent, 1);
                }

			}else if (id == R.id.image_selector_button_album&&selectMultiple){
				Intent intent=new Intent(getContext(), ImagesSelectorActivity.class);
				intent.putExtra("selector_max_image_number", maxPicCount);
				intent.putExtra("selector_min_image_size", 1);
				intent.putExtra("selector_show_camera", false);
				// The current selection is passed as the selector's initial list.
				intent.putStringArrayListExtra("selector_initial_selected_list", selectedImages);
                if (FragmentManager.getInstance().getTopFragment()!=null){
                    FragmentManager.getInstance().getTopFragment().startActivityForResult(intent, 2);
                }else {
                    BaseActivity.getTopActivity().startActivityForResult(intent, 2);
                }
			}
			// Reached only when no launch threw, so the panel stays visible after a failure;
			// hiding it also notifies the listener through the setVisibility override.
			setVisibility(View.INVISIBLE);
		}catch (Exception e){
			// Any exception from building or starting the intent lands here and shows a toast
			// instead of crashing.
			ToastUtils.showToast("没有相关权限");
		}

	}

	public void setListener(ImageSelectorListener listener){
		this.listener = listener;
	}

	public void setMaxPic(int maxPic){
		this.maxPicCount = maxPic;
	}

    public void setSelectMulite(boolean selectMulite) {
        this.selectMultiple = selectMulite;
    }

    @Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (listener != null)
			listener.onStateChange(visibility);
	}

	public void setmSlects(ArrayList<String> mSlects) {
		this.selectedImages = mSlects;
	}
}
