/*
 * Subclasses supply only a switch key and a service class through the constructor. Updates and
 * removal are then handled the same way for every widget type.
 */
package dorvidor.app.pureweather.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import dorvidor.app.pureweather.util.PreferenceUtil;

/**
 * 桌面小部件: 放上桌面时记下开关并启动绘制它的服务, 最后一个移除时关掉
 */
public abstract class WidgetReceiver extends AppWidgetProvider {
    private final String key;
    private final Class<?> serviceClass;

    /**
     * @param key ServiceStarter 读取的开关名
     */
    protected WidgetReceiver(String key, Class<?> serviceClass) {
        this.key = key;
        this.serviceClass = serviceClass;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update broadcast, not only the first placement. Repeated startService
        // calls reach the running service's onStartCommand instead of creating a second instance.
        PreferenceUtil.putBoolean(context, key, true);
        context.startService(new Intent(context, serviceClass));
    }

    @Override
    public void onDisabled(Context context) {
        PreferenceUtil.putBoolean(context, key, false);
        context.stopService(new Intent(context, serviceClass));
    }
}
