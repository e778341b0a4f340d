/*
 * Builds the bottom-tab profile screen: a list with a user header, menu rows grouped by spacer
 * rows, a settings button in a fading title bar, and order-count badges. updateUserInfo fills the
 * header and list from a UserEntity and looks up the badge views, so badges can only be set after
 * a non-null user has been shown. The user comes from userManager when the view is created, from a
 * refresh in postLazyLoad, or from "user_info_update" events. Counts arrive through onDataLoaded
 * or, after an "order_count_update" event, through OrderCountCallback. onClick routes header taps
 * to order, settings or VIP fragments behind a login check.
 */
package com.allerel.gui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.SmsReceiver;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.generic.RoundingParams;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.order.OrderTableFragment;
import com.allerel.gui.fragment.order.RefundHistoryFragment;
import com.allerel.gui.fragment.vip.VipCenter;
import com.allerel.gui.fragment.vip.VipServiceList;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.UserManager;
import com.allerel.manager.OrderCountManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment1 extends TabBarFragment implements View.OnClickListener {

    private GeneralAdapter adapter;
    private View profileView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the scroll source handed to TitleAlphaChangeView below, which changes the
        // title bar as the list scrolls, using the dp offsets and heights set next.
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(Color.parseColor("#efefef"));

        TitleAlphaChangeView titleView = new TitleAlphaChangeView(getHostActivity(), "我的", listView);
        titleView.setChangeOffset(DensityUtils.dp(20));
        titleView.setChangeHeight(DensityUtils.dp(295));
        titleView.setChangeBottomOffset(DensityUtils.dp(200));
        // The back arrow is hidden but keeps its space, because this is a tab root with nothing to
        // go back to.
        titleView.findViewById(R.id.back).setVisibility(View.INVISIBLE);
        RelativeLayout par = (RelativeLayout) titleView.findViewById(R.id.par);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dp(45), DensityUtils.dp(40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView setting = new ImageView(getContext());
        setting.setPadding(DensityUtils.dp(10), DensityUtils.dp(7), DensityUtils.dp(10), DensityUtils.dp(8));
        par.addView(setting, lp);
        // Order of addState matters: the empty state set matches every state, so it must come
        // after the selected state or the selected icon would never be picked.
        StateListDrawable sl = new StateListDrawable();
        sl.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.mipmap.btn_shezhi_grzxsh));
        sl.addState(new int[]{}, getResources().getDrawable(R.mipmap.btn_shezhi));
        setting.setImageDrawable(sl);
        // The id lets onClick treat this button like the header name and avatar, all opening
        // SettingFragment.
        setting.setId(R.id.parSetting);
        setting.setOnClickListener(this);

        // Inflated once and kept in a field so the adapter can return this same header view for
        // type 0 and updateUserInfo can fill it later.
        profileView = inflater.inflate(R.layout.fm_profile1, null);
        // Row types: 0 is the profile header, 1 is a 10dp spacer between menu groups, 2 is a menu
        // row built from item_profile with a HolderDefault tag.
        adapter = new GeneralAdapter() {
            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public View createView(int index, LayoutInflater inflater, ViewGroup container) {
                View view = null;
                if (index == 0) {
                    view = profileView;
                } else if (index == 1) {
                    LinearLayout ll = new LinearLayout(getContext());
                    ll.addView(new View(getContext()), -1, DensityUtils.dp(10));
                    view = ll;
                } else if (index == 2) {
                    view = inflater.inflate(R.layout.item_profile, null);
                    view.setTag(new HolderDefault(view));
                }

                return view;
            }

            @Override
            public void buildView(int index, final AdapterItem item, View itemView, HolderDefault holder) {
                // Only menu rows need binding; the header is filled by updateUserInfo and spacers
                // have no content.
                if (item.type == 2) {
                    final UserEntity.UserMenu menu = (UserEntity.UserMenu) item.data1;
                    holder.tvMain.setText(menu.getTitle());
                    holder.tv1.setText(HtmlUtil.parseHtml(menu.getTip()));
                    ((UrlImageView) holder.img1).setUrl(menu.getIcon());
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // A row tap passes its menu entry and context to
                            // GeneralClickAction.switchPage, which picks the target page.
                            GeneralClickAction.switchPage(menu, getContext());
                        }
                    });
                }
            }

            @Override
            public void addAll(ArrayList userInfo) {
                clear();
                listItem.add(new AdapterItem(0, null, null));
                if (userInfo != null) {
                    for (int xx = 0; xx < userInfo.size(); xx++) {
                        List<UserEntity.UserMenu> lineTable = (List<UserEntity.UserMenu>) userInfo.get(xx);
                        for (UserEntity.UserMenu m : lineTable) {
                            listItem.add(new AdapterItem(2, m, m));
                        }
                        listItem.add(new AdapterItem(1, null, null));
                    }
                }
            }
        };

        listView.setAdapter(adapter);

        // Selects the profile tab in the shared bottom bar, and TabBarClickListener handles
        // switches to other tabs.
        BarViewBuilder barViewBuilder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
        barViewBuilder.selectItem(R.id.tab_bar_profile);
        barViewBuilder.setClickListener(new TabBarClickListener(getHostActivity(),
                userManager, barViewBuilder.getBarView()));

        return new RefreshLoadLayout(hostContext, null, titleView, barViewBuilder.getBarView(), null, null);
    }

    private TextView orderNoPayCountView;//支付
    private TextView orderProcessingCountView;// 服务中
    private TextView refundCountView;//退款/售后
    private TextView thirdCountView;

    @Override
    public void onDataLoaded(final ObjectContainer oc) {
        // Counts from this load are shown only while the visible flag is false.
        if (!visible) {
            showOrderCounts((BaseNetResult) oc.getResult());
        }
    }

    /**
     * The third badge view is not set here; only the unpaid, in-service and refund badges get
     * counts.
     */
    private void showOrderCounts(BaseNetResult result) {
        setBadgeCount(orderNoPayCountView, result.orderNoPayCount, null);
        setBadgeCount(orderProcessingCountView, result.orderProcessingCount, null);
        setBadgeCount(refundCountView, result.refundCount, null);
    }


    /**
     * count is capped at 99, so 150 shows "99". A positive count shows text if given, else the
     * number. A count of -1 with non-empty text shows the parsed HTML and leaves visibility as it
     * was. Zero, or any other case, hides the badge with INVISIBLE, so its space is kept.
     */
    private void setBadgeCount(TextView textView, int count, String text) {
        if (count > 99) {
            count = 99;
        }
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text == null ? String.valueOf(count) : text);
        } else if (count == -1 && !TextUtils.isEmpty(text)) {
            CharSequence styledText = HtmlUtil.parseHtml(text);
            textView.setText(styledText);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // Returns true only when logged in with no cached user; that case starts a refresh whose
        // success fills the screen. Refresh failures are ignored. Any other case returns false.
        if (userManager.isLoggedIn()) {
            if (userManager.getCurrentUser() == null) {
                UserManager.getInstance().refreshUser(getContext(), new UserManager.UpdateUserListener() {

                    @Override
                    public void success(UserEntity userEntity) {
                        updateUserInfo(userEntity);
                    }

                    @Override
                    public void fail(String code, String msg) {

                    }
                });

                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean shouldDeferLoad() {
        return true;
    }


    /**
     * A null entity changes nothing, so calling this with a missing current user is harmless.
     * addAll also clears, so the list is rebuilt from entity.getMenus() either way.
     */
    private void updateUserInfo(UserEntity entity) {
        if (entity != null) {
            adapter.clear();
            adapter.addAll(entity.getMenus());
            ((TextView) profileView.findViewById(R.id.name)).setText(entity.getNickName());

            String url = entity.getUserAvatar();
            ((UrlImageView) profileView.findViewById(R.id.icProfile)).setUrl(url);

            int img;
            int bg;
            // Level ids 2 to 5 each pick their own badge and header background; any other id,
            // including 1 or an unknown value, falls back to the default pair.
            if (entity.getLevelId() == 2) {
                img = R.mipmap.btn_yinkahuiyuan;
                bg = R.mipmap.bg_yinkahuiyuan;
            } else if (entity.getLevelId() == 3) {
                img = R.mipmap.btn_jinkahuiyuan;
                bg = R.mipmap.bg_jinkahuiyuan;
            } else if (entity.getLevelId() == 4) {
                img = R.mipmap.btn_bojinhuiyuan;
                bg = R.mipmap.bg_bojinhuiyuan;
            } else if (entity.getLevelId() == 5) {
                img = R.mipmap.btn_zuanshihuiyuan;
                bg = R.mipmap.bg_zuanshihuiyuan;
            } else {
                img = R.mipmap.btn_putonghuiyuan;
                bg = R.mipmap.bg_putinghuiyuan;
            }
            ((ImageView) profileView.findViewById(R.id.vipLevel)).setImageResource(img);
            ((ImageView) profileView.findViewById(R.id.bgImg)).setImageResource(bg);
            UrlImageView vipImg = (UrlImageView) profileView.findViewById(R.id.vipImg);
            // Only the two bottom corners are rounded (7dp), with the top corners square.
            RoundingParams roundingParams = RoundingParams.fromCornersRadii(0,0,DensityUtils.dp(7),DensityUtils.dp(7));
            vipImg.getHierarchy().setRoundingParams(roundingParams);
            ViewGroup par = (ViewGroup) profileView.findViewById(R.id.userPar);
            // With a special channel picture, the image is shown and the user area shrinks from
            // 100dp to 80dp to leave room for it; without one the image is GONE and the area stays
            // 100dp.
            if (!TextUtils.isEmpty(entity.getSpecialChannelPic())) {
                vipImg.setVisibility(View.VISIBLE);
                vipImg.setImageURI(entity.getSpecialChannelPic());
                par.getLayoutParams().height = DensityUtils.dp(80);
            } else {
                vipImg.setVisibility(View.GONE);
                par.getLayoutParams().height = DensityUtils.dp(100);
            }
            ((TextView) profileView.findViewById(R.id.nameDesc)).setText(HtmlUtil.parseHtml(entity.getPointGap()));
            // Listeners are attached on each call; re-attaching the same listener replaces the old
            // one, so repeated updates do not stack handlers.
            profileView.findViewById(R.id.name).setOnClickListener(this);
            profileView.findViewById(R.id.vipLevel).setOnClickListener(this);
            profileView.findViewById(R.id.icProfile).setOnClickListener(this);
            profileView.findViewById(R.id.toOrder).setOnClickListener(this);
            profileView.findViewById(R.id.toPay).setOnClickListener(this);
            profileView.findViewById(R.id.toDel).setOnClickListener(this);
            profileView.findViewById(R.id.toReMoney).setOnClickListener(this);
            profileView.findViewById(R.id.parCancel).setOnClickListener(this);
            vipImg.setOnClickListener(this);

            // The badge fields get their views only here, so they stay null until a non-null user
            // has been shown.
            orderNoPayCountView = ((TextView) profileView.findViewById(R.id.message1));
            orderProcessingCountView = ((TextView) profileView.findViewById(R.id.message2));
            thirdCountView = ((TextView) profileView.findViewById(R.id.message3));
            refundCountView = ((TextView) profileView.findViewById(R.id.message4));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Each branch sets the target fragment and its arguments. The order-table tab index is 0
        // for toPay, 4 for toOrder, 1 for toDel and 3 for parCancel.
        Bundle bundle = new Bundle();
        Class CLASS = null;
        if (id == R.id.toPay) {
            bundle.putInt("oder_manager_index", 0);
            CLASS = OrderTableFragment.class;
        } else if (v.getId() == R.id.toOrder) {
            bundle.putInt("oder_manager_index", 4);
            CLASS = OrderTableFragment.class;
        } else if (v.getId() == R.id.toDel) {
            bundle.putInt("oder_manager_index", 1);
            CLASS = OrderTableFragment.class;
        } else if (v.getId() == R.id.parCancel) {
            bundle.putInt("oder_manager_index", 3);
            CLASS = OrderTableFragment.class;
        } else if (v.getId() == R.id.parSetting || v.getId() == R.id.icProfile || v.getId() == R.id.name) {
            bundle.putString("edit", "ok");
            CLASS = SettingFragment.class;
        } else if (v.getId() == R.id.toReMoney) {
            CLASS = RefundHistoryFragment.class;
        } else if (v.getId() == R.id.vipLevel) {
            CLASS = VipCenter.class;
        } else if (v.getId() == R.id.vipImg) {
            CLASS = VipServiceList.class;
        } else {
            return;
        }
        // checkLogin must pass before navigation; all targets are opened the same way as
        // single-instance intents.
        if (CLASS != null && userManager.checkLogin(FragmentManager.getInstance())) {
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(CLASS, bundle, true), 300);
        }
    }

    @Override
    protected int openNetSettings() {
        return 27;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmsReceiver.register(null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both observers act only while the fragment's active flag is set. An order-count event
        // triggers a fresh request rather than reading the event payload.
        addContentUpdate(new DataObserver() {
            @Override
            public String getKey() {
                return "order_count_update";
            }

            @Override
            public boolean isActive() {
                return ProfileFragment1.this.active;
            }

            @Override
            public void onContentUpdated(List<Object[]> updatedContent) {
                OrderCountManager.sendOrderCount(new OrderCountCallback());
            }
        });

        addContentUpdate(new DataObserver() {
            @Override
            public String getKey() {
                return "user_info_update";
            }

            @Override
            public boolean isActive() {
                return ProfileFragment1.this.active;
            }

            @Override
            public void onContentUpdated(List<Object[]> updatedContent) {
                // The payload's first array's first element is taken as the user;
                // ProfileSettingFragment sends the saved UserEntity under this key.
                UserEntity userEntity = (UserEntity) updatedContent.get(0)[0];
                updateUserInfo(userEntity);
            }
        });


        // Fills the screen at once from the cached user; a null user leaves the header empty until
        // postLazyLoad's refresh or an update event.
        updateUserInfo(userManager.getCurrentUser());

        // After 1.5 seconds, clears images tagged with this fragment's toString value.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UrlImageView.clearTagImages(ProfileFragment1.this.toString());
            }
        }, 1500);
    }

    /**
     * Failures are silent and no server error is shown, so badges keep their last values.
     */
    private class OrderCountCallback extends FragmentNetRequestCallback {

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected void onSucceeded(ObjectContainer oc) {
            BaseNetResult result = (BaseNetResult) oc.getResult();
            showOrderCounts(result);
        }

        @Override
        public boolean getShowResError() {
            return false;
        }
    }

}
