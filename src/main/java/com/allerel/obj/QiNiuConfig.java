/*
 * Holds four strings, a bucket name, an upload token, a URL and a key, filled one at a time
 * through setters. equals, hashCode and toString all cover the same four fields. Two configs are
 * equal only when every field matches, with null equal only to null.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class QiNiuConfig extends AbstractBaseObj {

    private String bucketName;
    private String upToken;
    private String url;
    private String key;

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        QiNiuConfig config = (QiNiuConfig) that;

        // Each negated ternary is true when both values are null or String.equals holds; the &&
        // chain stops at the first field that differs.
        return !(bucketName != null ? !bucketName.equals(config.bucketName) : config.bucketName != null) &&
                !(upToken != null ? !upToken.equals(config.upToken) : config.upToken != null) &&
                !(url != null ? !url.equals(config.url) : config.url != null) &&
                !(key != null ? !key.equals(config.key) : config.key != null);
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31 and null as 0, wrapping on
        // int overflow; e.g. with only bucketName set the result is its hash times 31 cubed, since
        // three more multiplications follow.
        int result = bucketName != null ? bucketName.hashCode() : 0;
        result = 31 * result + (upToken != null ? upToken.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setUpToken(String upToken) {
        this.upToken = upToken;
    }

    public String getUpToken() {
        return upToken;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Each field is concatenated inside single quotes, so a null field prints as 'null' rather
        // than failing.
        return "QiNiuConfig{" +
                "bucketName='" + bucketName + '\'' +
                ", upToken='" + upToken + '\'' +
                ", url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
