/*
 * Plain holder pairing an app's display title and icon with its package name. Its fields are
 * public and mutable, with no accessors.
 */
package dorvidor.app.pureweather.entity;

import android.graphics.drawable.Drawable;

/**
 * 应用列表中的一项: 名称, 图标, 包名
 */
public class IconItem {
    public String title;
    public Drawable icon;
    public String packageName;

    public IconItem(String title, Drawable icon, String packageName) {
        this.title = title;
        this.icon = icon;
        this.packageName = packageName;
    }
}
