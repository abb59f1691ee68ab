/*
 * Prepares process-wide services when the app process starts: Stetho debugging, the crash handler,
 * the local city cache and the preloaded config store. It also copies the system locale's country
 * and language codes into preferences at startup and again on every configuration change, so the
 * stored values follow the device's current locale.
 */
package dorvidor.app.pureweather.application;

import android.app.Application;
import android.content.res.Configuration;

import com.facebook.stetho.Stetho;

import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.CrashHandler;
import dorvidor.app.pureweather.util.PreferenceUtil;

import java.util.Locale;

public class PureApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);

        // 初始化 CrashHandler
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // 初始化本地城市缓存
        CityCache.init(this);

        // 提前加载配置缓存
        ConfigStore.init(this);

        // 保存默认Locale
        saveDefaultLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 保存默认Locale
        saveDefaultLocale();
    }

    // 保存默认的locale信息
    public void saveDefaultLocale() {
        // Reads the current JVM default locale each call, so after a language change the stored
        // codes are overwritten with the new ones.
        PreferenceUtil.putString(this, "default_country", Locale.getDefault().getCountry());
        PreferenceUtil.putString(this, "default_language", Locale.getDefault().getLanguage());
    }
}
