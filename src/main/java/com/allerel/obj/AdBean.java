/*
 * Holds one advertisement's id, image string, click action and an int prompt time, with plain
 * accessors plus a string key derived from the id.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.allerel.gui.fragment.GeneralClickAction;

public class AdBean extends AbstractBaseObj{

    private long adId;
    private String adImage;
    private GeneralClickAction.PageSwitch action;
    private int promptTime;

    public GeneralClickAction.PageSwitch getAction() {
        return action;
    }

    public String getAdImage() {
        return adImage;
    }

    public long getAddId() {
        return adId;
    }

    /**
     * Builds the key by prefixing the id, so adId 42 yields "adId_42" and beans with the same id
     * share a key.
     */
    public String getKey() {
        return "adId_" + adId;
    }

    public int getPromptTime() {
        return promptTime;
    }

    public void setAction(GeneralClickAction.PageSwitch action) {
        this.action = action;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public void setAddId(long addId) {
        this.adId = addId;
    }

    public void setPromptTime(int promptTime) {
        this.promptTime = promptTime;
    }
}
