/*
 * Shows a grid of image slots for picking goods photos, where slot 0 starts as an add button and
 * the other slots start hidden. Images added from files or from URLs fill slots in order through
 * showNextSlot, which moves the add icon to the next slot and shows a delete button on the filled
 * one. Files and bitmaps sit in two lists by matching position, and URL loads that finish out of
 * order are parked in pending maps until the positions before them are filled. Add and edit taps
 * go to an ImageViewClickListener, and removeImage redraws every slot from the lists.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.ImageLoader;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.allerel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyerGoodsImageGrid extends LinearLayout {
	
	/**
	 * A tap on the slot showing the add icon calls onImageViewAddClick, and a tap on a filled slot
	 * calls onImageViewEditClick with that slot's index tag.
	 */
	public interface ImageViewClickListener {
		void onImageViewAddClick();
		
		void onImageViewEditClick(int position);
	}
	
	/**
	 * Entries in these two lists are kept at matching positions. removeImage reads the bitmap list
	 * using the file list's size, so both lists must stay the same length.
	 */
	List<File> addedFileList = new ArrayList<File>();
	List<Bitmap> addedBitmapList = new ArrayList<Bitmap>();
	/**
	 * URL results whose target index is past the end of the list, keyed by that index until the
	 * gap before them is filled.
	 */
	private HashMap<Integer, File> pendingFiles = new HashMap<Integer, File>();
    private HashMap<Integer, Bitmap> pendingBitmaps = new HashMap<Integer, Bitmap>();
	/**
	 * Counts the slots that showNextSlot has handed out, and is also the index of the slot that
	 * shows the add icon.
	 */
	private int imageCount;
	private int[] gridIds = { R.id.buyer_upload_grid_0, R.id.buyer_upload_grid_1, R.id.buyer_upload_grid_2,
			R.id.buyer_upload_grid_3, R.id.buyer_upload_grid_4, R.id.buyer_upload_grid_5, R.id.buyer_upload_grid_6,
			R.id.buyer_upload_grid_7, R.id.buyer_upload_grid_8, R.id.buyer_upload_grid_9, R.id.buyer_upload_grid_10,
			R.id.buyer_upload_grid_11 };
	private int[] deleteIds = {R.id.buyer_upload_delete_0, R.id.buyer_upload_delete_1, R.id.buyer_upload_delete_2,
			R.id.buyer_upload_delete_3, R.id.buyer_upload_delete_4, R.id.buyer_upload_delete_5, R.id.buyer_upload_delete_6,
			R.id.buyer_upload_delete_7, R.id.buyer_upload_delete_8, R.id.buyer_upload_delete_9, R.id.buyer_upload_delete_10,
			R.id.buyer_upload_delete_11};
	ImageViewClickListener clickListener;
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onImageViewAddClick();
			}
		}
	};
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onImageViewEditClick((Integer) v.getTag());
			}
		}
	};
	private ImageView[] imageViews;
	private ImageView[] deleteViews;
	private Bitmap addIcon;
	final ImageLoader bitmapUtils;

	public BuyerGoodsImageGrid(Context context) {
		this(context, null);
	}

	public BuyerGoodsImageGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated with no parent and then added below with explicit MATCH_PARENT
		// width and WRAP_CONTENT height.
		final View view = LayoutInflater.from(context).inflate(R.layout.layout_buyer_goods_image_grid, null);
		this.imageViews = new ImageView[gridIds.length];
		for (int i = 0; i < gridIds.length; i++) {
			this.imageViews[i] = (ImageView) view.findViewById(gridIds[i]);
			// editClickListener passes this tag on as the position.
			this.imageViews[i].setTag(i);
			if (i > 0) {
				this.imageViews[i].setVisibility(View.GONE);
			}
		}
		this.imageViews[0].setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), 
				R.mipmap.icon_add_image));
		this.imageViews[0].setOnClickListener(addClickListener);
		
		deleteViews = new ImageView[deleteIds.length];
		for(int i = 0; i < deleteIds.length; i++) {
			deleteViews[i] = (ImageView) view.findViewById(deleteIds[i]);
			// removeImage uses this tag as the list index to drop.
			deleteViews[i].setTag(i);
		}
		addIcon = BitmapFactory.decodeResource(getContext().getResources(),
				R.mipmap.icon_add_image);
		
		this.bitmapUtils = ImageLoader.getInstance();
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void setImageViewClickListener(ImageViewClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void addImage(File file) {
		if (file != null) {
			setBitmap(com.base.common.tools.BitmapTools.compress(BitmapFactory.decodeFile(file.getAbsolutePath()), 
					1));
			addedFileList.add(file);
		}
		updateAddButton();
	}
	
	public void loadUrlImage(final int index, final String url) {
		if (url != null) {
			// The slot is taken at once, in call order, while the list position comes from index
			// when the download completes.
			ImageView imageView = showNextSlot();
			bitmapUtils.getBitmapUtils(getContext()).display(imageView, url, new BitmapLoadCallBack<ImageView>() {
				@Override
		        public void onLoadCompleted(ImageView container, String uri, 
		        		Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
					final File file = bitmapUtils.getBitmapUtils(getContext()).getBitmapFileFromDiskCache(
							url);
					// List.add(index, ...) throws when index is past the end, so such entries are
					// stashed. After inserting, stashed entries from index + 1 onward are pulled in.
					if (stashFile(index, file)) {
	                    addedFileList.add(index, file);
	                    restoreFile(index);
	                }
					if (stashBitmap(index, bitmap)) {
                        addedBitmapList.add(index, bitmap);
                        restoreBitmap(index);
                    }
					updateAddButton();
		        }

				@Override
		        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					
		        }
			});
		}
	}
	
	public void replaceImage(int index, File file) {
		// index must be below the list size, because List.set throws otherwise; the slot at the
		// same index is redrawn.
		addedFileList.set(index, file);
		Bitmap bmp = com.base.common.tools.BitmapTools.compress(BitmapFactory.decodeFile(file.getAbsolutePath()), 
				1);
		addedBitmapList.set(index, bmp);
		imageViews[index].setImageBitmap(bmp);
	}
	
	/**
	 * Example: with three images, removing index 1 leaves two. Slots 0 and 1 show the old bitmaps
	 * 0 and 2, slot 2 becomes the add button, and slot 3 is hidden.
	 */
	private void removeImage(int index) {
		addedFileList.remove(index);
		addedBitmapList.remove(index);
		for (int i = 0; i < imageViews.length; i++) {
			if (i < addedFileList.size()) {
				Bitmap bmp = addedBitmapList.get(i);
				imageViews[i].setImageBitmap(bmp);
			} else if (i == addedFileList.size()) {
				imageViews[i].setImageBitmap(addIcon);
				imageViews[i].setOnClickListener(addClickListener);
				deleteViews[i].setVisibility(GONE);
			} else {
				imageViews[i].setVisibility(View.GONE);
			}
		}
		imageCount--;
	}
	
	private void setBitmap(Bitmap bitmap) {
		ImageView imageView = showNextSlot();
	    addedBitmapList.add(bitmap);
		imageView.setImageBitmap(bitmap);
	}

	private ImageView showNextSlot() {
		// The current add slot becomes a filled slot that opens the editor, and the next slot
		// takes over the add icon with its delete button hidden.
		ImageView imageView = imageViews[imageCount];
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(editClickListener);
		imageViews[imageCount + 1].setVisibility(View.VISIBLE);
		imageViews[imageCount + 1].setImageBitmap(addIcon);
		imageViews[imageCount + 1].setOnClickListener(addClickListener);
		deleteViews[imageCount + 1].setVisibility(GONE);
		deleteViews[imageCount + 1].setOnClickListener(null);
		deleteViews[imageCount].setVisibility(VISIBLE);
		// Each press removes the position in the delete view's tag, so it always matches that
		// slot's index in the lists.
		deleteViews[imageCount].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				removeImage(((Integer) v.getTag()));
			}
		});
		imageCount++;
		return imageView;
	}
	
	final void updateAddButton() {
		// The check uses the file count, so once nine files are held, the slot at index 9, which
		// then holds the add icon, is hidden.
		if (addedFileList.size() == 9) {
			imageViews[addedFileList.size()].setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true when index is at most the list size, which is the range List.add(index, ...)
	 * accepts; otherwise the file is parked and false is returned.
	 */
	final boolean stashFile(int index, File file) {
		boolean result = true;
        if (index > addedFileList.size()) {
            pendingFiles.put(index, file);
            result = false;
        }
        return result;
    }
	
	/**
	 * Starts one past the inserted index and keeps inserting consecutive parked entries until a
	 * key is missing.
	 */
	final void restoreFile(int index) {
        index++;
        File file = pendingFiles.remove(index);
        
        while (file != null) {
            addedFileList.add(index, file);
            index++;
            file = pendingFiles.remove(index);
        }
    }
	
	/**
	 * Works like stashFile but checks the bitmap list's own size.
	 */
	private boolean stashBitmap(int index, Bitmap bitmap) {
        boolean result = true;
        if (index > addedBitmapList.size()) {
            pendingBitmaps.put(index, bitmap);
            result = false;
        }
        return result;
    }
	
	final void restoreBitmap(int index) {
        index++;
        Bitmap bitmap = pendingBitmaps.remove(index);
        
        while (bitmap != null) {
            addedBitmapList.add(index, bitmap);
            index++;
            bitmap = pendingBitmaps.remove(index);
        }
    }
	
	/**
	 * Returns the live field, so the caller sees later adds and removals.
	 */
	public List<File> getAddedFileList() {
		return addedFileList;
	}
}
