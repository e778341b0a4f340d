/*
 * Screen for adding a new shop item or editing an existing one. When the "data" argument carries a
 * ShopGoods, that item is edited; otherwise a new one is added. Pressing save validates the name
 * and requires at least three pictures, then builds a fresh ShopGoods and hands it to uploadPics.
 * uploadPics compresses and uploads only the local picture paths and swaps the returned links into
 * the list. submitGoods then posts to the add or update URL, with the "id" argument as the store
 * id, and closes the screen on success.
 */
package com.allerel.gui.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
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

public class ShopGoodsEdit extends BaseFragment {
    private AddImageView addImageView;
    /**
     * The item being edited, read from the "data" argument in onCreate before createContentView
     * picks the title. Null means add mode, which selects the add title and the add URL.
     */
    private ShopGoods editGoods;
    private TitleView titleView;

    /**
     * 上传图片
     */
    private void uploadPics(final ShopGoods goods) {
        HashMap<String, String> params = new HashMap<>();
        params.put("resource", "advice-image");
        // Paths that do not start with "http" count as local files that still need uploading;
        // existing links are kept unchanged. For a list holding one remote link and the path
        // /sd/b.jpg, only /sd/b.jpg is uploaded.
        final ArrayList<String> noLinks = new ArrayList<>();
        for (String pic : goods.getPics()) {
            if (!pic.startsWith("http")) {
                noLinks.add(pic);
            }
        }
        // With no local files, the compress and upload steps are skipped and the item is submitted
        // right away.
        if (noLinks.size() != 0) {
            BitmapHelper.compressImages(getHostActivity(), noLinks, new BitmapHelper.CompressImages() {
                @Override
                public void complete(ArrayList<String> compressFiles) {
                    FileUpload.uploadFiles(getHostActivity(),
                            com.allerel.ApiUrls.qiniuConfigUrl,
                            params,
                            compressFiles, new FileUpload.FileUploadCallback() {

                                @Override
                                public void onFiled() {
                                    // A failed upload only shows a toast. Nothing is submitted,
                                    // and the user can press save again.
                                    ToastUtils.showToast("图片上传失败");
                                }


                                @Override
                                public void onSucess(List<String> links) {
                                    // Maps each uploaded link back to its local path by position,
                                    // which relies on links coming back in the same order as
                                    // noLinks. Writing each link at its path's index keeps the
                                    // picture order the user chose.
                                    for (int i = 0; i < noLinks.size(); i++) {
                                        String filePath = noLinks.get(i);
                                        int offset = goods.getPics().indexOf(filePath);
                                        if (offset != -1) {
                                            goods.getPics().set(offset, links.get(i));
                                        }
                                    }
                                    // Submission runs only after the replacements, so the picUrls
                                    // sent to the server hold links rather than local paths.
                                    submitGoods(goods);
                                }
                            });
                }

                @Override
                public void failed() {
                    ToastUtils.showToast("图片压缩失败");
                }
            }, 2048, true);
        } else {
            submitGoods(goods);
        }
    }

    /**
     * Sends the name, the price and the comma-joined picture list. The store item id is taken from
     * editGoods, because the goods object built in saveGoods never has storeItemId set.
     */
    private void submitGoods(ShopGoods goods) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("storeId", getArguments().getString("id"));
        jsonObject.addProperty("itemName", goods.getItemName());
        jsonObject.addProperty("price", goods.getSalePrice());
        String url = ApiUrls.ministoreItemAddUrl;
        if (editGoods != null) {
            url = ApiUrls.ministoreItemUpdateUrl;
            jsonObject.addProperty("storeItemId", editGoods.getStoreItemId());
        }
        String join = "";
        // Each picture is prefixed with a comma, and substring(1) drops the first comma, so [a, b,
        // c] becomes "a,b,c". saveGoods guarantees at least three pictures, so join is never empty
        // here.
        for (int i = 0; i < goods.getPics().size(); i++) {
            join += "," + goods.getPics().get(i);
        }

        jsonObject.addProperty("picUrls", join.substring(1));

        showLoading();
        NetUtils.newPoster(getHostActivity())
                .setStringEntity(JsonUtils.toUrlParams(jsonObject))
                .send(url, new FragmentNetRequestCallback() {

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer oc) {
                        ToastUtils.showToast("提交成功");
                        // On success the screen removes itself from the fragment stack, returning
                        // to the previous fragment.
                        FragmentManager.getInstance().popTopFragment();
                    }
                });

    }


    /**
     * Validation stops at the first failed check and shows a toast. The empty-name check runs
     * first, then the check for fewer than three pictures.
     */
    private void saveGoods() {
        String name = ((EditText) getContentView().findViewById(R.id.name)).getEditableText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("请填写商品名称");
            return;
        }

        if (addImageView.getAllFilePath().size() < 3) {
            ToastUtils.showToast("至少3张商品图片");
            return;
        }


        String salePrice = ((EditText) getContentView().findViewById(R.id.price)).getEditableText().toString();
        // -1 marks an empty or unparsable price. Parse errors are caught and logged, so they do
        // not stop the save.
        double price = -1;
        try {
            price = Double.parseDouble(salePrice);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The price text is rebuilt from the parsed double, so the server receives Java's double
        // formatting: "12" becomes "12.0" and "9.90" becomes "9.9". An invalid price leaves
        // signPrice empty.
        String signPrice = "";
        if (price != -1) {
            signPrice += price;
        }

        ShopGoods shopGoods = new ShopGoods();
        shopGoods.setItemName(name);
        shopGoods.setSalePrice(signPrice);
        // The cast requires getAllFilePath to return an ArrayList. This list becomes the goods'
        // pics, which uploadPics then edits in place.
        shopGoods.setPics((ArrayList<String>) addImageView.getAllFilePath());
        uploadPics(shopGoods);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fm_shop_goods_edit, null);
        addImageView = (AddImageView) view.findViewById(R.id.addImageView);
        addImageView.setShowAdd(true);
        // The picker allows 3 to 20 pictures; saveGoods checks the minimum of 3 again before
        // saving.
        addImageView.setMinPic(3);
        addImageView.setMaxPic(20);
        addImageView.setSingleWith(DensityUtils.dip2px(95));
        addImageView.setImgAdd(R.mipmap.btn_tianjiazhaopian_dianneishijing);
        addImageView.updateGridLayout();


        // The default title depends on the mode; a "title" argument, when present, replaces it.
        titleView = createTitleView(editGoods == null ? "添加商品" : "商品编辑");
        if (getArguments().getString("title") != null) {
            titleView.setTitle(getArguments().getString("title"));
        }

        titleView.setRightText("保存");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                saveGoods();
            }
        });
        return new RefreshLoadLayout(getContext(), titleView, view, null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Picker results arrive through the fragment, so they are forwarded here for addImageView
        // to add the chosen images.
        addImageView.handleSelectResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editGoods = (ShopGoods) getArguments().getSerializable("data");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In edit mode the form is prefilled, and the price field shows the raw salePrice rather
        // than a formatted view string.
        if (editGoods != null) {
            ((TextView) getContentView().findViewById(R.id.name)).setText(editGoods.getItemName());
            // When a purchase price view is present, a label showing it is made visible beside the
            // price, and the price text is right-aligned.
            if (!TextUtils.isEmpty(editGoods.getPurchasePriceView())) {
                ((TextView) getContentView().findViewById(R.id.tv1)).setVisibility(View.VISIBLE);
                ((TextView) getContentView().findViewById(R.id.price)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                ((TextView) getContentView().findViewById(R.id.tv1)).setText(HtmlUtil.parseHtml("售价 <font color='#979797'>" + editGoods.getPurchasePriceView() + "</font>"));
            }
            ((TextView) getContentView().findViewById(R.id.price)).setText(editGoods.getSalePrice());
            addImageView.addItems(editGoods.getPics());
        }


    }


    @Override
    protected boolean postLazyLoad() {
        return false;
    }


}
