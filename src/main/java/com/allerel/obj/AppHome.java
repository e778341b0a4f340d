/*
 * Holds the old home page answer as parsed: a list of Banner and a list of Event, read through
 * getters. Neither class has setters, so the fields are not changed through this code once they
 * are filled.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

/**
 * The old home page: banners and sale events.
 */
public class AppHome extends AbstractBaseObj {
    private List<Banner> banners;
    private List<Event> activitys;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Event> getActivitys() {
        return activitys;
    }

    /**
     * moduleId 1 or 2 opens url, 3 opens the event activityId.
     */
    public static class Banner extends AbstractBaseObj {
        private int moduleId;
        private String url;
        /**
         * Kept as a string, as the response sends it.
         */
        private String activityId;
        private String pic;

        public int getModuleId() {
            return moduleId;
        }

        public String getUrl() {
            return url;
        }

        public String getActivityId() {
            return activityId;
        }

        public String getPic() {
            return pic;
        }
    }
}
