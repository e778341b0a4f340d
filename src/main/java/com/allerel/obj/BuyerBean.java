/*
 * Buyer profile that nests a current user and a ranking list of the same type. All accessors are
 * read-only except the one for ranking.
 */
package com.allerel.obj;

import java.util.List;

public class BuyerBean extends SimpleBaseSelect {

	private BuyerBean currentUser;
	private String desc;
	private String nickName;
	private List<String> pics;
	private String provinceStr;
	private String rankingId;
	/**
	 * Starts at -1, so a ranking that was never set reads as -1 rather than 0.
	 */
	private int ranking = -1;
	private List<BuyerBean> rankings;
	private String subTitle;
	private String userAvatar;

	public BuyerBean getCurrentUser() {
		return currentUser;
	}

	public String getDesc() {
		return desc;
	}

	public String getNickName() {
		return nickName;
	}

	public List<String> getPics() {
		return pics;
	}

	/**
	 * The getter's name differs from the provinceStr field it returns.
	 */
	public String getProvinceString() {
		return provinceStr;
	}


	public int getRanking() {
		return ranking;
	}

	public String getRankingId() {
		return rankingId;
	}

	public List<BuyerBean> getRankings() {
		return rankings;
	}
	public String getSubTitle() {
		return subTitle;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
}
