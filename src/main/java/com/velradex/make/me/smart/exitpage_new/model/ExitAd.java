/*
 * Serializable value object for one exit-screen tile, holding a title, icon URL, store link, local
 * icon path and version number. ExitActivity fills it from the feed parser or from the built-in
 * fallback.
 */
package com.velradex.make.me.smart.exitpage_new.model;

import java.io.Serializable;

public class ExitAd implements Serializable {
    String title, iconUrl, storeLink, localIconPath;
    int versionNumber;

    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    /**
     * Copies each of srcAd's five fields into a new object. This instance's own fields are never
     * read, so the result depends only on srcAd, and the strings are shared references rather than
     * duplicates.
     */
    public ExitAd copy(ExitAd srcAd) {
        ExitAd destAd = new ExitAd();
        destAd.setTitle(srcAd.title);
        destAd.setIconUrl(srcAd.iconUrl);
        destAd.setStoreLink(srcAd.storeLink);
        destAd.setLocalIconPath(srcAd.localIconPath);
        destAd.setVersionNumber(srcAd.versionNumber);
        return destAd;
    }

}
