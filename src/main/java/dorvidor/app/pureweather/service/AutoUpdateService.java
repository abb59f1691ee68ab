/*
 * Runs a repeating alarm whose broadcasts come back to this service's own registered receiver. A
 * broadcast carrying EXTRA_INTERVAL_CHANGED=true reschedules the alarm. The alarm's own intent
 * carries no extra, so its ticks always take the refresh branch. Refresh asks
 * WeatherRefresher.refreshIfDue to act when the time and network settings allow. The alarm and
 * receiver exist only while the service lives: onCreate sets both up, and onDestroy cancels the
 * alarm before unregistering.
 */
package dorvidor.app.pureweather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.Calendar;

import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.ui.SettingsActivity;

/**
 * 后台自动更新: 按设置的间隔定时检查当前城市, 过期就刷新. 设置里改了间隔会重新定时
 */
public class AutoUpdateService extends BaseService {
    public static final String ACTION_BACKGROUND_UPDATE = "dorvidor.app.pureweather.action_background_update";
    public static final String EXTRA_INTERVAL_CHANGED = "dorvidor.app.pureweather.extra_interval_changed";

    private PendingIntent tick;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(EXTRA_INTERVAL_CHANGED, false)) {
                schedule();
            } else {
                refresh();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ACTION_BACKGROUND_UPDATE));
        // Created after the receiver is registered. AlarmManager matches alarms by an equal
        // PendingIntent, so each later schedule() replaces the previous repeating alarm instead of
        // adding another.
        tick = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_BACKGROUND_UPDATE), 0);
        schedule();
    }

    @Override
    public void onDestroy() {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(tick);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void schedule() {
        // The stored setting is an index into refreshIntervalsMs, not a duration, and an index
        // outside that array throws. ELAPSED_REALTIME does not wake the device, and the first tick
        // comes one full interval after scheduling.
        long interval = SettingsActivity.refreshIntervalsMs[settings.getInt("auto_update_weather_interval")];
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, tick);
    }

    /**
     * 夜间 (0 点到 6 点) 只有开了夜间刷新才更新; 更新方式为 1 (仅 Wi-Fi) 时不在 Wi-Fi 下不更新
     */
    private void refresh() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: at 03:00 with night refresh off, hour is 3 and the method returns. At 06:00,
        // hour is 6 and the night check no longer applies.
        if (hour < 6 && !settings.getBoolean("night_refresh_mode")) return;
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as not Wi-Fi, so mode 1 skips the refresh when offline.
        boolean wifi = network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
        if (settings.getInt("auto_update_weather_mode") == 1 && !wifi) return;
        WeatherRefresher.refreshIfDue(this);
    }
}
