/*
 * Each engine keeps one weather layer and redraws it onto the wallpaper surface every 16 ms while
 * visible. The layer is built from the surface size recorded in onSurfaceChanged. A new layer is
 * chosen whenever the size changes or an update broadcast arrives. Visibility changes start and
 * stop the frame loop, so nothing is drawn while the wallpaper is hidden. onDestroy stops the loop
 * and unregisters the receiver.
 */
package dorvidor.app.pureweather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.widget.dynamic.DynamicWeatherView;

/**
 * 动态壁纸: 画与首页背景相同的天气动态层. 跟随当前城市的天气, 或者画设置里指定的天气类型;
 * 收到 BroadcastSender.sendLiveWallpaperUpdate 时重新选择
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WeatherEngine();
    }

    class WeatherEngine extends Engine {
        private final Handler handler = new Handler();
        private SurfaceHolder holder;
        private int width;
        private int height;
        private boolean visible;
        /**
         * Replaced wholesale by chooseLayer and read by drawFrame on every frame. A new choice
         * therefore appears on the next frame without restarting the loop.
         */
        DynamicWeatherView.WeatherCallback layer;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chooseLayer();
            }
        };

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                // lockCanvas returns null when the surface is not ready. In that case the frame is
                // skipped but the loop still reschedules.
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    layer.draw(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
                // Clearing pending posts first keeps a single chain even if drawFrame was posted
                // again meanwhile. The 16 ms delay gives roughly 60 frames per second.
                handler.removeCallbacks(this);
                if (visible) handler.postDelayed(this, 16);
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            registerReceiver(receiver, new IntentFilter(BroadcastSender.ACTION_UPDATE_LIVE_WALLPAPER));
        }

        @Override
        public void onDestroy() {
            visible = false;
            handler.removeCallbacks(drawFrame);
            unregisterReceiver(receiver);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            this.width = width;
            this.height = height;
            // Rebuilds the layer because the layer depends on the new width and height.
            chooseLayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawFrame);
            } else {
                handler.removeCallbacks(drawFrame);
            }
        }

        /**
         * 跟随当前天气时用当前城市的实时天气 (没有数据时画晴天), 否则用指定的天气类型
         */
        private void chooseLayer() {
            ConfigStore settings = ConfigStore.getInstance(LiveWallpaperService.this);
            String weather = settings.getString("assign_live_wallpaper_weather_type");
            if (settings.getBoolean("live_wallpaper_follow_current_weather_type")) {
                CityCache cityCache = CityCache.getInstance(LiveWallpaperService.this);
                String cityId = cityCache.getCurrentCityId();
                // Example: with follow on and no current city, weather becomes the empty string
                // and the assigned type is discarded. With follow off, the assigned type is used
                // unchanged.
                weather = !TextUtils.isEmpty(cityId) && cityCache.hasWeatherData(cityId)
                        ? cityCache.getWeatherDetail(cityId).getCondition() : "";
            }
            layer = WeatherUtils.getWeatherLayer(LiveWallpaperService.this, weather, width, height);
        }
    }
}
