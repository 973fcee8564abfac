/*
 * An immutable pair of a drawer row's title and icon resource id, built by FragmentDrawer.getData
 * and read by the adapter.
 */
package com.velradex.make.me.smart.model;

/**
 * One drawer row: its title and the drawable id NavDrawerAdapter shows as the icon's background.
 */
public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
