/*
 * Holds one user's profile, points, membership level and display switches as a row of the xUtils
 * table UserEntity, with userId as the key. The navigation menu is kept in two forms: menus, a
 * list of rows of UserMenu items, and menusJson, its string form stored in a column. init() brings
 * either form in line with the other. Some getters derive their result instead of returning the
 * field: the nick name falls back to the user name, total points are parsed to a number, and the
 * mini-store switch becomes a boolean.
 */
package com.allerel.obj;

import android.text.TextUtils;

import com.base.common.tools.JsonUtils;
import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.allerel.gui.fragment.GeneralClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance maps to one row of the UserEntity table, and each column name matches its field
 * name.
 */
@Table(name = "UserEntity")
public class UserEntity extends AbstractBaseObj {

    @Id
    @NoAutoIncrement
    private long userId; // ID
    @Column(column = "userName")
    private String userName; // 用户名
    @Column(column = "nickName")
    private String nickName; // 用户昵称
    @Column(column = "vipLevel")
    private String vipLevel; // 会员等级
    @Column(column = "phone")
    private String phone; // 电话号码

    /**
     * Integer rather than int, so it is null when never set; code that unboxes it must check for
     * null first.
     */
    @Column(column = "userPoints")
    private Integer userPoints; // 积分

    /**
     * The point figures below are kept as text; only totalPoint has a numeric reader,
     * getTotalPointLong().
     */
    @Column(column = "availablePoint")
    private String availablePoint;// 可用积分
    @Column(column = "totalPoint")
    private String totalPoint;// 累计积分
    @Column(column = "pointGap")
    private String pointGap;// 与下一等级差多少积分

    @Column(column = "source")
    private String source;// 用户来源

    @Column(column = "levelName")
    private String levelName;// 等级名称

    private ArrayList<List<UserMenu>> menus; // 导航列表

    /**
     * String form of menus; when both forms are set, init() takes this one as the source and
     * rebuilds menus from it.
     */
    @Column(column = "menusJson")
    private String menusJson; // 导航列表

    @Column(column = "nextLevel")
    private String nextLevel;// 下一等级

    @Column(column = "levelId")
    private int levelId;// 会员等级id
    @Column(column = "memberRight")
    private String memberRight;// 会员等级权益
    @Column(column = "memberTip")
    private String memberTip;

    @Column(column = "birthday")
    private long birthday; // 生日
    @Column(column = "flag")
    private String flag;
    @Column(column = "addTime")
    private long addTime; // 注册时间
    @Column(column = "realName")
    private String realName; // 真实姓名
    @Column(column = "userPaypwd")
    private String userPaypwd; // 支付密码
    @Column(column = "userLoginNum")
    private Integer userLoginNum; // 登入次数
    @Column(column = "phoneBind")
    private String phoneBind; // 绑定手机
    @Column(column = "userSex")
    private int userSex; // 性别
    @Column(column = "lastLoginTime")
    private long lastLoginTime; // 最后登录时间
    @Column(column = "userWw")
    private String userWw; // 阿里旺旺
    @Column(column = "userQq")
    private String userQq; // 腾讯QQ
    @Column(column = "userAvatar")
    private String userAvatar; // 头像
    @Column(column = "userEmail")
    private String userEmail; // 电子邮件
    @Column(column = "userEmailBind")
    private String userEmailBind; // 是否绑定邮箱
    @Column(column = "userType")
    private String userType;
    @Column(column = "inviterId")
    private String inviterId; // 邀请人id
    @Column(column = "shoppingState")
    private String shoppingState;
    @Column(column = "remark")
    private String remark; // 备注
    @Column(column = "sessionId")
    private String sessionId; // sessionId
    @Column(column = "userIdentity")
    private int userIdentity; // 用户标识
    /**
     * needShowWallet and needShowReturnGoods are int flags, while needShowMiniStore below is a
     * string that isNeedShowStore() checks against "1".
     */
    @Column(column = "needShowWallet")
    private int needShowWallet; // 是否需要展示充值入口
    @Column(column = "needShowReturnGoods")
    private int needShowReturnGoods; // 是否需要展示退货入口
    @Column(column = "needShowMiniStore")
    private String needShowMiniStore; // 是否需要显示微小店(1|0)
    @Column(column = "specialChannelPic")
    private String specialChannelPic; // 特价频道图片


    @Transient
    private String userPassword;
    @Transient
    private String code;
    @Transient
    private int autoSendCoupon;// 是否需要弹框
    private RegisterCoupon couponVo;

    public long getAddTime() {
        return addTime;
    }

    public int getAutoSendCoupon() {
        return autoSendCoupon;
    }

    public void setAutoSendCoupon(int autoSendCoupon) {
        this.autoSendCoupon = autoSendCoupon;
    }

    public String getAvailablePoint() {
        return availablePoint;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getCode() {
        return code;
    }

    public RegisterCoupon getCouponVo() {
        return couponVo;
    }

    public String getFlag() {
        return flag;
    }

    public String getInviterId() {
        return inviterId;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getMemberRight() {
        return memberRight;
    }

    public String getMemberTip() {
        return memberTip;
    }

    public ArrayList<List<UserMenu>> getMenus() {
        return menus;
    }

    public int getNeedShowReturnGoods() {
        return needShowReturnGoods;
    }

    public int getNeedShowWallet() {
        return needShowWallet;
    }

    public String getNextLevel() {
        return nextLevel;
    }

    public String getNickName() {
        // TextUtils.isEmpty is true for null and for "", so nickName "" with userName "u100" gives
        // "u100"; if both are empty the result is userName, which may be null.
        return TextUtils.isEmpty(nickName) ? userName : nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneBind() {
        return phoneBind;
    }

    public String getPointGap() {
        return pointGap;
    }

    public String getRealName() {
        return realName;
    }

    public String getRemark() {
        return remark;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getShoppingState() {
        return shoppingState;
    }

    public String getSource() {
        return source;
    }

    public String getSpecialChannelPic() {
        return specialChannelPic;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    /**
     * Parses totalPoint as a whole number and falls back to 0: "350" gives 350, while null,
     * "350.5", "1,200" or a value beyond the long range makes Long.valueOf throw, and the catch
     * lets it reach the return 0 below.
     */
    public long getTotalPointLong() {
        try {
            return Long.valueOf(totalPoint);
        } catch (Exception e) {
        }
        return 0;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserEmailBind() {
        return userEmailBind;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserIdentity() {
        return userIdentity;
    }

    public Integer getUserLoginNum() {
        return userLoginNum;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getUserPaypwd() {
        return userPaypwd;
    }

    public Integer getUserPoints() {
        return userPoints;
    }

    public String getUserQq() {
        return userQq;
    }

    public int getUserSex() {
        return userSex;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserWw() {
        return userWw;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    /**
     * Syncs the two menu forms. If menusJson is present it wins and menus is rebuilt from it,
     * replacing any list already there; only when menusJson is null is menus serialized into it,
     * and with both null nothing changes. Call it after loading a row so menus is filled, and
     * before saving a freshly built object so menusJson is written.
     */
    public void init() {
        if (menusJson != null) {
            // The cast needs parseNestedList to return an ArrayList of lists of UserMenu; any
            // other list type would throw ClassCastException here.
            menus = (ArrayList<List<UserEntity.UserMenu>>) JsonUtils.parseNestedList(menusJson, UserEntity.UserMenu.class);
        } else if (menus != null)
            menusJson = JsonUtils.toJsonList(menus, UserEntity.UserMenu.class);
    }

    /**
     * 是否需要显示微小店
     */
    public boolean isNeedShowStore() {
        // Only the exact string "1" counts; null, "0", " 1" or "true" all give false, and putting
        // the constant first means a null field needs no separate check.
        return "1".equals(needShowMiniStore);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCouponVo(RegisterCoupon couponVo) {
        this.couponVo = couponVo;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public void setNeedShowReturnGoods(int needShowReturnGoods) {
        this.needShowReturnGoods = needShowReturnGoods;
    }

    public void setNeedShowWallet(int needShowWallet) {
        this.needShowWallet = needShowWallet;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneBind(String phoneBind) {
        this.phoneBind = phoneBind;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShoppingState(String shoppingState) {
        this.shoppingState = shoppingState;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserEmailBind(String userEmailBind) {
        this.userEmailBind = userEmailBind;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserIdentity(int userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setUserLoginNum(Integer userLoginNum) {
        this.userLoginNum = userLoginNum;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setUserPaypwd(String userPaypwd) {
        this.userPaypwd = userPaypwd;
    }

    public void setUserPoints(Integer userPoints) {
        this.userPoints = userPoints;
    }

    public void setUserQq(String userQq) {
        this.userQq = userQq;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserWw(String userWw) {
        this.userWw = userWw;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * One menu entry: adds icon, tip and title strings to what GeneralClickAction.PageSwitch
     * carries; these are the items that menus and menusJson hold.
     */
    public static class UserMenu extends GeneralClickAction.PageSwitch {
        private String icon;

        private String tip;

        private String title;

        public String getIcon() {
            return icon;
        }

        public String getTip() {
            return tip;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


}
