/*
 * Checks through Robolectric that a reminder service turns a remind broadcast into a weather
 * notification, and that it reschedules its alarm when the remind times change. setUp gives each
 * test a config store, one added city (BEIJING) and a StandIn.fetch for that city.
 * morningReminderAt sets the morning time relative to the clock, starts the service, sends the
 * broadcast, drains the main looper and reads the notification posted under the city code. The
 * times are built from the wall clock, so the helpers first wait out minute and day boundaries.
 */
package dorvidor.app.pureweather.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindServiceTest {
    /**
     * The same code is parsed with Integer.parseInt in morningReminderAt and used as the
     * notification id to read back.
     */
    private static final String BEIJING = "101010100";

    private Application context;
    private ConfigStore settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The StandIn calls run before any store is read. The city is added next, and fetch runs
        // last for the same code that the notification is later looked up by.
        StandIn.server();
        StandIn.freshStoresWithAreas(context);
        settings = ConfigStore.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        StandIn.fetch(context, BEIJING);
    }

    /**
     * 现在加 minutes 分钟, 秒数清零; 临近整分时先等到下一分钟, 免得测试跨过整分
     */
    private static Calendar minutesFromNow(int minutes) throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // Waiting at 55 seconds or later leaves at least five seconds before the minute turns. For
        // example, 10:15:57 becomes about 10:16:03 after the sleep, and minutesFromNow(2) then
        // yields 10:18:00.000.
        if (now.get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000);
            now = Calendar.getInstance();
        }
        // Calendar.add carries into the hour and date, so -1 at 00:00 gives 23:59 of the previous
        // day; the late-alarm test waits that case out.
        now.add(Calendar.MINUTE, minutes);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now;
    }

    private static String hhmm(Calendar time) {
        // HH is 24-hour, so a quarter past seven in the evening formats as 19:15, in the same
        // shape as the "07:00" default.
        return new SimpleDateFormat("HH:mm").format(time.getTime());
    }

    /**
     * 早报时间设为当前这一分钟加 minutes 分钟, 服务收到早报的闹钟广播
     */
    private Notification morningReminderAt(int minutes) throws Exception {
        settings.putString("morning_remind_time", hhmm(minutesFromNow(minutes)));
        // create then startCommand(0, 1) runs onCreate and onStartCommand, with flags 0 and start
        // id 1, before the broadcast is sent.
        Robolectric.buildService(RemindService.class).create().startCommand(0, 1);
        context.sendBroadcast(new Intent("dorvidor.app.pureweather.action_remind_notification")
                .putExtra("dorvidor.app.pureweather.extra_remind_type", 0));
        // Queued main-looper work, including the broadcast delivery, runs here so that the
        // notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was posted under that id, which is what
        // noMorningReminderWhenItIsOff asserts.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(BEIJING));
    }

    @Test
    public void theMorningReminderShowsTodaysForecast() throws Exception {
        Notification reminder = morningReminderAt(0);
        assertEquals("北京 今日天气", reminder.extras.getString(Notification.EXTRA_TITLE));
        // The text begins with the condition, then the min ~ max range and the unit.
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("晴   2 ~ 15 °C"));
    }

    @Test
    public void aReminderAlarmDeliveredAMinuteLateStillShows() throws Exception {
        // 一分钟前要还在今天: 23:59 和 0:00 时等到 0:01
        while ((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE)) % 1439 == 0) {
            Thread.sleep(1000);
        }
        assertEquals("北京 今日天气", morningReminderAt(-1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noMorningReminderWhenItIsOff() throws Exception {
        // With the switch off, the same broadcast must post nothing.
        settings.putBoolean("morning_remind", false);
        assertNull(morningReminderAt(0));
    }

    @Test
    public void aNewRemindTimeReschedulesTheAlarm() throws Exception {
        // Only onCreate runs here; onStartCommand is never called in this test.
        Robolectric.buildService(RemindService.class).create();
        Calendar morning = minutesFromNow(2);
        // Evening is set one minute after morning, so morning is the nearer of the two times. The
        // seconds are already zeroed, so the trigger must match to the millisecond.
        settings.putString("morning_remind_time", hhmm(morning));
        settings.putString("evening_remind_time", hhmm(minutesFromNow(3)));
        BroadcastSender.sendRemindTimeChange(context);
        // The change broadcast is delivered when the looper idles, and the reschedule happens
        // then.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(morning.getTimeInMillis(), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
