package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * An article as the article detail endpoint sends it: its video and whether the user collected it
 * (1).
 */
public class ArticleDetail extends AbstractBaseObj {
    private Video video;
    private int whetherCollect;

    public Video getVideo() {
        return video;
    }

    public int getWhetherCollect() {
        return whetherCollect;
    }
}
