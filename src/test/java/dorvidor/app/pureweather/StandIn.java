/*
 * Shared test helpers. One StandInServer per JVM is started and traffic is routed through it. The
 * app's static singletons are reset so each test opens storage in its own data directory.
 * Launchable apps are registered with the Robolectric package manager, and a city's weather can be
 * fetched synchronously. fetch and the tests wait with idleUntil, which advances the main looper's
 * clock in small steps while real time passes for background work.
 */
package dorvidor.app.pureweather;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.database.ConfigHelper;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.util.AreaManager;
import dorvidor.app.pureweather.util.StorageUtils;
import stubserver.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试共用: 进程内的替身服务器, 每个测试一套新的单例, 以及等待后台任务
 */
public class StandIn {
    /**
     * Created once and kept across tests in the same JVM; access goes through the synchronized
     * server().
     */
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        // Runs on every call, not only when the server is first started, so each caller routes
        // traffic through it again.
        server.useAsProxy();
        return server;
    }

    /**
     * 每个测试的应用有新的数据目录, 进程内的单例要重新打开
     */
    public static void freshStores() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField
        // throws; setting it to null drops the object opened against the previous test's data
        // directory.
        for (Class<?> type : new Class<?>[]{ConfigHelper.class, ConfigStore.class, CityCache.class, AreaManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field database = AreaUtils.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
    }

    /**
     * 新的单例, 再像地区库更新那样写入地区表
     */
    public static void freshStoresWithAreas(Context context) throws Exception {
        // The reset comes first, so the area copy happens after the old database handle is
        // dropped.
        freshStores();
        StorageUtils.copyLocationDb(context);
    }

    /**
     * 装上一个有桌面入口 (MAIN/LAUNCHER) 的应用, 入口页面为 包名.MainActivity
     */
    public static void installLaunchableApp(Context context, String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        // The package is registered first, and the ResolveInfo below is keyed by a MAIN/LAUNCHER
        // intent limited to this package, which is the query a launch-intent lookup for it makes.
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        launcher.activityInfo.applicationInfo = app;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /**
     * 像刷新那样把一个城市的天气从替身服务器取来存进缓存
     */
    public static void fetch(Context context, String cityId) throws Exception {
        // Serves as a completion flag: either callback adds one entry, so an error also ends the
        // wait, and fetch does not report it.
        final List<String> done = new ArrayList<>();
        WeatherRefresher.refreshCity(context, cityId, new WeatherRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                done.add("ok");
            }

            @Override
            public void onError(String errTip) {
                done.add(errTip);
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isEmpty();
            }
        });
    }

    /**
     * 一边运行主线程的消息 (时钟每次前进 100 毫秒), 一边等条件成立 (最多 20 秒)
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, about 20 s, however far the looper clock has been
        // advanced.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns without
        // running any main-thread messages.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs main-thread tasks due within the next 100 ms of looper time; the 10 ms real
            // sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
