/*
 * Data for one button on a large banner: id, title, image, target address, add time, activity id
 * and jump type, with a full constructor and accessors. Identity covers only id, addTime, title,
 * pic and url. activityId and jumpType are left out of equals, hashCode and toString alike.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * 大广告条上的按钮
 */

public class BannerObj extends AbstractBaseObj {

    private int id;                     //主键id
    private String title;               //标题
    private String pic;                 //配图
    private String url;                 //跳转地址
    private long addTime;               //添加时间
    private String activityId;          //活动id
    private int jumpType;               //跳转的目的地址

    /**
     * Leaves numeric fields at 0 and strings null until the setters fill them.
     */
    public BannerObj() {
    }

    public BannerObj(int id, String title, String pic, String url, long addTime, String activityId, int jumpType) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.url = url;
        this.addTime = addTime;
        this.activityId = activityId;
        this.jumpType = jumpType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannerObj bannerObj = (BannerObj) o;

        if (id != bannerObj.id) return false;
        if (addTime != bannerObj.addTime) return false;
        if (title != null ? !title.equals(bannerObj.title) : bannerObj.title != null) return false;
        if (pic != null ? !pic.equals(bannerObj.pic) : bannerObj.pic != null) return false;
        if (url != null ? !url.equals(bannerObj.url) : bannerObj.url != null) return false;

        return true;
    }

    public String getActivityId() {
        return activityId;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getId() {
        return id;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        // Folds the long add time into an int by XORing its upper and lower 32 bits.
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        return result;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "BannerObj{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", url='" + url + '\'' +
                ", addTime=" + addTime +
                '}';
    }
}
