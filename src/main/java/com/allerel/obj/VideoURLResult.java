/*
 * Carries the playback answer for one video: its id, title, cover, price and live window, the
 * order, article and detail ids it refers to, and three stream addresses.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class VideoURLResult extends AbstractBaseObj {
    private long addTime;
    private long articleId;
    private long detailId;
    /**
     * liveEnd and liveStart are longs, the same type as the matching fields of Video.
     */
    private long liveEnd;
    private long liveStart;
    private String orderSn;
    /**
     * price is a long here but a double in Video, so copying a price between the two needs an
     * explicit conversion that drops any fraction.
     */
    private long price;
    private String videoCover;
    private long videoId;
    private String videoTitle;
    /**
     * The three addresses are stored side by side as videoUrl, videoUrlHd and videoUrlSd; none is
     * derived from another, so any of them may be null on its own.
     */
    private String videoUrl;
    private String videoUrlHd;
    private String videoUrlSd;


    public long getAddTime() {
        return addTime;
    }

    public long getArticleId() {
        return articleId;
    }

    public long getDetailId() {
        return detailId;
    }

    public long getLiveEnd() {
        return liveEnd;
    }

    public long getLiveStart() {
        return liveStart;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public long getPrice() {
        return price;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    /**
     * Returns the plain address only, with no fallback to the HD or SD one when it is null.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoUrlHd() {
        return videoUrlHd;
    }

    public String getVideoUrlSd() {
        return videoUrlSd;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public void setLiveEnd(long liveEnd) {
        this.liveEnd = liveEnd;
    }

    public void setLiveStart(long liveStart) {
        this.liveStart = liveStart;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoUrlHd(String videoUrlHd) {
        this.videoUrlHd = videoUrlHd;
    }

    public void setVideoUrlSd(String videoUrlSd) {
        this.videoUrlSd = videoUrlSd;
    }
}
