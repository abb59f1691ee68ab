/*
 * Holds a single summary string, exposed read-only through its getter.
 */
package dorvidor.app.pureweather.entity;

/**
 * 城市的附加信息 (公告), 目前没有来源写入
 */
public class Notice {
    private String summary;

    public String getSummary() {
        return summary;
    }
}
