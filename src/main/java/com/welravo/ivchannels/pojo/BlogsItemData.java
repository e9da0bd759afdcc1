/*
 * Serializable record of one feed post. It holds ids, type and date, text, local and server URLs
 * for audio, video, image and the poster's picture, and image sizes. It also holds like, comment
 * and share counts with the current user's own flags, plus a group of share and tag fields for
 * posts passed on by another blogger. Two large constructors build a post with or without that
 * share data, and the rest is getters and setters. Names fall back to ids, an empty original
 * follow status reads as "G", and isDeletable combines ownership and share state with the user id
 * from AppConstants.
 */
package com.welravo.ivchannels.pojo;

import android.text.TextUtils;

import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.utils.AppUtils;

import java.io.Serializable;

public class BlogsItemData implements Serializable {
    private String audioLocalUrl;
    private String audioServerUrl;
    private String blogDate;
    /**
     * Boxed id, so it may be null; the same holds for bloggerId and the sharer and shared-link ids
     * below.
     */
    private Long blogId;
    private String blogType;
    /**
     * Compared with equals in isDeletable and printed by getBloggerName when the name is empty.
     */
    private Long bloggerId;
    /**
     * commentCnt is a long, while the like and share counts are int.
     */
    private long commentCnt;
    private int duration;
    private String guid;
    private int imageHeight;
    private String imageLocalUrl;
    private String imageServerUrl;
    private String imageServerThumbUrl;
    private String imageWebPreviewUrl;
    private String imageWebPreviewThumbUrl;
    private int imageWidth;
    private boolean isSelfCommented;
    private boolean isSelfLiked;
    private boolean isSelfShared;
    private int likeCnt;
    private String picLocalUrl;
    private String picServerUrl;
    /**
     * No constructor sets this; only setPlayedDuration does, so it starts at 0.
     */
    private int playedDuration;
    private String textBlog;
    private String textAnnotation;
    private int shareCnt;
    private String bloggerName;
    private String videoLocalUrl;
    private String videoServerUrl;
    private int sentStatus;
    private int imageWebPreviewWidth;
    private int imageWebPreviewHeight;

    /* Share and Tag related fields */
    private boolean shared;
    /**
     * Stored raw; getOrigBloggerFollowStatus substitutes "G" when it is null or empty.
     */
    private String origBloggerFollowStatus;
    private boolean tagged;
    private Long sharerBloggerId;
    private String sharerBloggerName;
    private String sharerPicServerUri;
    private String sharerPicLocalUri;
    private String taggedBlogger;
    private Long sharedDateLong;
    /**
     * The share-aware constructor fills this from its sharedSelfBlogId parameter.
     */
    private Long sharedLinkedBlogId;
    private String sharedComment;
    private String sharedSourceType;

    public BlogsItemData() {
    }

    /**
     * Sets only the two ids, the type and audioLocalUrl. Every other field keeps its Java default
     * of null, 0 or false, so getBloggerName prints the id and getOrigBloggerFollowStatus returns
     * "G".
     */
    public BlogsItemData(Long blogId, Long bloggerId, String blogType, String audioLocalUrl) {
        this.blogId = blogId;
        this.bloggerId = bloggerId;
        this.blogType = blogType;
        this.audioLocalUrl = audioLocalUrl;
    }

    /**
     * Share-aware form: isShared is stored in shared and sharedSelfBlogId in sharedLinkedBlogId.
     * It sets every field except playedDuration.
     */
    public BlogsItemData(String guid, Long blogId, String blogType, String blogDate,
                         Long bloggerId, String picServerUrl, String picLocalUrl,
                         String bloggerName, String textBlog, String textAnnotation,
                         String audioServerUrl, String videoServerUrl, String imageServerUrl,
                         String videoLocalUrl, String imageLocalUrl, String audioLocalUrl,
                         int duration, int likeCnt, long commentCnt, int shareCnt,
                         boolean isSelfLiked, boolean isSelfCommented, boolean isSelfShared,
                         boolean isShared, Long sharedSelfBlogId, Long sharerBloggerId,
                         String sharerBloggerName, String sharerPicServerUri,
                         String sharerPicLocalUri, String sharedComment,
                         Long sharedDateLong, String sharedSourceType, boolean tagged,
                         String taggedBlogger, int sentStatus, String origBloggerFollowStatus,
                         String imageServerThumbUrl, String imageWebPreviewUrl,
                         String imageWebPreviewThumbUrl, int imageWidth, int imageHeight,
                         int imageWebPreviewWidth, int imageWebPreviewHeight) {
        this.guid = guid;
        this.blogId = blogId;
        this.blogType = blogType;
        this.blogDate = blogDate;
        this.bloggerId = bloggerId;
        this.picServerUrl = picServerUrl;
        this.picLocalUrl = picLocalUrl;
        this.bloggerName = bloggerName;
        this.textBlog = textBlog;
        this.textAnnotation = textAnnotation;
        this.audioServerUrl = audioServerUrl;
        this.videoServerUrl = videoServerUrl;
        this.imageServerUrl = imageServerUrl;
        this.videoLocalUrl = videoLocalUrl;
        this.imageLocalUrl = imageLocalUrl;
        this.audioLocalUrl = audioLocalUrl;
        this.duration = duration;
        this.likeCnt = likeCnt;
        this.commentCnt = commentCnt;
        this.shareCnt = shareCnt;
        this.isSelfLiked = isSelfLiked;
        this.isSelfCommented = isSelfCommented;
        this.isSelfShared = isSelfShared;
        this.shared = isShared;
        this.sharedLinkedBlogId = sharedSelfBlogId;
        this.sharerBloggerId = sharerBloggerId;
        this.sharerBloggerName = sharerBloggerName;
        this.sharerPicServerUri = sharerPicServerUri;
        this.sharerPicLocalUri = sharerPicLocalUri;
        this.sharedComment = sharedComment;
        this.sharedDateLong = sharedDateLong;
        this.sharedSourceType = sharedSourceType;
        this.tagged = tagged;
        this.taggedBlogger = taggedBlogger;
        this.sentStatus = sentStatus;
        this.origBloggerFollowStatus = origBloggerFollowStatus;

        this.imageServerThumbUrl = imageServerThumbUrl;
        this.imageWebPreviewUrl = imageWebPreviewUrl;
        this.imageWebPreviewThumbUrl = imageWebPreviewThumbUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageWebPreviewWidth = imageWebPreviewWidth;
        this.imageWebPreviewHeight = imageWebPreviewHeight;
    }

    /**
     * Same as the share-aware form without share data. shared stays false and the sharer and
     * shared-* fields stay null. origBloggerFollowStatus is also null, so its getter returns "G".
     * With shared false, isDeletable depends only on bloggerId until sharerBloggerId is set.
     */
    public BlogsItemData(String guid, Long blogId, String blogType, String blogDate, Long bloggerId,
                         String picServerUrl, String picLocalUrl, String bloggerName,
                         String textBlog, String textAnnotation, String audioServerUrl,
                         String videoServerUrl, String imageServerUrl, String videoLocalUrl,
                         String imageLocalUrl, String audioLocalUrl, int duration,
                         int likeCnt, long commentCnt, int shareCnt, boolean isSelfLiked,
                         boolean isSelfCommented, boolean isSelfShared, boolean isTagged,
                         String taggedBlogger, int sentStatus, String imageServerThumbUrl,
                         String imageWebPreviewUrl, String imageWebPreviewThumbUrl,
                         int imageWidth, int imageHeight, int imageWebPreviewWidth,
                         int imageWebPreviewHeight) {
        this.guid = guid;
        this.blogId = blogId;
        this.blogType = blogType;
        this.blogDate = blogDate;
        this.bloggerId = bloggerId;
        this.picServerUrl = picServerUrl;
        this.picLocalUrl = picLocalUrl;
        this.bloggerName = bloggerName;
        this.textBlog = textBlog;
        this.textAnnotation = textAnnotation;
        this.audioServerUrl = audioServerUrl;
        this.videoServerUrl = videoServerUrl;
        this.imageServerUrl = imageServerUrl;
        this.videoLocalUrl = videoLocalUrl;
        this.imageLocalUrl = imageLocalUrl;
        this.audioLocalUrl = audioLocalUrl;
        this.duration = duration;
        this.likeCnt = likeCnt;
        this.commentCnt = commentCnt;
        this.shareCnt = shareCnt;
        this.isSelfLiked = isSelfLiked;
        this.isSelfCommented = isSelfCommented;
        this.isSelfShared = isSelfShared;
        this.tagged = isTagged;
        this.taggedBlogger = taggedBlogger;
        this.sentStatus = sentStatus;

        this.imageServerThumbUrl = imageServerThumbUrl;
        this.imageWebPreviewUrl = imageWebPreviewUrl;
        this.imageWebPreviewThumbUrl = imageWebPreviewThumbUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageWebPreviewWidth = imageWebPreviewWidth;
        this.imageWebPreviewHeight = imageWebPreviewHeight;
    }

    public final boolean hasSameLikeState(BlogsItemData blogsItemData) {
        // Compares only likeCnt and isSelfLiked, and a null argument gives false. Example: 5 likes
        // liked by self against 5 likes not liked by self gives false, because the flags differ.
        // The method is final, so subclasses cannot change this test.
        return blogsItemData != null && blogsItemData.getLikeCnt() == likeCnt
                && blogsItemData.isSelfLiked() == isSelfLiked;
    }

    public String getAudioLocalUrl() {
        return audioLocalUrl;
    }

    public String getAudioServerUrl() {
        return audioServerUrl;
    }

    public String getBlogDate() {
        return blogDate;
    }

    public Long getBlogId() {
        return blogId;
    }

    public String getBlogType() {
        return blogType;
    }

    public Long getBloggerId() {
        return bloggerId;
    }

    public String getBloggerName() {
        // When AppUtils.isEmpty reports the name empty, the id is shown as text. A null bloggerId
        // then yields "null", since String.valueOf(Object) returns that for null.
        return AppUtils.isEmpty(bloggerName) ? String.valueOf(bloggerId) : bloggerName;
    }

    public long getCommentCnt() {
        return commentCnt;
    }

    public int getDuration() {
        return duration;
    }

    public String getGuid() {
        return guid;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageLocalUrl() {
        return imageLocalUrl;
    }

    public String getImageServerThumbUrl() {
        return imageServerThumbUrl;
    }

    public String getImageServerUrl() {
        return imageServerUrl;
    }

    public int getImageWebPreviewHeight() {
        return imageWebPreviewHeight;
    }

    public String getImageWebPreviewThumbUrl() {
        return imageWebPreviewThumbUrl;
    }

    public String getImageWebPreviewUrl() {
        return imageWebPreviewUrl;
    }

    public int getImageWebPreviewWidth() {
        return imageWebPreviewWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getLikeCnt() {
        return likeCnt;
    }

    public String getOrigBloggerFollowStatus() {
        // TextUtils.isEmpty is true for null and "", so both read as "G".
        return TextUtils.isEmpty(origBloggerFollowStatus) ?
                "G" : origBloggerFollowStatus;
    }

    public String getPicLocalUrl() {
        return picLocalUrl;
    }

    public String getPicServerUrl() {
        return picServerUrl;
    }

    public int getPlayedDuration() {
        return playedDuration;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public int getShareCnt() {
        return shareCnt;
    }

    public String getSharedComment() {
        return sharedComment;
    }

    public Long getSharedDateLong() {
        return sharedDateLong;
    }

    public Long getSharedLinkedBlogId() {
        return sharedLinkedBlogId;
    }

    public String getSharedSourceType() {
        return sharedSourceType;
    }

    public Long getSharerBloggerId() {
        return sharerBloggerId;
    }

    public String getSharerBloggerName() {
        // Same fallback as getBloggerName, using sharerBloggerId, which is null for posts built
        // without share data.
        return AppUtils.isEmpty(sharerBloggerName) ? String.valueOf(sharerBloggerId) : sharerBloggerName;
    }

    public String getSharerPicLocalUri() {
        return sharerPicLocalUri;
    }

    public String getSharerPicServerUri() {
        return sharerPicServerUri;
    }

    public String getTaggedBlogger() {
        return taggedBlogger;
    }

    public String getTextAnnotation() {
        return textAnnotation;
    }

    public String getTextBlog() {
        return textBlog;
    }

    public String getVideoLocalUrl() {
        return videoLocalUrl;
    }

    public String getVideoServerUrl() {
        return videoServerUrl;
    }

    public boolean isDeletable() {
        // True for an unshared post owned by the current user, or for any post this user shared.
        // Example with user id 7: bloggerId 7 and shared false gives true; bloggerId 3 with
        // sharerBloggerId 7 gives true; bloggerId 7 with shared true and sharerBloggerId 9 gives
        // false. A null id simply fails the equals test.
        return (AppConstants.getUserId().equals(bloggerId) && !shared)
                || AppConstants.getUserId().equals(sharerBloggerId);
    }

    public boolean isSelfCommented() {
        return isSelfCommented;
    }

    public boolean isSelfLiked() {
        return isSelfLiked;
    }

    public boolean isSelfShared() {
        return isSelfShared;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setAudioLocalUrl(String audioLocalUrl) {
        this.audioLocalUrl = audioLocalUrl;
    }

    public void setAudioServerUrl(String audioServerUrl) {
        this.audioServerUrl = audioServerUrl;
    }

    public void setBlogDate(String blogDate) {
        this.blogDate = blogDate;
    }

    public void setBlogId(Long blogId) {
        this.blogId = blogId;
    }

    public void setBlogType(String blogType) {
        this.blogType = blogType;
    }

    public void setBloggerId(Long bloggerId) {
        // Changes both the getBloggerName fallback and the ownership test in isDeletable.
        this.bloggerId = bloggerId;
    }

    public void setBloggerName(String bloggerName) {
        // An empty value makes getBloggerName print bloggerId instead.
        this.bloggerName = bloggerName;
    }

    public void setCommentCnt(long commentCnt) {
        this.commentCnt = commentCnt;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageLocalUrl(String imageLocalUrl) {
        this.imageLocalUrl = imageLocalUrl;
    }

    public void setImageServerThumbUrl(String imageServerThumbUrl) {
        this.imageServerThumbUrl = imageServerThumbUrl;
    }

    public void setImageServerUrl(String imageServerUrl) {
        this.imageServerUrl = imageServerUrl;
    }

    public void setImageWebPreviewHeight(int imageWebPreviewHeight) {
        this.imageWebPreviewHeight = imageWebPreviewHeight;
    }

    public void setImageWebPreviewThumbUrl(String imageWebPreviewThumbUrl) {
        this.imageWebPreviewThumbUrl = imageWebPreviewThumbUrl;
    }

    public void setImageWebPreviewUrl(String imageWebPreviewUrl) {
        this.imageWebPreviewUrl = imageWebPreviewUrl;
    }

    public void setImageWebPreviewWidth(int imageWebPreviewWidth) {
        this.imageWebPreviewWidth = imageWebPreviewWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * setIsSelfCommented and setSelfCommented both write isSelfCommented; the liked and shared
     * flags below have the same pairs.
     */
    public void setIsSelfCommented(boolean selfCommented) {
        isSelfCommented = selfCommented;
    }

    /**
     * Together with likeCnt, this flag decides hasSameLikeState.
     */
    public void setIsSelfLiked(boolean selfLiked) {
        isSelfLiked = selfLiked;
    }

    public void setIsSelfShared(boolean selfShared) {
        isSelfShared = selfShared;
    }

    public void setLikeCnt(int likeCnt) {
        this.likeCnt = likeCnt;
    }

    public void setOrigBloggerFollowStatus(String origBloggerFollowStatus) {
        // Null or empty values read back as "G" through the getter.
        this.origBloggerFollowStatus = origBloggerFollowStatus;
    }

    public void setPicLocalUrl(String picLocalUrl) {
        this.picLocalUrl = picLocalUrl;
    }

    public void setPicServerUrl(String picServerUrl) {
        this.picServerUrl = picServerUrl;
    }

    public void setPlayedDuration(int playedDuration) {
        // The only way playedDuration gets a nonzero value.
        this.playedDuration = playedDuration;
    }

    public void setSelfCommented(boolean selfCommented) {
        isSelfCommented = selfCommented;
    }

    public void setSelfLiked(boolean selfLiked) {
        isSelfLiked = selfLiked;
    }

    public void setSelfShared(boolean selfShared) {
        isSelfShared = selfShared;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setShareCnt(int shareCnt) {
        this.shareCnt = shareCnt;
    }

    public void setShared(boolean shared) {
        // When true, bloggerId alone no longer makes the post deletable, and only a matching
        // sharerBloggerId can.
        this.shared = shared;
    }

    public void setSharedComment(String sharedComment) {
        this.sharedComment = sharedComment;
    }

    public void setSharedDateLong(Long sharedDateLong) {
        this.sharedDateLong = sharedDateLong;
    }

    public void setSharedLinkedBlogId(Long sharedLinkedBlogId) {
        // The share-aware constructor writes this field from its sharedSelfBlogId parameter.
        this.sharedLinkedBlogId = sharedLinkedBlogId;
    }

    public void setSharedSourceType(String sharedSourceType) {
        this.sharedSourceType = sharedSourceType;
    }

    public void setSharerBloggerId(Long sharerBloggerId) {
        // Used by isDeletable and as the fallback text in getSharerBloggerName.
        this.sharerBloggerId = sharerBloggerId;
    }

    public void setSharerBloggerName(String sharerBloggerName) {
        this.sharerBloggerName = sharerBloggerName;
    }

    public void setSharerPicLocalUri(String sharerPicLocalUri) {
        this.sharerPicLocalUri = sharerPicLocalUri;
    }

    public void setSharerPicServerUri(String sharerPicServerUri) {
        this.sharerPicServerUri = sharerPicServerUri;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public void setTaggedBlogger(String taggedBlogger) {
        this.taggedBlogger = taggedBlogger;
    }

    public void setTextAnnotation(String textAnnotation) {
        this.textAnnotation = textAnnotation;
    }

    public void setTextBlog(String textBlog) {
        this.textBlog = textBlog;
    }

    public void setVideoLocalUrl(String videoLocalUrl) {
        this.videoLocalUrl = videoLocalUrl;
    }

    public void setVideoServerUrl(String videoServerUrl) {
        this.videoServerUrl = videoServerUrl;
    }
}
