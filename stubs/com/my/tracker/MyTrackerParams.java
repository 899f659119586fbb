// Stand-in for myTracker's tracker params (com.my.tracker.MyTrackerParams): keeps the ids it is given.
package com.my.tracker;

/**
 * Ids are only stored; the tracker sends them with its events.
 */
public final class MyTrackerParams {
    public String mrgsAppId;
    public String mrgsUserId;
    public String mrgsId;
    private String customUserId;

    public void setMrgsAppId(String mrgsAppId) {
        this.mrgsAppId = mrgsAppId;
    }

    public void setMrgsUserId(String mrgsUserId) {
        this.mrgsUserId = mrgsUserId;
    }

    public void setMrgsId(String mrgsId) {
        this.mrgsId = mrgsId;
    }

    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    public String getCustomUserId() {
        return customUserId;
    }
}
