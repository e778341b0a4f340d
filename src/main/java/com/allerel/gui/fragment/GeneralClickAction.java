/*
 * Turns a numeric action code plus a string parameter into navigation. handleClickAction fills a
 * Bundle with the arguments for the code and picks a fragment class, then starts it through
 * FragmentManager. Code 13 instead hands off to switchPage. switchPage reads a PageSwitch
 * description, loads a class by its full name, builds typed extras from its nested params, and
 * opens the class as a fragment or an Activity. buildExtraJson encodes the same extra/context pair
 * that the Bundle carries, in URL-parameter form.
 */
package com.allerel.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.google.gson.JsonObject;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.category.CategoryFragment;
import com.allerel.gui.fragment.category.CategoryGoods;
import com.allerel.gui.fragment.daysign.SignFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.ranking.BuyerRankingFragment;
import com.allerel.gui.fragment.ranking.RankingFragment;
import com.allerel.gui.fragment.ranking.RankingHome;
import com.allerel.manager.UserManager;
import com.allerel.manager.CustomerServiceManager;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GeneralClickAction {
    /**
     * 构造 点击事件 约定后外带参数
     *
     * @param key_word key_word
     * @param context  context
     * @return 请求参数
     */
    public static String buildExtraJson(String key_word, String context) {
        // Null inputs become empty strings, so both keys are always present in the result.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("extra", key_word == null ? "" : key_word);
        jsonObject.addProperty("context", context == null ? "" : context);
        return JsonUtils.toUrlParams(jsonObject);
    }

    /**
     * 构造 点击事件
     *
     * @param action 动作码
     * @param param  参数
     */
    public static void handleClickAction(int action, String param, String key_word, String context, String layKey, String layValue, View widget, PageSwitch pageSwitch) {
        Class classFragment = null;
        Bundle bundle = new Bundle();
        // extra and context are stored even when null. Only the statistics entries depend on
        // layKey being given.
        bundle.putString("extra", key_word);
        bundle.putString("context", context);
        if (layKey != null) {
            StatisParams.buildStatisMap(layKey, layValue, bundle);
        }
        // Cases that set classFragment are started after the switch. Codes -1, 11 and 13 navigate
        // on their own and leave it null, and any unlisted code does nothing at all.
        switch (action) {
            case -1:
                CustomerServiceManager.startChat(FragmentManager.getInstance().getTopFragment().getHostActivity(), "");
                break;
            case 1://商品多图推广
                bundle.putString("goodsEventObj", param);
                classFragment = GoodsEventFragment.class;
                break;
            case 2://商品详情
                bundle.putString("goodsID", param);
                classFragment = GoodsDetailFragment.class;
                break;
            case 3://web
                bundle.putString("web_view_url", param);
                classFragment = WebViewFragment.class;
                break;
            case 4://热销榜总榜
                classFragment = RankingFragment.class;
                break;
            case 5://拼款榜
                classFragment = BuyerRankingFragment.class;
                break;
            case 6://类目商品列表
                // The category list gets a HeaderBean with a fixed name and param as the category
                // id. Code 7 reuses CategoryGoods with a query string instead: param "abc" gives
                // "source=list&param=abc".
                CategoryFragment.HeaderBean headerBean = new CategoryFragment.HeaderBean();
                headerBean.setName("商品列表");
                headerBean.setCategoryId(param);
                bundle.putSerializable("data", headerBean);
                classFragment = CategoryGoods.class;
                break;
            case 7://关键字商品列表
                bundle.putString("param", "source=list&param=" + param);
                classFragment = CategoryGoods.class;
                break;
            case 8://签到
                // If checkLogin returns false, classFragment stays null and nothing is started.
                // The same holds for code 10.
                if (UserManager.getInstance().checkLogin(FragmentManager.getInstance(), widget)) {
                    classFragment = SignFragment.class;
                }
                break;
            case 9://新榜首页
                classFragment = RankingHome.class;
                break;
            case 10:
                if (UserManager.getInstance().checkLogin(FragmentManager.getInstance(), widget))
                    classFragment = RepFragment.class;
                break;
            case 11://回到首页
                // Opens HomeFragment through openFragments with a null bundle, not through
                // startFragment.
                FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
                break;
            case 12://商品多图推广 品牌上新
                {
                    bundle.putString("goodsEventObj", param);
                    bundle.putBoolean("is_brand", true);
                    classFragment = GoodsEventFragment.class;
                }
                break;
            case 13://跳转规则
                FragmentManager fragmentManager = FragmentManager.getInstance();
                // A null pageSwitch makes switchPage return false without navigating, and the
                // result is not used here.
                PageSwitch instance = pageSwitch;
                switchPage(instance, fragmentManager.getTopFragment().getHostActivity());
                break;
        }

        if (classFragment != null) {
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(classFragment, bundle, true), 300L);
        }
    }

    /**
     * Returns true once navigation has been issued. It returns false when pageSwitch is null or
     * when any step throws; in the throwing case a toast is shown.
     */
    public static boolean switchPage(PageSwitch pageSwitch, Context context) {
        boolean result = true;
        if (pageSwitch == null) {
            result = false;
        } else {
            try {
                // page must be a fully qualified class name. An unknown name throws and lands in
                // the catch below.
                Class<?> targetClass = Class.forName(pageSwitch.getPage());
                Intent i = new Intent();

                //获取变量
                if (pageSwitch.getParams() != null) {
                    for (PageSwitch switchParam : pageSwitch.getParams()) {
                        // Each entry names its value type by full class name, and the value string
                        // is parsed into that type. For example, valueType java.lang.String under
                        // name goodsID becomes a String extra keyed goodsID. A value that is not
                        // Serializable fails the cast and aborts the whole switch.
                        Class valueClass = Class.forName(switchParam.getValueType());
                        Object value = JsonUtils.parse(switchParam.getValue(), (Type) valueClass);
                        //注意value和valueType一一对应
                        i.putExtra(switchParam.getName(), (Serializable) value);
                    }
                }

                //对应不同的路由逻辑
                if (pageSwitch.getMethod() == 1) {
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(targetClass, i.getExtras(), true), 300L);
                } else if (pageSwitch.getMethod() == 0) {
                    FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder().addTarget(targetClass, i.getExtras()).getIntents());
                } else if (pageSwitch.getMethod() == 2) {//start Activity
                    i.setClassName(context, pageSwitch.getPage());
                    // The Android NEW_TASK flag is added only when newTask is set. Starting an
                    // Activity from a non-Activity context requires this flag.
                    if (pageSwitch.isNewTask()) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(i);

                }
            } catch (Exception e) {
                ToastUtils.showToast("跳转失败，参数错误");
                result = false;
            }
        }
        return result;
    }

    /**
     * Routing description, also used for each of its parameter entries. The top level uses method,
     * page, newTask and params. Each entry in params uses name, value and valueType.
     */
    public static class PageSwitch extends AbstractBaseObj {
        private boolean newTask;
        private int method;          // 跳转方法 2.Start Activity
        private String page;         // 目的地 类全名 前两个功能为Fragment 第三种为Activity
        private ArrayList<PageSwitch> params;   // 参数
        private String name;         // 参数名
        private String value;        // 参数值
        private String valueType;       // 类名


        public int getMethod() {
            return method;
        }

        public String getPage() {
            return page;
        }

        public ArrayList<PageSwitch> getParams() {
            return params;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getValueType() {
            return valueType;
        }

        public boolean isNewTask() {
            return newTask;
        }
    }
}
