/*
 * Holds one home section or entry parsed from the server, with a type matching one of the
 * constants below and an optional nested list of child items of the same type.
 */
package com.allerel.gui.fragment.home;

import com.allerel.gui.fragment.GeneralClickAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页分类
 */
public class HomeItemBean implements Serializable {

	/**
	 * Values that the type field is compared against; the gallery value is exposed under the
	 * ONE_LEVEL_MARKET name.
	 */
	public static final String BANNERS="banners";
	public static final String SINGLE="single";
	public static final String SIMPLE_IMAGE= "simple_image";
	public static final String DOUBLE_IMAGE="double_image";
	public static final String BOARD = "board";
	public static final String BOX="box";
	public static final String ONE_LEVEL_MARKET="gallery";
	/**
	 * 活动入口
	 */
	public static final String ACTIVITY="activity";


	private String backgroundUrl; // 背景
	private String textColor; // 文字颜色
	private String type;
	private GeneralClickAction.PageSwitch actionParam;
	/**
	 * Child entries of a section, such as the images of a banner group, each parsed as a
	 * HomeItemBean.
	 */
	private ArrayList<HomeItemBean> list;

	private String desc;
	private String param;
	private String title;
	private String subtitle;
	private String itemCover;
	private int action;
	private String pic;
	private String toString;
	private String itemId;
	private String salePriceView;

	public GeneralClickAction.PageSwitch getActionParam() {
		return actionParam;
	}

	public int getActionType() {
		return action;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getItemId() {
		return itemId;
	}

	public ArrayList<HomeItemBean> getList() {
		return list;
	}

	public String getParam() {
		return param;
	}

	public String getPic() {
		// A non-null cover takes priority, so pic is returned only when itemCover is null.
		if (itemCover != null) {
			return itemCover;
		}
		return pic;
	}

	public String getSalePriceView() {
		return salePriceView;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setToString(String string) {
		toString = string;
	}

	@Override
	public String toString() {
		// Falls back to the default Object string until setToString supplies a display text.
		return toString != null ? toString : super.toString();
	}
}
