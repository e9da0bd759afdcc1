/*
 * Describes one row of a settings list: a title, a subject and two header flags, all held in
 * public fields that are also reachable through getters and setters.
 */
package com.welravo.ivchannels.pojo;

public class SettingItem {
    public String title;
    public boolean isHeader;
    public String subject;

    public boolean isHeaderDev;

    public SettingItem(String title, boolean isHeader, String subject) {
        this.title = title;
        this.isHeader = isHeader;
        // isHeaderDev always starts false; only setIsHeaderDev turns it on.
        this.isHeaderDev = false;
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return isHeader;
    }
    public boolean isHeaderDev() {
        return isHeaderDev;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }
    public void setIsHeaderDev(boolean isHeaderDev) {
        this.isHeaderDev = isHeaderDev;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
