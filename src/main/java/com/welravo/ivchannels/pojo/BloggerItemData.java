/*
 * Serializable profile of one blogger: id, names, picture URLs, follower, following and blog
 * counts, follow status and personal details. Equality compares nearly every field, while the hash
 * uses only bloggerId, so equal objects always hash alike. Getters cover missing data: display
 * name and screen name each fall back to the other, and an empty follow status reads as "G".
 * isSufficientData checks that a name, a raw follow status and some nonzero count are present, and
 * setFakeFollowStatus rewrites the follower count through AppUtils whenever it changes the status.
 */
package com.welravo.ivchannels.pojo;

import android.text.TextUtils;

import com.welravo.ivchannels.utils.AppUtils;

import java.io.Serializable;

public class BloggerItemData implements Serializable {
    private String aboutMe;
    /**
     * activeSubscriberCount, bloggerType and formattedDob are filled by no constructor and are
     * left out of equals.
     */
    private long activeSubscriberCount;
    private String bloggerType;
    private long bloggerId;
    private int blogsCount;
    private String category;
    private String city;
    private String state;
    private String realDisplayName;
    private long dob;
    private String emailId;
    private int followerCount;
    private int followingCount;
    private String followStatus;
    private String formattedDob;
    private String gender;
    private String handle;
    private String picThumbUrl;
    private String picUrl;
    private String realScreenName;

    public BloggerItemData() {
    }

    /**
     * Fills every field that equals compares, so two objects built here from the same arguments
     * are equal.
     */
    public BloggerItemData(long bloggerId, String realDisplayName, String picUrl, String picThumbUrl,
                           int followerCount, int followingCount,
                           int blogsCount, String followStatus, String aboutMe,
                           String handle, String emailId, String realScreenName,
                           String gender,
                           long dob, String city, String state, String category) {
        this.bloggerId = bloggerId;
        this.realDisplayName = realDisplayName;
        this.picUrl = picUrl;
        this.picThumbUrl = picThumbUrl;
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.blogsCount = blogsCount;
        this.followStatus = followStatus;
        this.aboutMe = aboutMe;
        this.handle = handle;
        this.emailId = emailId;
        this.realScreenName = realScreenName;
        this.gender = gender;
        this.dob = dob;
        this.city = city;
        this.state = state;
        this.category = category;
    }

    /**
     * All three counts stay 0, so isSufficientData is false for an object built here until a count
     * is set. realScreenName is null, so getScreenName returns the display name.
     */
    public BloggerItemData(long bloggerId, String realDisplayName, String picUrl, String picThumbUrl,
                           String followStatus) {
        this.bloggerId = bloggerId;
        this.realDisplayName = realDisplayName;
        this.picUrl = picUrl;
        this.picThumbUrl = picThumbUrl;
        this.followStatus = followStatus;
    }

    /**
     * Leaves emailId, realScreenName, gender, dob, city, state and category at null or 0.
     */
    public BloggerItemData(long bloggerId, String realDisplayName, String picUrl, String picThumbUrl,
                           String handle, int followerCount,
                           int followingCount, String aboutMe, int blogsCount, String followStatus) {
        this.bloggerId = bloggerId;
        this.realDisplayName = realDisplayName;
        this.picUrl = picUrl;
        this.picThumbUrl = picThumbUrl;
        this.handle = handle;
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.blogsCount = blogsCount;
        this.followStatus = followStatus;
        this.aboutMe = aboutMe;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a
        // BloggerItemData, even with identical fields.
        if (obj.getClass() != getClass()) {
            return false;
        }
        final BloggerItemData bloggerItemData = (BloggerItemData) obj;
        // followStatus is read through getFollowStatus on both sides, so a null or empty status
        // compares equal to an explicit "G"; the other strings go through AppUtils.isEqual.
        return bloggerId == bloggerItemData.getBloggerId()
                && AppUtils.isEqual(realDisplayName, bloggerItemData.getRealDisplayName())
                && AppUtils.isEqual(picUrl, bloggerItemData.getPicUrl())
                && AppUtils.isEqual(picThumbUrl, bloggerItemData.getPicThumbUrl())
                && followerCount == bloggerItemData.getFollowerCount()
                && followingCount == bloggerItemData.getFollowingCount()
                && blogsCount == bloggerItemData.getBlogsCount()
                && TextUtils.equals(getFollowStatus(), bloggerItemData.getFollowStatus())
                && AppUtils.isEqual(aboutMe, bloggerItemData.getAboutMe())
                && AppUtils.isEqual(handle, bloggerItemData.getHandle())
                && AppUtils.isEqual(emailId, bloggerItemData.getEmailId())
                && AppUtils.isEqual(realScreenName, bloggerItemData.getRealScreenName())
                && AppUtils.isEqual(gender, bloggerItemData.getGender())
                && dob == bloggerItemData.getDob()
                && AppUtils.isEqual(city, bloggerItemData.getCity())
                && AppUtils.isEqual(state, bloggerItemData.getState())
                && AppUtils.isEqual(category, bloggerItemData.getCategory());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, as Long.hashCode does: id
        // 4294967298 (2^32 + 2) gives 1 ^ 2 = 3. Profiles differing only in other fields share a
        // bucket, which is consistent with equals because equal objects must have the same id.
        return (int) (bloggerId ^ (bloggerId >>> 32));
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public long getActiveSubscriberCount() {
        return activeSubscriberCount;
    }

    public long getBloggerId() {
        return bloggerId;
    }

    public String getBloggerType() {
        return bloggerType;
    }

    public int getBlogsCount() {
        return blogsCount;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public String getDisplayName() {
        // Falls back to realScreenName whenever AppUtils.isEmpty reports the display name empty;
        // getScreenName mirrors this the other way round.
        return AppUtils.isEmpty(realDisplayName) ? realScreenName : realDisplayName;
    }

    public long getDob() {
        return dob;
    }

    public String getEmailId() {
        return emailId;
    }


    public String getFollowStatus() {
        // TextUtils.isEmpty treats null and "" alike, so both read as "G". isSufficientData reads
        // the field itself and does not see this default.
        return TextUtils.isEmpty(followStatus) ? "G" : followStatus;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public String getFormattedDob() {
        return formattedDob;
    }

    public String getGender() {
        return gender;
    }

    public String getHandle() {
        return handle;
    }

    public String getPicThumbUrl() {
        return picThumbUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getRealDisplayName() {
        return realDisplayName;
    }

    public String getRealScreenName() {
        return realScreenName;
    }

    public String getScreenName() {
        return AppUtils.isEmpty(realScreenName) ? realDisplayName : realScreenName;
    }

    public String getState() {
        return state;
    }

    public boolean isSufficientData() {
        // Needs a screen or display name, a raw followStatus that AppUtils.isEmpty accepts and a
        // positive count sum. Example: names and status set with counts 0, 0, 0 gives false;
        // counts 0, 0, 1 gives true.
        return (!AppUtils.isEmpty(realScreenName) || !AppUtils.isEmpty(realDisplayName))
                && !AppUtils.isEmpty(followStatus)
                && (followerCount + followingCount + blogsCount > 0);
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setActiveSubscriberCount(long activeSubscriberCount) {
        this.activeSubscriberCount = activeSubscriberCount;
    }

    public void setBloggerId(long bloggerId) {
        this.bloggerId = bloggerId;
    }

    public void setBloggerType(String bloggerType) {
        this.bloggerType = bloggerType;
    }

    public void setBlogsCount(int blogsCount) {
        this.blogsCount = blogsCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Writes realDisplayName, which both getRealDisplayName and getDisplayName read.
     */
    public void setDisplayName(String displayName) {
        this.realDisplayName = displayName;
    }

    public void setDob(long dob) {
        this.dob = dob;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFakeFollowStatus(String followStatus) {
        this.followStatus = followStatus;
        // followStatus is stored first. The new count comes from AppUtils.getFakeFollowerCount,
        // given the new status and the count held before this call.
        this.followerCount = AppUtils.getFakeFollowerCount(followStatus, followerCount);
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public void setFormattedDob(String formattedDob) {
        this.formattedDob = formattedDob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setPicThumbUrl(String picThumbUrl) {
        this.picThumbUrl = picThumbUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Writes realScreenName, which getScreenName prefers and getDisplayName uses as its fallback.
     */
    public void setScreenName(String screenName) {
        this.realScreenName = screenName;
    }

    public void setState(String state) {
        this.state = state;
    }
}
