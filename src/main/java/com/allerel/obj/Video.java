/*
 * Describes one video that can be sold or watched free: price, cover, title, live start and end
 * times, and two int flags, one for whether it was bought and one for whether it is free, with the
 * constants to compare them against.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class Video extends AbstractBaseObj {

    /**
     * NOTHASBUY/HASBUY go with whetherBuy and ISFREE/NOTFREE go with free; both pairs use 0 and 1,
     * so NOTHASBUY == ISFREE and a check against the wrong pair still compiles and can match.
     */
    public static final int NOTHASBUY = 0; // 未购买
    public static final int HASBUY = 1; // 已购买
    /**
     * For free, 1 means the video is charged and 0 means it is free.
     */
    public static final int ISFREE = 0; // 免费
    public static final int NOTFREE = 1; // 收费


    private int whetherBuy; // 是否已经购买 0：否 1：是
    /**
     * price is a double here but a long in VideoURLResult, so a value of 12.5 would lose its
     * fraction if moved across.
     */
    private double price; // 价格
    private String videoCover; // 视频封面
    private long videoId;
    private String videoTitle; // 视频title
    private long liveStart; // 开始时间
    private long liveEnd; // 结束时间
    private int free; // 是否免费

    /**
     * These static getters return the same constants for code that reads them through a method.
     */
    public static int getHASBUY() {
        return HASBUY;
    }

    public static int getISFREE() {
        return ISFREE;
    }

    public static int getNOTFREE() {
        return NOTFREE;
    }

    public static int getNOTHASBUY() {
        return NOTHASBUY;
    }

    public int getFree() {
        return free;
    }

    public long getLiveEnd() {
        return liveEnd;
    }

    public long getLiveStart() {
        return liveStart;
    }

    public double getPrice() {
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

    public int getWhetherBuy() {
        return whetherBuy;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setLiveEnd(long liveEnd) {
        this.liveEnd = liveEnd;
    }

    public void setLiveStart(long liveStart) {
        this.liveStart = liveStart;
    }

    public void setPrice(double price) {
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

    public void setWhetherBuy(int whetherBuy) {
        this.whetherBuy = whetherBuy;
    }
}
