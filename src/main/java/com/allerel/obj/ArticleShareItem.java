/*
 * Share payload for an article made of picture, title and remark strings, registered as the
 * ArticleShareItem table, with value equality over all three.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 带图片的文章分享类
 */
@Table(name = "ArticleShareItem")
public class ArticleShareItem extends AbstractBaseObj {
    private String pic;
    private String title;
    private String remark;

    /**
     * Each field is compared null-safely, so two items are equal when each field is null in both
     * or equal in both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleShareItem that = (ArticleShareItem) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (pic != null ? !pic.equals(that.pic) : that.pic != null) return false;
        if (remark != null ? !remark.equals(that.remark) : that.remark != null) return false;

        return true;
    }

    public String getPic() {
        return pic;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Hashes title, pic and remark in that order with the 31 multiplier. A null field counts as 0,
     * so an all-null item hashes to 0, which matches equals.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        return result;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Single-quotes each value, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "ArticleShareItem{" +
                "pic='" + pic + '\'' +
                ", title='" + title + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
