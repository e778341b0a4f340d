/*
 * Shows a share panel that sends one item, a plain link or one image to Weixin, either to a single
 * chat or to the timeline. One of `setGoodsDetail`, `setShareUrl` or `setShareImage` fills the
 * shared state before the user taps. `onClick` then routes by `shareType` and by the selected tab.
 * In image mode, `checkShareFile` caps the list, `download` fetches any pictures missing from the
 * disk cache one by one, and `toShareView` sends the cached files in an explicit intent. In link
 * mode, `shareUrl` or `shareListUrl` passes a web page to `WeixinManager.shareWebpage`.
 */
package com.allerel.gui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.AnalyticsHelper;
import com.base.common.ImageLoader;
import com.base.common.tools.FileUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AppConstants;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.ItemDetail;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.WeixinManager;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailPicList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareView extends LinearLayout implements View.OnClickListener, AppConstants {

    /**
     * Set by the progress dialog's cancel listener and read by the download callbacks, so a
     * cancelled download chain stops after the load already in flight.
     */
    private boolean dialogCancel = false;
    private View top;
    /**
     * 微信好友
     */
    private View shareToWeiXinFriend;
    /**
     * 微信朋友圈
     */
    private View shareToWeiXinFriends;
    /**
     * 微信Api管理
     */
    private WeixinManager weiXinApiManager;
    private ImageLoader thumbnailManager;
    private ItemDetail goodsDetail;
    private String url;
    private String title;
    private String descT;
    /**
     * `normalPar` and `storePar` are swapped by the tab listeners: the store tab shows `storePar`
     * and every other tab shows `normalPar`.
     */
    private View normalPar;
    private View storePar;
    private View shareImg;
    private View shareUrl;
    private View shareStore;
    private View desc;
    private BaseFragment fragment;
    /**
     * 0 means item mode, where taps depend on the selected tab; `setShareUrl` sets 1, which sends
     * every tap to `shareListUrl`.
     */
    private int shareType = 0;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weiXinApiManager = WeixinManager.getInstance();
        thumbnailManager = ImageLoader.getInstance();
        // Inflated without a parent and then added with MATCH_PARENT, so the layout fills this
        // view whatever its root declares.
        View thisView = LayoutInflater.from(context).inflate(R.layout.layout_share, null);
        top = thisView.findViewById(R.id.top);
        shareToWeiXinFriend = thisView.findViewById(R.id.layout_share_button_weixin_friend);
        shareToWeiXinFriend.setOnClickListener(this);
        shareToWeiXinFriends = thisView.findViewById(R.id.layout_share_button_weixin_friends);
        shareToWeiXinFriends.setOnClickListener(this);

        addView(thisView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        normalPar = thisView.findViewById(R.id.normalPar);
        storePar = thisView.findViewById(R.id.storePar);
        storePar.setOnClickListener(this);
        shareUrl = thisView.findViewById(R.id.shareUrl);
        shareUrl.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                v.setSelected(true);
                shareImg.setSelected(false);
                shareStore.setSelected(false);
                // The description view is shown only on the image tab; the link tab hides it but
                // keeps its space.
                desc.setVisibility(INVISIBLE);
                storePar.setVisibility(GONE);
                normalPar.setVisibility(VISIBLE);
            }
        });
        // Link mode is the default tab, which matches `desc` starting INVISIBLE at the end of the
        // constructor.
        shareUrl.setSelected(true);
        shareImg = thisView.findViewById(R.id.shareImg);
        shareImg.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                v.setSelected(true);
                shareUrl.setSelected(false);
                shareStore.setSelected(false);
                desc.setVisibility(VISIBLE);
                storePar.setVisibility(GONE);
                normalPar.setVisibility(VISIBLE);
            }
        });
        shareStore = thisView.findViewById(R.id.shareStore);
        shareStore.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                v.setSelected(true);
                shareUrl.setSelected(false);
                shareImg.setSelected(false);
                // The store tab leaves `desc` as it was and only swaps the two panels.
                storePar.setVisibility(VISIBLE);
                normalPar.setVisibility(GONE);
            }
        });

        desc = thisView.findViewById(R.id.desc);
        desc.setVisibility(INVISIBLE);
    }

    /**
     * Returns silently if the Weixin check fails or there are no pictures. Only the first 9 paths
     * are kept, so 12 pictures share as 9. The full list is shared in every case, but only paths
     * without an existing disk-cache file are downloaded first.
     */
    private void checkShareFile(List<String> picDetails, final int shareType) {
        if (!weiXinApiManager.checkWeixinInstalled(true)) {
            return;
        }
        if (picDetails == null || picDetails.isEmpty()) {
            return;
        }
        // `subList` returns a view of the caller's list, not a copy.
        if (picDetails.size()>9){
            picDetails = picDetails.subList(0, 9);
        }
        final List<String> allPaths = picDetails;
        List<String> downloadList = new ArrayList<>();
        for (String path : allPaths) {
            File bitmapFileFromDiskCache = ImageLoader.getInstance().getBitmapUtils(getContext()).getBitmapFileFromDiskCache(path);
            if (bitmapFileFromDiskCache == null || !bitmapFileFromDiskCache.exists()) {
                downloadList.add(path);
            }
        }
        if (downloadList.isEmpty()) {
            // 图片都已缓存,直接分享
            toShareView(allPaths, shareType);
        } else {
            // 需要下载
            dialogCancel = false;
            // A fresh off-screen ImageView serves only as the load target, so that each picture
            // gets fetched into the cache.
            loadImage = new ImageView(getContext());
            download(allPaths, downloadList, 0, shareType);
        }

    }

    private ProgressDialog dialog;
    private ImageView loadImage;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Loads `download.get(index)` and, on success, calls itself with index + 1. With 3 missing
     * pictures the dialog reads 1/3, 2/3, then 3/3, and after the last one `toShareView` shares
     * all of `all`. The dialog is created once and reused across runs; cancelling it only sets
     * `dialogCancel`.
     */
    private void download(final List<String> all, final List<String> download, final int index, final int type) {
        if (dialog == null) {
            dialog = new ProgressDialog(getContext());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogCancel = true;
                }
            });
        }
        dialog.setMessage("正在下载" + (index + 1) + "/" + download.size());
        if (!dialog.isShowing()) {
            VdsAgent.showDialog(dialog);
        }
        thumbnailManager.display(loadImage, getContext(), download.get(index), new BitmapLoadCallBack<ImageView>() {

            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                // Any failure ends the chain with the dialog dismissed; the toast is skipped when
                // the user had already cancelled.
                if (dialogCancel) {
                    dismissDialog();
                } else {
                    ToastUtils.showToast("下载图片失败,请重试");
                    dismissDialog();
                }
            }

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                if (dialogCancel) {
                    dismissDialog();
                } else {
                    if (index + 1 < download.size()) {
                        download(all, download, index + 1, type);
                    } else {
                        toShareView(all, type);
                    }
                }
            }
        });
    }

    public void hide() {
    }

    /**
     * With `shareType` 1, only the timeline button's id selects the timeline and every other
     * registered view shares to a single chat. Otherwise a missing `goodsDetail` stops the tap.
     * The two share buttons pick image sharing (type 1 for a chat, 2 for the timeline) when the
     * image tab is selected, and link sharing otherwise.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        hide();
        if (shareType == 1) {
            shareListUrl(R.id.layout_share_button_weixin_friends == v.getId());
        } else {
            if (goodsDetail == null) {
                ToastUtils.showToast("分享数据有误");
                return;
            }
            switch (v.getId()) {
                case R.id.layout_share_button_weixin_friend:
                    AnalyticsHelper.getInstance().onEvent("share_to_weixin_friend");
                    if (shareImg.isSelected()) {
                        checkShareFile(goodsDetail.getPicDetails(), 1);
                    } else {
                        shareUrl(false);
                    }
                    break;
                case R.id.layout_share_button_weixin_friends:
                    AnalyticsHelper.getInstance().onEvent("share_to_weixin_time_line");
                    if (shareImg.isSelected()) {
                        checkShareFile(goodsDetail.getPicDetails(), 2);
                    } else {
                        shareUrl(true);
                    }
                    break;
                // Posts `{"itemId": ...}` to the store-sync URL through the fragment's callback
                // type. Without a fragment the tap does nothing.
                case R.id.storePar:
                    if (fragment != null) {
                        fragment.showLoading();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("itemId", goodsDetail.getItemId());
                        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toJson(jsonObject)).send(ApiUrls.ministoreItemSyncUrl, fragment.new FragmentNetRequestCallback() {
                            @Override
                            protected void onSucceeded(ObjectContainer resocr) {
                                ToastUtils.showToast("同步成功");
                            }

                            @Override
                            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Shares the stored link fields without a thumbnail.
     */
    private void shareListUrl(boolean isTimeline) {
        weiXinApiManager.shareWebpage(url, title, descT, null, isTimeline);
    }

    /**
     * The thumbnail comes from the first picture, with the launcher icon id passed as the
     * fallback. It is scaled to 100x100 and the source bitmap is recycled. The link is built from
     * the item id, the title falls back to a fixed shop name when the item name is null, and a
     * price of 0 or less shows "?" in the description.
     */
    private void shareUrl(boolean isTimeline) {
        String picUrl = null;
        if (goodsDetail.getPicDetails().size() != 0) {
            picUrl = goodsDetail.getPicDetails().get(0);
        }
        Bitmap thumb = null;
        Bitmap b = thumbnailManager.loadLocalBitmap(getContext(), picUrl, R.mipmap.icon_launcher);
        if (b != null) {
            thumb = Bitmap.createScaledBitmap(b, 100, 100, true);
            b.recycle();
        }
        String url = String.format(com.allerel.ApiUrls.goodsShareUrl, goodsDetail.getItemId());
        String title;
        if (goodsDetail.getItemName() == null) {
            title = "示例商城-快时尚服装闪批平台";
        } else {
            title = goodsDetail.getItemName();
        }
        String desc = "只需" + (goodsDetail.getSalePrice() > 0 ? goodsDetail.getSalePrice() + "" : "?") + "元，广州女装源头货，买手精选，一件起批，赶紧来示例商城进货吧！";
        weiXinApiManager.shareWebpage(url, title, desc, thumb, isTimeline);
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An item flagged for store sync reveals the store tab and selects it with `performClick`,
     * which runs that tab's listener. Otherwise the tabs keep their current state.
     */
    public void setGoodsDetail(ItemDetail goodsDetail) {
        this.goodsDetail = goodsDetail;
        if (this.goodsDetail != null && this.goodsDetail.isSyncItemToStore()) {
            shareStore.setVisibility(VISIBLE);
            shareStore.performClick();
        }
    }

    /**
     * The older goods-detail screens hold an obj.GoodsDetail: its id, name, price and pictures are
     * shared as an item.
     */
    public void setGoodsDetail(GoodsDetail detail) {
        ItemDetail item = new ItemDetail();
        item.setItemId(String.valueOf(detail.getGoodsId()));
        item.setItemName(detail.getGoodsName());
        item.setSalePrice(detail.getGoodsPrice());
        // The picture list is always non-null, even when `getPicList()` is null, so later `size()`
        // calls have a list to work on.
        item.setPicDetails(new ArrayList<String>());
        if (detail.getPicList() != null) {
            for (GoodsDetailPicList pic : detail.getPicList()) {
                item.getPicDetails().add(pic.getPicName());
            }
        }
        setGoodsDetail(item);
    }

    /**
     * Dismisses any progress dialog, then looks up each URL's disk-cache file and skips URLs
     * without one. For a chat share (type 1) each file is copied beside itself with ".jpg"
     * appended. The file URIs go out as ACTION_SEND_MULTIPLE aimed at a fixed Weixin activity for
     * chat or timeline. If no file is found, a toast is shown, and a failed launch is caught and
     * shown as a toast.
     */
    private void toShareView(List<String> souce, final int type) {
        dismissDialog();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String url : souce) {
            File file = ImageLoader.getInstance().getBitmapUtils(getContext()).getBitmapFileFromDiskCache(url);
            // 得到原文件
            if (file != null) {
                File start = file;
                if (type == 1) {
                    // 发给好友时复制一份带.jpg后缀的文件
                    File out = new File(start.getParentFile().getAbsolutePath(), start.getName() + ".jpg");
                    FileUtils.copyFile(out.getAbsolutePath(), start.getAbsolutePath());
                    imageUris.add(Uri.fromFile(out));
                } else {
                    imageUris.add(Uri.fromFile(file));
                }
            }
        }
        if (imageUris.isEmpty()) {
            ToastUtils.showToast("获取图片失败!");
        } else {
            Intent shareIntent = new Intent();
            shareIntent.putExtra(Intent.EXTRA_TEXT, goodsDetail.getItemName());
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            shareIntent.setType("image/*");
            shareIntent.putExtra("Kdescription", goodsDetail.getItemName());
            if (type == 1) {
                shareIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            } else {
                shareIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            }
            try {
                getContext().startActivity(Intent.createChooser(shareIntent, "分享"));
            } catch (Exception e) {
                ToastUtils.showToast("调起微信失败");
            }
        }
    }

    /**
     * Hides the top section, selects the link tab and switches to link mode, so every later tap
     * goes to `shareListUrl`. An empty description falls back to a fixed slogan.
     */
    public void setShareUrl(String url, String title, String descT) {
        this.url = url;
        this.title = title;
        this.descT = descT;
        top.setVisibility(GONE);
        shareUrl.performClick();
        shareType = 1;
        if (TextUtils.isEmpty(title)) {
            this.title = "示例商城";
        }
        if (TextUtils.isEmpty(this.descT)) {
            this.descT = "优选大牌供应商，只为店主供好货";
        }
    }

    /**
     * Wraps the single image in a fresh item and selects the image tab. `shareType` is left as it
     * is, so with the default 0 either share button runs `checkShareFile` on that one picture.
     */
    public void setShareImage(String imgUrl, String shareTitle, String shareDesc) {
        goodsDetail = new ItemDetail();
        goodsDetail.setPicDetails(new ArrayList<String>());
        goodsDetail.getPicDetails().add(imgUrl);
        this.url = imgUrl;
        this.title = shareTitle;
        this.descT = shareDesc;
        top.setVisibility(GONE);
        shareImg.performClick();
        if (TextUtils.isEmpty(title)) {
            this.title = "示例商城";
        }
        if (TextUtils.isEmpty(this.descT)) {
            this.descT = "优选大牌供应商，只为店主供好货";
        }
    }
}
