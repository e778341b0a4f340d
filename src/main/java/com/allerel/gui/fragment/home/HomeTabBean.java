/*
 * Carries the home entry response: the top-level bean provides the search placeholder and a tabs
 * list whose entries reuse this type for each tab's subject, param and notice.
 */
package com.allerel.gui.fragment.home;

import com.base.framework.net.AbstractBaseObj;

import java.util.ArrayList;

/**
 * 首页tabBar信息
 * 
 */
public class HomeTabBean extends AbstractBaseObj {

	private String param;
	private String searchHolder;
	private String subject; // 首页TabBar名称
	private String notice;
	private ArrayList<HomeTabBean> tabs;

	public String getNotice() {
		return notice;
	}

	public String getParam() {
		return param;
	}

	public String getSearchHolder() {
		return searchHolder;
	}

	public String getSubject() {
		return subject;
	}

	public ArrayList<HomeTabBean> getTabs() {
		return tabs;
	}
}
