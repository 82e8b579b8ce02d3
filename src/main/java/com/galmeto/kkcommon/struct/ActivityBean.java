/*
 * Serializable holder for a list of activities. The nested ActivityListBean carries one activity's
 * title, description, image and page links and its start and end values, all exposed only through
 * getters.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the activity list (filled by Gson).
 */
public class ActivityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ActivityListBean> activityList;

    /**
     * Null when the source had no activity list.
     */
    public List<ActivityListBean> getActivityList() {
        return activityList;
    }

    /**
     * Static, so entries hold no reference to an outer ActivityBean and serialize on their own.
     */
    public static class ActivityListBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String activityTitle;
        private String activityDesc;
        private String imgURL;
        private String appActivityURL;
        private long startDate;
        private long endDate;

        public String getActivityTitle() {
            return activityTitle;
        }

        public String getActivityDesc() {
            return activityDesc;
        }

        public String getImgURL() {
            return imgURL;
        }

        public String getAppActivityURL() {
            return appActivityURL;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
