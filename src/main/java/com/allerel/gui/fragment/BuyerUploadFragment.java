/*
 * Lets a buyer fill in a goods listing and submit it, either as new goods or as an update to the
 * BuyerGoods passed in the "buyerGoods" argument. onAttach creates the BuyerGoodsUpload payload
 * and registers two observers that receive the chosen specs and styles from their own screens.
 * createContentView wires the views and, in edit mode, bindGoods copies the existing goods into
 * both the views and the payload. Picker dialogs and callbacks then fill goodsUpload and
 * goodsAddressVo step by step. The commit click validates the form, uploads every grid image
 * through BuyerUploadManager, and only after the last image finishes sends the payload with the
 * returned picture ids.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.common.gui.widget.ImageSelectorView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.widget.BuyerGoodsImageGrid;
import com.allerel.manager.BuyerUploadManager;
import com.allerel.obj.BuyerGoods;
import com.allerel.obj.BuyerGoodsBuilding;
import com.allerel.obj.BuyerGoodsBuildingFloors;
import com.allerel.obj.BuyerGoodsGoodsClassVo;
import com.allerel.obj.BuyerGoodsPicList;
import com.allerel.obj.BuyerGoodsSpecialList;
import com.allerel.obj.BuyerGoodsUpload;
import com.allerel.obj.BuyerGoodsUploadActivityVo;
import com.allerel.obj.BuyerGoodsUploadGoodsAddressVo;
import com.allerel.obj.BuyerGoodsUploadGoodsClassVo;
import com.allerel.obj.BuyerGoodsUploadPicList;
import com.allerel.obj.BuyerGoodsUploadSpecialList;
import com.allerel.obj.BuyerGoodsUploadStyleList;
import com.allerel.obj.GoodsEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The same instance handles view clicks, the image grid's add and edit taps, and the address data
 * source role, so every handler shares the fields below.
 */
public class BuyerUploadFragment extends BaseFragment implements View.OnClickListener, AddressDataSource, BuyerGoodsImageGrid.ImageViewClickListener {
    private ImageSelectorView imageSelector;
    private int imageEditMode;//0 add 1 edit
    /**
     * Grid slot to replace when imageEditMode is 1; set by onImageViewEditClick and read in
     * onActivityResult.
     */
    private int editImageIndex;
    BuyerUploadManager uploadManager;
    /**
     * Non-null means edit mode: bindGoods prefills from it, the building list is not loaded, and
     * commit calls updateGoods instead of uploadGoods.
     */
    BuyerGoods buyerGoods;
    /**
     * Payload built up across bindGoods, the observers, the picker dialogs and the commit checks;
     * it is only sent once all images are uploaded.
     */
    BuyerGoodsUpload goodsUpload;
    View commitButton;
    TextView specialSettingButton;
    TextView activityText;
    TextView goodsTypeText;
    TextView styleText;
    TextView buildingText;
    TextView floorText;
    private BuyerGoodsImageGrid imageGrid;
    private EditText goodsNameEdit;
    private EditText goodsCodeEdit;
    private EditText goodsPriceEdit;
    private EditText stallCodeEdit;
    private EditText remarkEdit;
    List<BuyerGoodsBuilding> buildings;
    /**
     * Index into buildings used by the floor dialog; it stays 0 until a building is picked, which
     * matches the first building that GoodsAddressCallback preselects.
     */
    int selectedBuildingIndex;
    /**
     * The same object is attached to goodsUpload in onAttach, so setting its building, floor or
     * stall fields changes the payload directly.
     */
    BuyerGoodsUploadGoodsAddressVo goodsAddressVo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        goodsUpload = new BuyerGoodsUpload();
        // getArguments() must not be null here or this line throws; a missing "buyerGoods" key
        // gives null and puts the screen in create mode.
        buyerGoods = (BuyerGoods) getArguments().getSerializable("buyerGoods");
        goodsAddressVo = new BuyerGoodsUploadGoodsAddressVo();
        // Attached before any handler runs, so later writes to goodsAddressVo never need to be
        // copied into the payload again.
        goodsUpload.setGoodsAddressVo(goodsAddressVo);
        uploadManager = BuyerUploadManager.getInstance();
        uploadManager.init(getActivity(), databaseManager);

        // Expects the first element of the first row to be a map of specs; only the values are
        // kept and the keys are dropped, so the list order follows the HashMap's iteration order.
        addContentUpdate(new DataObserver() {
            @Override
            public void onContentUpdated(List<Object[]> data) {
                HashMap<String, BuyerGoodsUploadSpecialList> speciallist = (HashMap<String, BuyerGoodsUploadSpecialList>) data.get(0)[0];
                List<BuyerGoodsUploadSpecialList> upSpeciallist = new ArrayList<>();
                for (BuyerGoodsUploadSpecialList list : speciallist.values()) {
                    upSpeciallist.add(list);
                }
                goodsUpload.setSpecialList(upSpeciallist);
                // Once specs arrive, the button label gets the "set" suffix, the same text
                // bindGoods shows for existing goods.
                specialSettingButton.setText(String.format("%s %s", getResources().getString(R.string.set_goods_special), getResources().getString(R.string.setted)));
            }

            @Override
            public boolean isActive() {
                return active;
            }

            @Override
            public String getKey() {
                return "set_special_finished";
            }
        });

        addContentUpdate(new DataObserver() {
            @Override
            public void onContentUpdated(List<Object[]> data) {
                // Style names are joined with "/" only between items, so names A, B and C give
                // "A/B/C" and an empty list gives empty text.
                List<BuyerGoodsUploadStyleList> styleLists = (List<BuyerGoodsUploadStyleList>) data.get(0)[0];
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < styleLists.size(); i++) {
                    buffer.append(styleLists.get(i).getGoodsStyleName());
                    if (i < styleLists.size() - 1) {
                        buffer.append("/");
                    }
                }
                styleText.setText(buffer.toString());
                goodsUpload.setStyleList(styleLists);
            }

            @Override
            public boolean isActive() {
                return active;
            }

            @Override
            public String getKey() {
                return "set_style_finished";
            }
        });

    }


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        // Title bar with a back arrow and a right button; the view it builds is passed to
        // RefreshLoadLayout below.
        builder.titleResource(R.string.buyer_upload).showRightButton().leftImage(R.mipmap.icon_arrow_left);
        View view = inflater.inflate(R.layout.fragment_buyer_upload, null);
        commitButton = view.findViewById(R.id.buyer_upload_commit_button);
        commitButton.setOnClickListener(this);

        specialSettingButton = (TextView) view.findViewById(R.id.buyer_upload_special_setting_button);
        specialSettingButton.setOnClickListener(this);

        imageGrid = (BuyerGoodsImageGrid) view.findViewById(R.id.buyer_upload_grid);
        imageGrid.setImageViewClickListener(this);
        imageSelector = (ImageSelectorView) view.findViewById(R.id.layout_image_selector);
        view.findViewById(R.id.buyer_upload_activity_setting).setOnClickListener(this);
        activityText = (TextView) view.findViewById(R.id.buyer_upload_activity_text);

        view.findViewById(R.id.buyer_upload_type_setting).setOnClickListener(this);
        goodsTypeText = (TextView) view.findViewById(R.id.buyer_upload_type_setting_text);

        view.findViewById(R.id.buyer_upload_style_setting).setOnClickListener(this);
        styleText = (TextView) view.findViewById(R.id.buyer_upload_style_setting_text);

        view.findViewById(R.id.buyer_upload_building_setting).setOnClickListener(this);
        view.findViewById(R.id.buyer_upload_building_floor_setting).setOnClickListener(this);
        buildingText = (TextView) view.findViewById(R.id.buyer_upload_building_text);
        floorText = (TextView) view.findViewById(R.id.buyer_upload_building_floor_text);
        // Placeholder floor text, shown until a floor is picked; the building dialog resets to
        // this same text.
        floorText.setText("未知");

        goodsNameEdit = (EditText) view.findViewById(R.id.buyer_upload_goods_name);
        goodsCodeEdit = (EditText) view.findViewById(R.id.buyer_upload_goods_code);
        goodsPriceEdit = (EditText) view.findViewById(R.id.buyer_upload_goods_price);
        stallCodeEdit = (EditText) view.findViewById(R.id.buyer_upload_goods_stall_code);
        remarkEdit = (EditText) view.findViewById(R.id.buyer_upload_goods_remark);

        // Must run after every findViewById above, since bindGoods writes into those views.
        bindGoods(buyerGoods);
        return new RefreshLoadLayout(hostContext, builder.getTitleView(), view, null, null, null);
    }

    /**
     * Does nothing for null, which is create mode. Otherwise it expects picList, specialList,
     * activityVo, goodsClassVo and goodsAddressVo to be non-null, since each is read without a
     * check.
     */
    private void bindGoods(BuyerGoods buyerGoods) {
        if (buyerGoods != null) {
            List<BuyerGoodsPicList> picListVos = buyerGoods.getPicList();
            List<BuyerGoodsPicList> picLists = new ArrayList<>();
            for (int i = 0; i < picListVos.size(); i++) {
                BuyerGoodsPicList goodsPicList = picListVos.get(i);
                // Pictures with picId 0 are skipped. For picIds [0, 5, 7] the cover fills slot 0
                // and pictures 5 and 7 fill slots 1 and 2.
                if (goodsPicList.getPicId() != 0) {
                    picLists.add(goodsPicList);
                }
            }
            imageGrid.loadUrlImage(0, buyerGoods.getItemCover());
            for (int i = 0; i < picLists.size(); i++) {
                imageGrid.loadUrlImage(i + 1, picLists.get(i).getPicName());
            }
            goodsNameEdit.setText(buyerGoods.getGoodsName());
            goodsCodeEdit.setText(buyerGoods.getStallsNumber());
            goodsPriceEdit.setText(String.valueOf(buyerGoods.getGoodsTakePrice()));
            // Existing goods already have specs, so the label shows them as set even though no
            // spec screen was opened.
            specialSettingButton.setText(String.format("%s %s", getResources().getString(R.string.set_goods_special), getResources().getString(R.string.setted)));

            activityText.setText(buyerGoods.getActivityVo().getActivityName());
            goodsTypeText.setText(buyerGoods.getGoodsClassVo().getGoodsClassName());

            buildingText.setText(buyerGoods.getGoodsAddressVo().getBuildingName());
            floorText.setText(buyerGoods.getGoodsAddressVo().getFloor());

            stallCodeEdit.setText(buyerGoods.getGoodsAddressVo().getStallSlogan());

            //styles
            if (buyerGoods.getStyleList() != null) {
                // Each style is rebuilt as an upload entry with its id and name, and the names are
                // joined with "/" as in the style observer.
                List<BuyerGoodsUploadStyleList> styleLists = new ArrayList<>();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < buyerGoods.getStyleList().size(); i++) {
                    buffer.append(buyerGoods.getStyleList().get(i).getGoodsStyleName());
                    if (i < buyerGoods.getStyleList().size() - 1) {
                        buffer.append("/");
                    }
                    BuyerGoodsUploadStyleList uploadStyleList = new BuyerGoodsUploadStyleList(buyerGoods.getStyleList().get(i).getGoodsStyleId(), buyerGoods.getStyleList().get(i).getGoodsStyleName());
                    styleLists.add(uploadStyleList);
                }
                styleText.setText(buffer.toString());
                goodsUpload.setStyleList(styleLists);
            }
            // The remark is copied only when present, so a null remark leaves both the edit box
            // and the payload field untouched.
            if (buyerGoods.getRemark() != null) {
                remarkEdit.setText(buyerGoods.getRemark());
                goodsUpload.setRemark(buyerGoods.getRemark());
            }
            // The goods id makes the later updateGoods call target this item; in create mode it is
            // never set.
            goodsUpload.setGoodsId(buyerGoods.getGoodsId());
            goodsUpload.setGoodsName(buyerGoods.getGoodsName());
            goodsUpload.setStallsNumber(buyerGoods.getStallsNumber());
            goodsUpload.setGoodsTakePrice(buyerGoods.getGoodsTakePrice());


            List<BuyerGoodsSpecialList> specialListVos = buyerGoods.getSpecialList();
            List<BuyerGoodsUploadSpecialList> specialLists = new ArrayList<>();

            // Each existing spec is converted to the upload type field by field; the new list
            // replaces anything set on the payload before.
            for (BuyerGoodsSpecialList specialListVo : specialListVos) {
                BuyerGoodsUploadSpecialList moduleSpecialList = new BuyerGoodsUploadSpecialList(specialListVo.getSpecialColor(), specialListVo.getSepecialId(), specialListVo.getSpecialSize(), specialListVo.getSpecialStorage());
                specialLists.add(moduleSpecialList);
            }
            goodsUpload.setSpecialList(specialLists);


            // Only the ids of the activity and class go into the payload; their names are used
            // only for the text views above.
            goodsUpload.setActivityVo(new BuyerGoodsUploadActivityVo(buyerGoods.getActivityVo().getActivityId()));
            goodsUpload.setGoodsClassVo(new BuyerGoodsUploadGoodsClassVo(buyerGoods.getGoodsClassVo().getGoodsClassId()));

            // The stall slogan copied here is overwritten at commit time by whatever is in the
            // stall code box.
            goodsAddressVo.setBuildingName(buyerGoods.getGoodsAddressVo().getBuildingName());


            goodsAddressVo.setFloor(buyerGoods.getGoodsAddressVo().getFloor());
            goodsAddressVo.setStallSlogan(buyerGoods.getGoodsAddressVo().getStallSlogan());


        }
    }


    @Override
    protected boolean postLazyLoad() {
        // Starts loading the building list; GoodsAddressCallback fills buildings when it finishes.
        uploadManager.loadGoodsAddress(hostContext, new GoodsAddressCallback());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null file changes the grid; imageEditMode, set by the two grid callbacks
        // below, decides whether it is appended or replaces slot editImageIndex.
        File imageFile = imageSelector.handleActivityResult(requestCode, resultCode, data);
        if (imageFile != null) {
            if (imageEditMode == 0) {
                imageGrid.addImage(imageFile);
            } else {
                imageGrid.replaceImage(editImageIndex, imageFile);
            }
        }
    }

    @Override
    public void onImageViewEditClick(int index) {
        // Remembers which slot to replace once the selector returns a file through
        // onActivityResult.
        editImageIndex = index;
        imageEditMode = 1;
        imageSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageViewAddClick() {
        imageEditMode = 0;
        imageSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyer_upload_special_setting_button: {
                // Opens the spec screen with request code 300; the specs chosen there are applied
                // by the set_special_finished observer.
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(BuyerGoodsUploadSpecialFragment.class, null, true), 300);
            }
            break;
            case R.id.buyer_upload_activity_setting: {
                // Only starts the request; the event dialog is built in
                // GoodsEventListCallback.onSuccess once the list arrives.
                uploadManager.loadGoodsEvents(hostContext, new GoodsEventListCallback());
            }
            break;
            case R.id.buyer_upload_type_setting:
                uploadManager.loadGoodsTypes(hostContext, new GoodsTypeListCallback());
                break;
            case R.id.buyer_upload_style_setting: {
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(BuyerUploadGoodsStyleFragment.class, null, true), 300);
            }
            break;
            case R.id.buyer_upload_building_setting:
                // buildings is null until GoodsAddressCallback runs, and stays null in edit mode,
                // so in those cases this click does nothing.
                if (buildings != null) {
                    String[] buildingNames = new String[buildings.size()];
                    for (int i = 0; i < buildings.size(); i++) {
                        buildingNames[i] = buildings.get(i).getBuildingName();
                    }
                    barViewManager.createListDialog(getResources().getString(R.string.set_building), buildingNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedBuildingIndex = which;
                            goodsAddressVo.setBuildingName(buildings.get(which).getBuildingName());
                            buildingText.setText(buildings.get(which).getBuildingName());
                            // Floors belong to one building, so picking a building clears the
                            // floor in both the view and the payload.
                            floorText.setText("未知");
                            goodsAddressVo.setFloor(null);
                        }
                    }).show();
                }
                break;
            case R.id.buyer_upload_building_floor_setting:
                if (buildings != null) {
                    // Floors are stored as JSON text on the building and parsed on every click;
                    // selectedBuildingIndex picks whose floors are listed.
                    List<BuyerGoodsBuildingFloors> floors = JSON.parseArray(buildings.get(selectedBuildingIndex).getFloors(), BuyerGoodsBuildingFloors.class);
                    // Declared final so the dialog listener can map the chosen row back to its
                    // floor name.
                    final String[] floorNames = new String[floors.size()];
                    for (int i = 0; i < floors.size(); i++) {
                        floorNames[i] = floors.get(i).getFloor();
                    }
                    barViewManager.createListDialog(getResources().getString(R.string.set_building_floor), floorNames, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goodsAddressVo.setFloor(floorNames[which]);
                            floorText.setText(floorNames[which]);
                        }
                    }).show();
                }
                break;
            case R.id.buyer_upload_commit_button: {
                // At least two images are needed: zero shows the image tip, and one shows the
                // detail-image tip, so a cover plus at least one more is required.
                List<File> files = imageGrid.getAddedFileList();
                if (files.size() == 0) {
                    ToastUtils.showToastRes(R.string.tip_set_image);
                    return;
                }
                if (files.size() == 1) {
                    ToastUtils.showToastRes(R.string.tip_set_image_detail);
                    return;
                }
                String goodsName = goodsNameEdit.getText().toString();
                if (TextUtils.isEmpty(goodsName)) {
                    ToastUtils.showToastRes(R.string.input_goods_name_tip);
                    return;
                }
                // The length is checked before trimming, so leading or trailing spaces count
                // toward the limit of 30, but the name is stored trimmed.
                if (goodsName.length() > 30) {
                    ToastUtils.showToastRes(R.string.goods_name_to_long);
                    return;
                }
                goodsUpload.setGoodsName(goodsName.trim());

                String goodsCode = goodsCodeEdit.getText().toString();
                if (TextUtils.isEmpty(goodsCode)) {
                    ToastUtils.showToast("请输入货号");
                    return;
                }
                goodsUpload.setStallsNumber(goodsCode.trim());

                String goodsPrice = goodsPriceEdit.getText().toString();
                if (TextUtils.isEmpty(goodsPrice)) {
                    ToastUtils.showToastRes(R.string.input_buyer_goods_price_tip);
                    return;
                }
                // The price is rounded to one decimal through text, so "12.34" becomes 12.3 and
                // "9.96" becomes 10.0. Locale.US keeps "." as the decimal mark so parseDouble can
                // read it back. Non-numeric text such as "." makes Double.valueOf throw
                // NumberFormatException.
                goodsUpload.setGoodsTakePrice(Double.parseDouble(String.format(Locale.US, "%.1f", Double.valueOf(goodsPrice))));

                if (goodsUpload.getSpecialList() == null || goodsUpload.getSpecialList().isEmpty()) {
                    ToastUtils.showToastRes(R.string.set_goods_special_tip);
                    return;
                }
                // In create mode the activity and class stay null until a choice is made in their
                // dialogs, so these checks force both pickers to be used.
                if (goodsUpload.getActivityVo() == null) {
                    ToastUtils.showToastRes(R.string.set_goods_event);
                    return;
                }
                if (goodsUpload.getGoodsClassVo() == null) {
                    ToastUtils.showToastRes(R.string.set_goods_style);
                    return;
                }

                if (goodsUpload.getStyleList() != null && !goodsUpload.getStyleList().isEmpty()) {
                    goodsUpload.setStyleList(goodsUpload.getStyleList());
                }

                // In create mode this was preset from the first building if the list was not
                // empty, so the check fails only when no building exists or none was loaded.
                if (goodsAddressVo.getBuildingName() == null) {
                    ToastUtils.showToastRes(R.string.set_building_name);
                    return;
                }
                String stallCode = stallCodeEdit.getText().toString();
                if (TextUtils.isEmpty(stallCode)) {
                    ToastUtils.showToastRes(R.string.input_goods_goods_stall_code);
                    return;
                }
                // Stored as typed, without trimming, unlike the name and code.
                goodsAddressVo.setStallSlogan(stallCode);

                String remark = remarkEdit.getText().toString();
                // An empty box keeps any remark copied by bindGoods instead of clearing it.
                if (!TextUtils.isEmpty(remark)) {
                    goodsUpload.setRemark(remark);
                }
                // Disabled so a second tap cannot start another upload. It is enabled again on any
                // image failure, on a config error, on a failed submit, and after a successful
                // create.
                commitButton.setEnabled(false);

                showLoading();
                final List<BuyerGoodsUploadPicList> picList = new ArrayList<>();
                final List<File> files1 = imageGrid.getAddedFileList();
                // upload every image first, then submit the goods once all of them are done
                uploadManager.uploadImages(hostContext, files1, new BuyerUploadManager.UpLoadListener() {
                    // Single-element array so the anonymous listener can increment it. It counts
                    // finished uploads, and the payload is sent when it reaches the file count.
                    final int[] index = {0};

                    @Override
                    public void onUploadCompleted(int i, String fileId) {
                        index[0]++;

                        // Entries go into picList in arrival order, each carrying the index i that
                        // the manager reports, so position is kept in the entry rather than in
                        // list order.
                        BuyerGoodsUploadPicList cList = new BuyerGoodsUploadPicList(i, fileId);
                        picList.add(cList);
                        // With three files, the third completion sets the picture list and
                        // submits; buyerGoods decides between an update and a new upload.
                        if (index[0] == files1.size()) {
                            logger.debugFormat("BuyerUploadFragment", "全部上传成功 %s, %s", i, fileId);
                            goodsUpload.setPicList(picList);
                            if (buyerGoods != null) {
                                uploadManager.updateGoods(hostContext, goodsUpload, new UpdateCallback());
                            } else {
                                uploadManager.uploadGoods(hostContext, goodsUpload, new UpLoadCallback());
                            }
                        } else {
                            logger.debugFormat("BuyerUploadFragment", "第%s个上传成功 , %s", i, fileId);
                        }
                    }

                    @Override
                    public void onUploadFailed(int i, String fileId) {
                        logger.debugFormat("BuyerUploadFragment", "第%s个上传失败 , %s", i, fileId);

                        ToastUtils.showToast(String.format("第%s个图片上传失败 请重试：%s", i, fileId));
                        commitButton.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onGetConfigError() {
                        ToastUtils.showToastRes(R.string.error_qiniu_config);
                        commitButton.setEnabled(true);
                        hideLoading();
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * Ignores the cursor and reads buildings from the local database. It fills the list only in
     * create mode and preselects the first building. A failure is ignored, leaving buildings null.
     */
    private class GoodsAddressCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (buyerGoods == null) {
                buildings = (List<BuyerGoodsBuilding>) databaseManager.findAll(BuyerGoodsBuilding.class);
                if (!buildings.isEmpty()) {
                    goodsAddressVo.setBuildingName(buildings.get(0).getBuildingName());
                    buildingText.setText(buildings.get(0).getBuildingName());
                }
            }
            return null;
        }
    }

    /**
     * Shows the returned goods classes in a list dialog; picking one sets the type text and stores
     * only the class id in the payload.
     */
    class GoodsTypeListCallback extends LoaderManagerCallbackImpl {
        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        public void onSuccess(ObjectContainer response) {
            super.onSuccess(response);
            final List<BuyerGoodsGoodsClassVo> classVos = response.getValues();
            // The names array is final and in the same order as classVos, so the row index picks
            // both the label and the id.
            final String[] names = new String[classVos.size()];
            for (int i = 0; i < classVos.size(); i++) {
                names[i] = classVos.get(i).getGoodsClassName();
            }
            barViewManager.createListDialog(getResources().getString(R.string.buyer_goods_type), names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goodsTypeText.setText(names[which]);
                    goodsUpload.setGoodsClassVo(new BuyerGoodsUploadGoodsClassVo(classVos.get(which).getGoodsClassId()));
                }
            }).show();
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }
    }

    /**
     * Shows the returned events in a list dialog; the chosen row sets the activity text and the
     * payload's activity id.
     */
    class GoodsEventListCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        public void onSuccess(ObjectContainer response) {
            super.onSuccess(response);
            final List<GoodsEvent> events = response.getValues();
            final String[] names = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                names[i] = events.get(i).getActivityName();
            }
            barViewManager.createListDialog(getResources().getString(R.string.can_use_activity), names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activityText.setText(names[which]);
                    // The id is cast to int for the upload object, so a value outside the int
                    // range would wrap.
                    BuyerGoodsUploadActivityVo activityVo = new BuyerGoodsUploadActivityVo((int) events.get(which).getActivityId());
                    goodsUpload.setActivityVo(activityVo);
                }
            }).show();
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }
    }

    /**
     * For edit mode: success closes this screen by popping it off the fragment stack, and failure
     * only unlocks the commit button.
     */
    class UpdateCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
            commitButton.setEnabled(true);
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        public void onSuccess(ObjectContainer response) {
            super.onSuccess(response);
            fragmentStack.popTopFragment();
        }
    }

    /**
     * For create mode: success keeps this screen open, unlocks the button and shows a toast, and
     * failure only unlocks the button.
     */
    class UpLoadCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
            commitButton.setEnabled(true);
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        public void onSuccess(ObjectContainer response) {
            super.onSuccess(response);
            commitButton.setEnabled(true);
            ToastUtils.showToastRes(R.string.upload_success);
            logger.debugFormat("BuyerUploadFragment", "UpLoadCallback onSuccess: %s", response.toString());
        }
    }


}
