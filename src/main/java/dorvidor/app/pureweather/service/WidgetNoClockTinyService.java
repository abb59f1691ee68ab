/*
 * Keeps all of the parent widget service's drawing logic. It changes only the layout it draws
 * into, the provider it targets and its change-city action string.
 */
package dorvidor.app.pureweather.service;

import android.content.ComponentName;
import android.widget.RemoteViews;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.receiver.WidgetNoClockTinyReceiver;

/**
 * 迷你小部件: 与无时钟简洁小部件画法相同, 只显示城市、天气图标和温度 (布局里没有的控件不画)
 */
public class WidgetNoClockTinyService extends WidgetNoClockSimpleService {
    private ComponentName componentName;

    @Override
    public RemoteViews getRemoteViews() {
        // Created lazily on first use and then reused, so every later update writes into the same
        // RemoteViews instance.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.widget_no_clock_tiny);
        }
        return remoteViews;
    }

    @Override
    public ComponentName getComponentName() {
        // Names the provider class whose widget instances this service addresses. It is built once
        // and cached, like remoteViews.
        if (componentName == null) {
            componentName = new ComponentName(this, WidgetNoClockTinyReceiver.class);
        }
        return componentName;
    }

    @Override
    protected String getChangeCityAction() {
        return "dorvidor.app.pureweather.action_change_current_city_widget_no_clock_tiny";
    }
}
