/*
 * Records analytics events by writing each event name to the Android info log under the Analytics
 * tag.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.util.Log;

/**
 * 统计事件. 统计服务不在这里接入, 事件只写入日志
 */
public class AnalyticsHelper {
    public static void reportEvent(Context context, String event) {
        Log.i("Analytics", event);
    }
}
