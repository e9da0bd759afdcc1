/*
 * Holds one record of blogger, blog and comment data as plain fields, each with a getter and
 * setter; no method validates, converts or links values. One constructor fills profile and follow
 * fields, the other fills activity and comment fields. Whatever a constructor does not take keeps
 * its Java default (0, false or null) until a setter runs. creationDate and dateLong are stored as
 * strings exactly as passed, with no parsing.
 */
package com.welravo.ivchannels.pojo;

public class LSCModel {
    private long bloggerActivityId;
    private long bloggerId;
    private long blogId;
    private String activityType;
    private String comments;
    private String bloggerDisplayName;
    private String handle;
    private String profilePictureThumbnailUri;
    private String category;
    private String creationDate;
    private String commentsType;
    /**
     * commentsDuration, playedDuration and commentPlayDuration are three separate ints; setting
     * one never changes another.
     */
    private int commentsDuration;
    private int likeCount;
    private String blogCommentVbcUri;
    private String blogCommentVbcLocalUri;
    /**
     * commentLiked and commentDisliked are independent flags. Nothing keeps them mutually
     * exclusive, and neither setter touches likeCount or dislikeCount.
     */
    private boolean commentLiked;
    private boolean commentDisliked;
    private int dislikeCount;
    /**
     * The boolean follower and the followStatus string are stored separately, and no code here
     * derives one from the other.
     */
    private boolean follower;
    private int followerCount;
    private int followingCount;
    private String shareComment;
    private boolean publicProfile;
    /**
     * Filled by no constructor and not computed from creationDate; it is null until setActivityAge
     * is called.
     */
    private String activityAge;
    /**
     * Kept as a String despite its name and returned exactly as stored.
     */
    private String dateLong;
    private String followStatus;
    private int webReadCount;
    private int playedDuration;
    private String profileFolderName;
    private String blogFolderName;

    /**
     * Reads the commentPlayDuration field declared below the accessors; no constructor assigns it,
     * so it is 0 until set.
     */
    public int getCommentPlayDuration() {
        return commentPlayDuration;
    }

    public void setCommentPlayDuration(int commentPlayDuration) {
        this.commentPlayDuration = commentPlayDuration;
    }

    private int commentPlayDuration;


    /**
     * Profile form: sets the ids, display name, handle, category, thumbnail URI, publicProfile,
     * followerCount and followStatus. publicProfile and followerCount are auto-unboxed into
     * primitives, so passing a null Boolean or Integer throws NullPointerException here. Comment,
     * like and activity fields stay at their defaults.
     */
    public LSCModel(long bloggerActivityId, long bloggerId, long blogId, String bloggerDisplayName,
                    String handle, String category, String profile_picture_thumbnail_URI,
                    Boolean publicProfile, Integer followerCount, String followStatus) {
        this.bloggerActivityId = bloggerActivityId;
        this.bloggerId = bloggerId;
        this.blogId = blogId;
        this.bloggerDisplayName = bloggerDisplayName;
        this.handle = handle;
        this.category = category;
        this.profilePictureThumbnailUri = profile_picture_thumbnail_URI;
        this.publicProfile = publicProfile;
        this.followerCount = followerCount;
        this.followStatus = followStatus;
    }

    /**
     * Comment form: sets the ids, activityType, comment text and type, duration, like count,
     * blogCommentVbcUri, blogCommentVbcLocalUri, commentLiked, publicProfile (from publicProfileb)
     * and dateLong. handle, category, followStatus and followerCount remain null or 0.
     */
    public LSCModel(long bloggerActivityId, long bloggerId, long blogId, String activityType, String comments, String bloggerDisplayName, String profilePictureThumbnailUri, String creationDate, String comment_type, int comments_duration, int like_count, String blogCommentVbcUri, String blogCommentVbcLocalUri, boolean commentLiked, boolean publicProfileb, String dateLong) {
        this.bloggerActivityId = bloggerActivityId;
        this.bloggerId = bloggerId;
        this.blogId = blogId;
        this.activityType = activityType;
        this.comments = comments;
        this.bloggerDisplayName = bloggerDisplayName;
        this.profilePictureThumbnailUri = profilePictureThumbnailUri;
        this.creationDate = creationDate;
        this.commentsType = comment_type;
        this.commentsDuration = comments_duration;
        this.likeCount = like_count;
        this.blogCommentVbcUri = blogCommentVbcUri;
        this.blogCommentVbcLocalUri = blogCommentVbcLocalUri;
        this.commentLiked = commentLiked;
        this.publicProfile = publicProfileb;
        this.dateLong = dateLong;
    }

    public String getActivityAge() {
        return activityAge;
    }

    public void setActivityAge(String activityAge) {
        this.activityAge = activityAge;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getBlogCommentVbcLocalUri() {
        return blogCommentVbcLocalUri;
    }

    public void setBlogCommentVbcLocalUri(String blogCommentVbcLocalUri) {
        this.blogCommentVbcLocalUri = blogCommentVbcLocalUri;
    }

    public String getBlogCommentVbcUri() {
        return blogCommentVbcUri;
    }

    public void setBlogCommentVbcUri(String blogCommentVbcUri) {
        this.blogCommentVbcUri = blogCommentVbcUri;
    }

    public long getBlogId() {
        return blogId;
    }

    public void setBlogId(long blogId) {
        this.blogId = blogId;
    }

    public long getBloggerActivityId() {
        return bloggerActivityId;
    }

    public void setBloggerActivityId(long bloggerActivityId) {
        this.bloggerActivityId = bloggerActivityId;
    }

    public String getBloggerDisplayName() {
        return bloggerDisplayName;
    }

    public void setBloggerDisplayName(String bloggerDisplayName) {
        this.bloggerDisplayName = bloggerDisplayName;
    }

    public long getBloggerId() {
        return bloggerId;
    }

    public void setBloggerId(long bloggerId) {
        this.bloggerId = bloggerId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isCommentDisliked() {
        return commentDisliked;
    }

    public void setCommentDisliked(boolean commentDisliked) {
        this.commentDisliked = commentDisliked;
    }

    public boolean isCommentLiked() {
        return commentLiked;
    }

    public void setCommentLiked(boolean commentLiked) {
        this.commentLiked = commentLiked;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getCommentsDuration() {
        return commentsDuration;
    }

    public void setCommentsDuration(int comments_duration) {
        this.commentsDuration = comments_duration;
    }

    public String getCommentsType() {
        return commentsType;
    }

    public void setCommentsType(String comment_type) {
        this.commentsType = comment_type;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getDateLong() {
        return dateLong;
    }

    public void setDateLong(String dateLong) {
        this.dateLong = dateLong;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Changes only the count; commentLiked keeps its value.
     */
    public void setLikeCount(int like_count) {
        this.likeCount = like_count;
    }

    public int getPlayedDuration() {
        return playedDuration;
    }

    public void setPlayedDuration(int playedDuration) {
        this.playedDuration = playedDuration;
    }

    public String getProfileFolderName() {
        return profileFolderName;
    }

    public void setProfileFolderName(String profileFolderName) {
        this.profileFolderName = profileFolderName;
    }

    /**
     * This accessor pair reads and writes profilePictureThumbnailUri, the same field both
     * constructors fill.
     */
    public String getProfile_picture_thumbnail_URI() {
        return profilePictureThumbnailUri;
    }

    public void setProfile_picture_thumbnail_URI(String profile_picture_thumbnail_URI) {
        this.profilePictureThumbnailUri = profile_picture_thumbnail_URI;
    }

    public boolean isPublicProfile() {
        return publicProfile;
    }

    public void setPublicProfile(boolean publicProfile) {
        this.publicProfile = publicProfile;
    }

    public String getShareComment() {
        return shareComment;
    }

    public void setShareComment(String shareComment) {
        this.shareComment = shareComment;
    }

    public int getWebReadCount() {
        return webReadCount;
    }

    public void setWebReadCount(int webReadCount) {
        this.webReadCount = webReadCount;
    }

    public String getBlogFolderName() {
        return blogFolderName;
    }

    public void setBlogFolderName(String blogFolderName) {
        this.blogFolderName = blogFolderName;
    }
}
