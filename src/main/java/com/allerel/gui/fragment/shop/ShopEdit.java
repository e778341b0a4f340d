/*
 * Adds, edits or shows a mini shop by mode from the arguments: 1 is a new shop, 2 edits base info,
 * 3 shows it read-only with a button that switches to mode 2. applyMode sets title, right button,
 * inputs, photo grid and QR code from the mode and a record, both on view creation and after
 * postLazyLoad fetches the record. Saving validates the inputs, compresses and uploads local
 * images, swaps their paths for returned URLs, posts the shop, then navigates as the arguments
 * ask. A flag routes activity results to either the QR code picker or the photo grid.
 */
package com.allerel.gui.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.gui.widget.AddImageView;
import com.base.common.gui.widget.ImageSelectorView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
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
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.widget.dialog.QrCodeDialog;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.UserManager;
import com.allerel.obj.UserEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopEdit extends BaseFragment {
    /**
     * Must stay within 1 to 3, because mode - 1 indexes titles and rightButtonTexts.
     */
    private int mode = 1;
    private ShopBean shopBean;
    private ImageSelectorView imageSelector;
    private String[] titles = {"添加店铺", "店铺基础信息", "店铺管理"};
    private String[] rightButtonTexts = {"提交申请", "保存", "修改"};
    /**
     * Shop name, address and WeChat account, in that order; filled by initViews.
     */
    private EditText[] inputs = new EditText[3];
    private TitleView titleView;
    private UrlImageView qrResultImage;
    private AddImageView picsView;
    /**
     * Holds either a local path picked from the album or a remote URL from the record;
     * uploadImagesThenSave tells them apart by the "http" prefix.
     */
    private String weixinQrCodeUrl;

    private View selectQrView;
    private View qrResultParent;
    private View parTipView;
    /**
     * Set when the album is opened for the QR code, so the next onActivityResult goes to the QR
     * code dialog instead of the photo grid.
     */
    private boolean awaitingAlbumPick = false;

    /**
     * Runs after a successful submit. When the arguments ask, it refreshes the user and broadcasts
     * "user_info_update" with the new user. It then either opens MyShopFragment and removes this
     * fragment 100 ms later, or pops the top fragment.
     */
    private void dismissLoadingDialog() {

        if (getArguments().getBoolean("needUpdateUser")) {
            showLoadingDialog(false);
            UserManager.getInstance().refreshUser(getContext(), new UserManager.UpdateUserListener() {
                @Override
                public void fail(String result, String notice) {
                }

                @Override
                public void success(UserEntity user) {
                    contentUpdateManager.notifyContentUpdate("user_info_update", user);
                }
            });
        }


        if (getArguments().getBoolean("toMyShop")) {
            startFragment(MyShopFragment.class, null);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentManager.getInstance().removeFragment(ShopEdit.this);
                }
            },100);
        }else {
            FragmentManager.getInstance().popTopFragment();
        }

    }

    /**
     * Triggers the selector's album path by passing its onClick a throwaway view that carries the
     * album button id, then sets awaitingAlbumPick so the result is taken as the QR code.
     */
    private void pickPhotoFromAlbum() {
        if (imageSelector == null) {
            imageSelector = new ImageSelectorView(getContext());
        }
        View view = new View(getContext());
        view.setId(R.id.image_selector_button_album);
        imageSelector.onClick(view);
        awaitingAlbumPick = true;
    }

    /**
     * Resets every input to disabled and empty, then refills them from the given record. Modes 1
     * and 2 re-enable the inputs and show the add tile and the QR delete button, while mode 3
     * hides them. The right button is disabled when the field shopBean is null, or in mode 3 when
     * canUpdate is not "1".
     */
    private void applyMode(int mode, ShopBean shopBean) {
        titleView.setTitle(titles[mode - 1]);
        titleView.setRightText(rightButtonTexts[mode - 1]);
        // These checks read the field rather than the parameter; every caller passes the field, so
        // the two agree.
        if (this.shopBean == null) {
            titleView.disableRight();
        } else if (this.shopBean != null && mode == 3 && !"1".equals(this.shopBean.canUpdate)) {
            titleView.disableRight();
        }
        parTipView.setVisibility(View.GONE);
        // The notice tip appears only outside mode 1, and only when the record carries a notice.
        if (shopBean != null && shopBean.notice != null && mode != 1) {
            parTipView.setVisibility(View.VISIBLE);
            ((TextView)(parTipView.findViewById(R.id.tip))).setText(shopBean.notice);
        }
        for (EditText inputView :
                inputs) {
            inputView.setEnabled(false);
            inputView.setText("");
        }
        if (shopBean != null) {
            inputs[0].setText(shopBean.storeName);
            inputs[1].setText(shopBean.address);
            inputs[2].setText(shopBean.weixinUserName);
        }
        if (mode == 1 || mode == 2) {
            for (EditText inputView :
                    inputs) {
                inputView.setEnabled(true);
            }
            picsView.setShowAdd(true);
            qrResultParent.findViewById(R.id.qrResultDel).setVisibility(View.VISIBLE);
        } else {
            picsView.setShowAdd(false);
            qrResultParent.findViewById(R.id.qrResultDel).setVisibility(View.GONE);
        }
        // Clearing before refilling keeps a second call, as after postLazyLoad, from appending the
        // record's pictures twice.
        picsView.clear();
        setWeixinQrCode(null);
        if (shopBean != null) {
            picsView.addItems(shopBean.pics);
            setWeixinQrCode(shopBean.weixinQrCode);
        }
        this.mode = mode;
    }

    /**
     * Treats every picture and QR code value that does not start with "http" as a local file to
     * upload, and submits at once when there are none. Otherwise it compresses and uploads them,
     * then replaces each local path with the upload URL at the same index, which relies on
     * outPutList keeping the order of list. If either step fails, a toast is shown and nothing is
     * submitted.
     */
    private void uploadImagesThenSave(final ShopBean target) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("resource", "advice-image");
        final ArrayList<String> list = new ArrayList<>();
        for (String file : target.pics) {
            if (!file.startsWith("http")) {
                list.add(file);
            }
        }
        // Added after the pictures, so a local QR code is the last entry of list and its URL is
        // the last upload result.
        if (!target.weixinQrCode.startsWith("http")) {
            list.add(target.weixinQrCode);
        }
        if (list.size() == 0) {
            submitShop(target);
        } else {
            BitmapHelper.compressImages(getHostActivity(), list, new BitmapHelper.CompressImages() {
                @Override
                public void complete(ArrayList<String> outPutList) {
                    FileUpload.uploadFiles(getHostActivity(), com.allerel.ApiUrls.qiniuConfigUrl, params, outPutList, new FileUpload.FileUploadCallback() {
                        @Override
                        public void onFiled() {
                            ToastUtils.showToast("图片上传失败");
                        }

                        @Override
                        public void onSucess(List<String> outPutList) {
                            // 用上传后的地址替换本地图片路径
                            for (int i = 0; i < list.size(); i++) {
                                String oldPic = list.get(i);
                                int x = target.pics.indexOf(oldPic);
                                if (x != -1) {
                                    target.pics.set(x, outPutList.get(i));
                                }
                            }
                            // For example, list [p1, p2, qr] with outputs [u1, u2, u3] sets the
                            // pictures to u1 and u2 and the QR code to u3. A QR code that was
                            // already a URL never equals an entry of list and stays as it is.
                            if (target.weixinQrCode.equals(list.get(outPutList.size() - 1))) {
                                target.weixinQrCode = outPutList.get(outPutList.size() - 1);
                            }
                            submitShop(target);

                        }
                    });
                }

                @Override
                public void failed() {
                    ToastUtils.showToast("图片压缩失败");
                }
            }, 1024 * 2, true);
        }
    }

    private void initViews(View contentView) {
        parTipView = contentView.findViewById(R.id.parTip);
        picsView = (AddImageView) contentView.findViewById(R.id.addImageView);
        picsView.setShowAdd(true);
        // Allows 4 to 6 shop photos; openNetSettings checks the minimum of 4 again before saving.
        picsView.setMinPic(4);
        picsView.setMaxPic(6);
        picsView.setSingleWith(DensityUtils.dpToPx(95));
        picsView.setImgAdd(R.mipmap.btn_tianjiazhaopian_dianneishijing);
        picsView.updateGridLayout();
        // Relabels the camera option in the grid's own selector dialog to ask for landscape shots.
        TextView photoTakeTitle = (TextView) picsView.getDialog().getSelectorView().findViewById(R.id.image_selector_button_photograph);
        photoTakeTitle.setText("拍照（请横向拍摄照片）");

        selectQrView = contentView.findViewById(R.id.selectQR);
        selectQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotoFromAlbum();
            }
        });
        qrResultParent = contentView.findViewById(R.id.qrResultPar);
        qrResultImage = (UrlImageView) qrResultParent.findViewById(R.id.qrResult);
        qrResultParent.findViewById(R.id.qrResultDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the value makes the next save fail its QR code check until a new code
                // is picked.
                weixinQrCodeUrl = null;
                selectQrView.setVisibility(View.VISIBLE);
            }
        });
        inputs[0] = (EditText) contentView.findViewById(R.id.shopName);
        inputs[1] = (EditText) contentView.findViewById(R.id.shopAddress);
        inputs[2] = (EditText) contentView.findViewById(R.id.weiChatAccount);
    }

    /**
     * Sends the first picture as the cover and the rest as one comma-joined string: [a, b, c, d]
     * gives cover a and pics "b,c,d". substring(1) drops the leading comma, so at least two
     * pictures are needed, which the 4-picture check ensures. When a record exists, the request
     * goes to the update URL with its storeId.
     */
    private void submitShop(ShopBean target) {
        JsonObject data = new JsonObject();
        data.addProperty("storeName", target.storeName);
        data.addProperty("address", target.address);
        data.addProperty("weixinUserName", target.weixinUserName);
        data.addProperty("weixinQrCode", target.weixinQrCode);
        data.addProperty("cover", target.pics.get(0));
        String url = ApiUrls.ministoreAddUrl;
        if (shopBean != null) {
            url = ApiUrls.ministoreUpdateUrl;
            data.addProperty("storeId", shopBean.storeId);
        }
        String pics = "";
        for (int i = 1; i < target.pics.size(); i++) {
            pics += "," + target.pics.get(i);
        }
        data.addProperty("pics", pics.substring(1));
        showLoading();
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(data)).send(url, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                // Replaces the ADJUST_RESIZE mode that onViewCreated set on the host window,
                // before navigating away.
                getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                ToastUtils.showToast("提交成功");
                // Takes these fragments off the stack before dismissLoadingDialog navigates.
                FragmentManager.getInstance().removeFragmentsByClass(ShopManage.class);
                FragmentManager.getInstance().removeFragmentsByClass(ShopWelcome.class);
                dismissLoadingDialog();
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }
        });
    }

    /**
     * A null code shows the picker view again and any other value hides it; the image URL is set
     * in both cases.
     */
    private void setWeixinQrCode(String qrCode) {
        weixinQrCodeUrl = qrCode;
        if (weixinQrCodeUrl != null) {
            selectQrView.setVisibility(View.GONE);
            qrResultImage.setUrl(weixinQrCodeUrl);
        } else {
            selectQrView.setVisibility(View.VISIBLE);
            qrResultImage.setUrl(weixinQrCodeUrl);
        }
    }

    /**
     * In mode 3 the button only switches to editing in mode 2, with no request. Otherwise it
     * checks name, address, at least 4 photos, QR code and WeChat account in that order, stopping
     * with a toast at the first gap. It then passes the filled record to uploadImagesThenSave.
     */
    private void openNetSettings() {
        if (mode == 3) {
            applyMode(2, shopBean);
        } else {
            ShopBean target = new ShopBean();
            Editable shopNameEdit = inputs[0].getEditableText();
            String shopName = shopNameEdit.toString();
            if (TextUtils.isEmpty(shopName)) {
                ToastUtils.showToast("请输入店铺名称");
                return;
            }
            target.storeName = shopName;
            Editable shopAddressEdit = inputs[1].getEditableText();
            String shopAddress = shopAddressEdit.toString();
            if (TextUtils.isEmpty(shopAddress)) {
                ToastUtils.showToast("请输入店铺地址");
                return;
            }
            target.address = shopAddress;
            if (picsView.getAllFilePath() == null || picsView.getAllFilePath().size() < 4) {
                ToastUtils.showToast("至少需要4张店内实景图");
                return;
            }
            target.pics = (ArrayList) picsView.getAllFilePath();
            if (TextUtils.isEmpty(weixinQrCodeUrl)) {
                ToastUtils.showToast("请上传您的微信二维码");
                return;
            }
            target.weixinQrCode = weixinQrCodeUrl;
            Editable weiChatAccountEdit = inputs[2].getEditableText();
            String weixinUserName = weiChatAccountEdit.toString();
            if (TextUtils.isEmpty(weixinUserName)) {
                ToastUtils.showToast("请输入您的微信账号");
                return;
            }
            target.weixinUserName = weixinUserName;
            uploadImagesThenSave(target);
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mode has already been read from the arguments in onCreate, which runs before the view is
        // created.
        titleView = createTitleView(titles[mode - 1]);
        titleView.setRightText(rightButtonTexts[mode - 1]);
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetSettings();
            }
        });
        View contentView = inflater.inflate(R.layout.fm_shop_edit, null);
        // A new shop gets a bottom commit bar and an agreement link; the commit button calls the
        // same openNetSettings as the title button, which stays disabled.
        if (this.shopBean == null) {
            titleView.disableRight();
            contentView.findViewById(R.id.parCommit).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tvCommit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNetSettings();
                }
            });
            //设置使用协议
            TextView rule = (TextView) contentView.findViewById(R.id.rule);
            rule.setText(HtmlUtil.parseHtml("点击提交申请代表您同意<font color='#ff6a3c'>《星禾微信小店铺使用协议》</font>"));
            contentView.findViewById(R.id.rule).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewFragment.open("星禾微信小店铺使用协议", ApiUrls.ministoreAgreementUrl);
                }
            });
        }
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parTipView.setVisibility(View.GONE);
            }
        });
        // Must run here, before onViewCreated calls applyMode, which uses the views this finds.
        initViews(contentView);

        return new RefreshLoadLayout(getHostActivity(), titleView, contentView, null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (awaitingAlbumPick) {
            File file = imageSelector.getResultFile(requestCode, resultCode, data);
            if (file != null) {
                QrCodeDialog dialog = new QrCodeDialog(getContext(), file.getAbsolutePath()) {
                    @Override
                    protected void onSure(String url) {
                        setWeixinQrCode(url);
                    }
                };
                dialog.show();
            }
            // The flag is cleared even when no file came back, so later results go to the photo
            // grid.
            awaitingAlbumPick = false;
        } else {
            picsView.handleSelectResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopBean = (ShopBean) getArguments().getSerializable("data");
        mode = getArguments().getInt("mode", 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ADJUST_RESIZE resizes the window while the keyboard is shown.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        applyMode(mode, shopBean);
    }

    @Override
    protected boolean postLazyLoad() {
        // A new shop has nothing to fetch. Otherwise the record is reloaded by storeId and
        // applyMode runs again with the server data, and a failed load shows the empty state.
        if (mode == 1 || shopBean == null) {
            return false;
        }
        NetUtils.newGetter(getContext()).addQueryStringParameter("storeId", shopBean.storeId).send(ApiUrls.ministoreBaseInfoUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                shopBean = (ShopBean) container.getResult();
                applyMode(mode, shopBean);
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected Class getClassT() {
                return ShopBean.class;
            }
        });
        return true;
    }
}
