/*
 * Page of feed items with an error flag, an error message and a more-posts flag. noMorePosts
 * starts true, so only the two-argument list constructor or setNoMorePosts can report that more
 * posts exist; isMorePosts is just its inverse.
 */
package com.welravo.ivchannels.pojo;

import java.util.ArrayList;

public class FeedsResponse {
    private boolean error;
    private String errorMsg;
    private ArrayList<BlogsItemData> blogsItemDatas;
    private boolean noMorePosts = true;

    public FeedsResponse(String errorMsg, ArrayList<BlogsItemData> blogsItemDatas) {
        // Marks error but still keeps the list it was given, which may be null.
        this.error = true;
        this.errorMsg = errorMsg;
        this.blogsItemDatas = blogsItemDatas;
    }

    /**
     * Leaves error false and noMorePosts true.
     */
    public FeedsResponse(ArrayList<BlogsItemData> blogsItemDatas) {
        this.blogsItemDatas = blogsItemDatas;
    }

    public FeedsResponse(ArrayList<BlogsItemData> blogsItemDatas, boolean noMorePosts) {
        this.blogsItemDatas = blogsItemDatas;
        this.noMorePosts = noMorePosts;
    }

    public ArrayList<BlogsItemData> getBlogsItemDatas() {
        return blogsItemDatas;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isError() {
        return error;
    }

    public boolean isMorePosts() {
        return !noMorePosts;
    }

    public boolean isNoMorePosts() {
        return noMorePosts;
    }

    public void setBlogsItemDatas(ArrayList<BlogsItemData> blogsItemDatas) {
        this.blogsItemDatas = blogsItemDatas;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setNoMorePosts(boolean noMorePosts) {
        this.noMorePosts = noMorePosts;
    }
}
