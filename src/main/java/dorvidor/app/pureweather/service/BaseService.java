/*
 * Subclasses must call super.onCreate before touching settings or weatherCache, since both stay
 * null until then. onBind returns null, so these services can only be started, not bound.
 */
package dorvidor.app.pureweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;

/**
 * 后台服务基类: 设置与城市缓存, 被系统杀掉后重建
 */
public abstract class BaseService extends Service {
    protected ConfigStore settings;
    protected CityCache weatherCache;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = ConfigStore.getInstance(this);
        weatherCache = CityCache.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
