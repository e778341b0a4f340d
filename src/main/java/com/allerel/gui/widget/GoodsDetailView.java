/*
 * Renders one goods detail screen. Once the layout is inflated, onFinishInflate looks up the child
 * views and wires the special panel and cart views; bindGoodsDetail later fills the pictures,
 * name, price, sales progress, attribute rows and buy button from a GoodsDetail. Clicks on the buy
 * button and the panel shadow go through the add-to-cart listener, whose answer decides whether
 * the special selector panel toggles, while cart clicks go to the cart listener. bindGoodsDetail
 * must run after inflation because it uses the looked-up views without null checks, and it ends by
 * starting a DetailLoadTask for this view.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.FlipperAdapter;
import com.base.common.gui.widget.FlipperItem;
import com.base.common.gui.widget.FlipperView;
import com.base.common.gui.widget.OnFlipperItemClickListener;
import com.base.framework.FrameworkUtil;
import com.allerel.R;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailPicList;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailView extends RelativeLayout implements View.OnClickListener, OnFlipperItemClickListener {

    private View specialPanel;
    private GoodsSpecialSelectorView selectorView;
    private GoodsDetail goodsDetail;
    private AddToCartListener addToCartListener;
    private CartClickListener cartClickListener;
    private FlipperAdapter picAdapter;
    /**
     * Backing list for the picture flipper adapter; each bindGoodsDetail call appends one
     * FlipperItem per picture of the bound detail.
     */
    private List<FlipperItem> picList = new ArrayList<FlipperItem>();
    private FlipperView pictureFlipper;
    private TextView priceView;
    private TextView goodsNameView;
    private TextView fabricView;
    private TextView sizeView;
    private TextView colorView;
    private View shareButton;
    private TextView packCountView;
    private TextView remarkView;
    private ShareView shareView;
    private ImageView collectIcon;
    TextView countView;
    private TextView buyButton;
    private ProgressBar progressBar;
    View bottomBar;
    private View cartLayout;
    private View cartButton;

    Animation enterAnimation;

    public GoodsDetailView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, and it also creates detailHelper bound to this view.
     */
    public GoodsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detailHelper = new DetailViewHelper(this);
    }

    /**
     * Any state other than VISIBLE, including GONE, becomes VISIBLE, so a second call after GONE
     * leaves the panel INVISIBLE rather than GONE.
     */
    public void toggleSpecialPanel() {
        specialPanel.setVisibility(specialPanel.getVisibility() ==
                View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * start and end are compared with System.currentTimeMillis, so they are epoch milliseconds,
     * and the sale window includes both ends.
     */
    public void bindGoodsDetail(long start, long end, final GoodsDetail detail) {
        goodsDetail = detail;
        shareView.setGoodsDetail(detail);
        for (GoodsDetailPicList pic : detail.getPicList()) {
            String picUrl = pic.getPicName();
            FlipperItem info = new FlipperItem();
            info.imageUrl = picUrl;
            picList.add(info);
        }
        // Every bind builds a new adapter over the accumulated list and replaces the flipper's
        // previous one.
        picAdapter = new FlipperAdapter(getContext(), picList, this);
        pictureFlipper.setPagerAdapter(picAdapter);
        pictureFlipper.setHeight(FrameworkUtil.getPictureHeight(getContext()));


        goodsNameView.setText(detail.getGoodsName());
        priceView.setText(String.format("￥%s", detail.getGoodsPackPrice()));


        // A stock of zero or less shows a full bar, which also keeps the division below from
        // dividing by zero.
        int stock = detail.getGoodsStorage();
        if (stock <= 0) {
            progressBar.setProgress(100);
        } else {
            int soldOut = detail.getGoodsSaleNum();
            // Truncated integer percentage of sold to stock: 50 sold of 200 in stock gives 5000 /
            // 200 = 25.
            progressBar.setProgress(soldOut * 100 / stock);
        }
        packCountView.setText(String.format("%d件起团，已团%d件",
                detail.getNumberOfGroups(), detail.getGoodsSaleNum()));
        // subColor tints only the label part of each attribute row, not its value.
        int textColor = getResources().getColor(R.color.subColor);

        String colorTitle = String.format("颜色：%s", detail.getColors());
        SpannableString colorSpan = new SpannableString(colorTitle);
        ForegroundColorSpan fSpan = new ForegroundColorSpan(textColor);
        // Characters 0 up to 3 (exclusive) are the two-character label plus the full-width colon,
        // so only the label is tinted and the value keeps the view's own text color.
        colorSpan.setSpan(fSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorView.setText(colorSpan);

        String sizeTitle = String.format("尺寸：%s", detail.getSizes());
        SpannableString sizeSpan = new SpannableString(sizeTitle);
        sizeSpan.setSpan(new ForegroundColorSpan(textColor), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeView.setText(sizeSpan);

        String fabricTitle = String.format("面料：%s", detail.getFabric());
        SpannableString fabricSpan = new SpannableString(fabricTitle);
        fabricSpan.setSpan(new ForegroundColorSpan(textColor), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fabricView.setText(fabricSpan);

        String remarkTitle = String.format("备注：%s", detail.getRemark());
        SpannableString remarkSpan = new SpannableString(remarkTitle);
        remarkSpan.setSpan(new ForegroundColorSpan(textColor), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remarkView.setText(remarkSpan);

        // These three click listeners are set only here, so the share, favorite and buy views do
        // not respond before the first bind.
        shareButton.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        buyButton.setOnClickListener(this);



        long now = System.currentTimeMillis();

        // When the framework disables the sale-time check, the button's enabled state and
        // background stay as the layout or the previous bind left them.
        if (!FrameworkUtil.isSaleTimeCheckDisabled(getContext())) {
            // With start 1000 and end 2000, a now of 2000 still enables the button while 2001
            // disables it.
            if ((now <= end) && (now >= start)) {
                //未过期
                buyButton.setEnabled(true);
                buyButton.setBackgroundColor(getResources().getColor(R.color.addCart));
            } else {
                buyButton.setEnabled(false);
                buyButton.setBackgroundColor(getResources().getColor(R.color.subColor));
            }
        }


        // The selector receives the same detail so its choices match what this view shows.
        selectorView.setGoodsDetail(detail, false);
        loadGoodsDetail();


    }

    @Override
    public void onFlipperItemClick(FlipperItem objInfo) {

    }

    /**
     * Each call creates and executes a new DetailLoadTask for this view, so every bind starts
     * another load.
     */
    public void loadGoodsDetail () {
        DetailLoadTask task = new DetailLoadTask(this);
        task.execute();
    }

    /**
     * The panel shadow and the buy button share one path: the panel toggles only when a listener
     * is set and its onAddToCartClick returns true, so with no listener neither click does
     * anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.special_panel_shadow:
            case R.id.buy:
                if (addToCartListener != null && addToCartListener.onAddToCartClick())
                    toggleSpecialPanel();
                break;
            case R.id.share_button:
                shareView.setVisibility(View.VISIBLE);
                break;
            // Both the cart button and its surrounding layout forward to the same cart listener,
            // and nothing happens when none is set.
            case R.id.cart:
            case R.id.cart_layout:
                if (cartClickListener != null) cartClickListener.onCartClick();
                break;
        }
    }

    /**
     * Children exist only after inflation, so the lookups happen here; the fields that
     * bindGoodsDetail and onClick use are assigned here, which is why binding must come
     * afterwards.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureFlipper = (FlipperView)findViewById(R.id.flipper_view);
        goodsNameView = (TextView)findViewById(R.id.goods_name);
        priceView = (TextView)findViewById(R.id.price);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        shareButton = findViewById(R.id.share_button);
        packCountView = (TextView)findViewById(R.id.pack_count);
        colorView = (TextView)findViewById(R.id.color);
        sizeView = (TextView)findViewById(R.id.size);
        fabricView = (TextView)findViewById(R.id.fabric);
        remarkView = (TextView)findViewById(R.id.remark);

        shareView = (ShareView)findViewById(R.id.share_view);

        bottomBar = findViewById(R.id.bottom_bar);
        countView = (TextView)findViewById(R.id.count);
        collectIcon = (ImageView) findViewById(R.id.favorite);
        buyButton = (TextView)findViewById(R.id.buy);

        specialPanel = findViewById(R.id.special_panel_shadow);
        specialPanel.setOnClickListener(this);
        selectorView = (GoodsSpecialSelectorView)findViewById(R.id.special);
        cartButton = findViewById(R.id.cart);
        cartButton.setOnClickListener(this);
        cartLayout = findViewById(R.id.cart_layout);
        cartLayout.setOnClickListener(this);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
    }

    public void setOnAddToCartButtonClickListener(AddToCartListener listener) {
        addToCartListener = listener;
    }

    public void setOnCartViewClickListener(CartClickListener listener) {
        cartClickListener = listener;
    }

    /**
     * Forwards straight to the selector, so it must be called after onFinishInflate has assigned
     * selectorView.
     */
    public void setOnSelectorSubButtonClickListener(GoodsSpecialSelectorView.OnSelectorSubButtonClickListener listener) {
        selectorView.setOnSelectorSubButtonClickListener(listener);
    }

    DetailViewHelper detailHelper;

}
