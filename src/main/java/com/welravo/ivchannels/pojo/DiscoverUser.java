/*
 * Serializable summary of one user: id, name, pictures, category, follower count, follow status
 * and handle, plus two flags. The constructor fills every field except tag and
 * pushNotificationEnabled, which start false and change only through their setters. No getter here
 * applies a fallback, so null values come back as stored.
 */
package com.welravo.ivchannels.pojo;

import java.io.Serializable;

public class DiscoverUser implements Serializable {
    private long bloggerId;
    private String category;
    private String followStatus;
    private int followerCount;
    private String handle;
    private String picServerThumbUri;
    private String picServerUri;
    private String userName;
    /**
     * Not set by the constructor; starts false like pushNotificationEnabled.
     */
    private boolean tag;
    private boolean pushNotificationEnabled;

    /**
     * Parameter order differs from field order: userName comes first and handle last.
     */
    public DiscoverUser(String userName, String picServerUri, String picServerThumbUri,
                        long bloggerId, String category, int followerCount, String followStatus,
                        String handle) {
        this.userName = userName;
        this.picServerUri = picServerUri;
        this.picServerThumbUri = picServerThumbUri;
        this.bloggerId = bloggerId;
        this.category = category;
        this.followerCount = followerCount;
        this.followStatus = followStatus;
        this.handle = handle;
    }

    public long getBloggerId() {
        return bloggerId;
    }

    public String getCategory() {
        return category;
    }

    public String getFollowStatus() {
        // Returned as stored, unlike BloggerItemData.getFollowStatus, which substitutes "G" for an
        // empty status.
        return followStatus;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public String getHandle() {
        return handle;
    }

    public String getPicServerThumbUri() {
        return picServerThumbUri;
    }

    public String getPicServerUri() {
        return picServerUri;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPushNotificationEnabled() {
        return pushNotificationEnabled;
    }

    public boolean isTag() {
        return tag;
    }

    public void setBloggerId(long bloggerId) {
        this.bloggerId = bloggerId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setPicServerThumbUri(String picServerThumbUri) {
        this.picServerThumbUri = picServerThumbUri;
    }

    public void setPicServerUri(String picServerUri) {
        this.picServerUri = picServerUri;
    }

    public void setPushNotificationEnabled(boolean pushNotificationEnabled) {
        this.pushNotificationEnabled = pushNotificationEnabled;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
