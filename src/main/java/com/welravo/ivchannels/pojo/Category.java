/*
 * Mutable pair of a numeric category id and its description, with package-visible fields and
 * public accessors; nothing validates either value.
 */
package com.welravo.ivchannels.pojo;

public class Category {

    int categoryId;
    String categoryDesc;


    public String getCategoryDesc() {
        return categoryDesc;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
