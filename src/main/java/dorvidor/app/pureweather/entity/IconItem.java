package dorvidor.app.pureweather.entity;

import android.graphics.drawable.Drawable;

/**
 * 列表中带图标的一项: 标题, 图标, 副标题 (应用选择中为包名)
 */
public class IconItem {
    public String title;
    public Drawable icon;
    public String subtitle;

    public IconItem(String title, Drawable icon, String subtitle) {
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
    }
}
