/*
 * Shows the cached weather alarms of one city as a list. start passes the city id under the
 * "weather_id" extra, which onCreate reads back to load the alarms once from CityCache, so the
 * list does not change while the screen stays open. The adapter builds each row itself, and the
 * empty view shows when the city has no alarms.
 */
package dorvidor.app.pureweather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.WeatherAlarm;
import dorvidor.app.pureweather.storage.CityCache;

/**
 * 列出一个城市当前的天气预警
 */
public class AlarmInfoActivity extends BaseActivity {

    public static void start(Context context, String cityId) {
        Intent intent = new Intent(context, AlarmInfoActivity.class);
        // This key must match the one onCreate reads back.
        intent.putExtra("weather_id", cityId);
        // 也会从通知 (应用 Context) 打开, 这时需要新任务
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.activity_title_alarm_info);
        String cityId = getIntent().getStringExtra("weather_id");
        // Read once here; the adapter's getView indexes into this same list.
        final List<WeatherAlarm> alarms = CityCache.getInstance(this).getAlarms(cityId);
        ListView listView = (ListView) findViewById(R.id.lv_alarm);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // Resource id 0 is never inflated, because getView is overridden and inflates item_alarm
        // on its own.
        listView.setAdapter(new ArrayAdapter<WeatherAlarm>(this, 0, alarms) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView passes one, inflating a new row only
                // when it passes none.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_alarm, parent, false);
                }
                // Title example: city name A, type T and degree D give "A TD预警"; type and degree
                // are joined with no space between them.
                WeatherAlarm alarm = alarms.get(position);
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(
                        alarm.getCityName() + " " + alarm.getAlarmType() + alarm.getAlarmDegree() + "预警");
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(alarm.getTime());
                ((TextView) convertView.findViewById(R.id.tv_content)).setText(
                        alarm.getAlarmText() + "\n" + alarm.getAlarmDetails());
                return convertView;
            }
        });
    }
}
