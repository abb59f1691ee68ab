/*
 * Downloads weather for one or more city ids from two HTTP sources on background AsyncTasks, hands
 * both responses to WeatherDataParser for saving, and records in CityCache that each city was
 * fetched and when. Both refresh methods reduce failures to a code: 0 for success, 1 for a parse
 * or JSON error, and 2 for a network or other error. onPostExecute then maps that code to the
 * RefreshCallback on the main thread. refreshIfDue is the periodic entry point: when a network is
 * connected and the current city's last update is older than the interval chosen in settings, it
 * refreshes that city and broadcasts the new data.
 */
package dorvidor.app.pureweather.task;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.ui.SettingsActivity;
import dorvidor.app.pureweather.util.AnalyticsHelper;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.FileLogger;
import dorvidor.app.pureweather.util.HttpUtils;
import dorvidor.app.pureweather.util.WeatherDataParser;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class WeatherRefresher {
    public interface RefreshCallback {
        void onSuccess();

        void onError(String errTip);
    }


    public static void refreshIfDue(final Context context) {
        CityCache cityCache = CityCache.getInstance(context);
        ConfigStore configStore = ConfigStore.getInstance(context);

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            // Only the first connected network matters, because it triggers the check and the
            // method then returns; with no connected network nothing is refreshed.
            for (int i = 0; i < networkInfos.length; i++) {
                networkInfo = networkInfos[i];
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    String cityId = cityCache.getCurrentCityId();
                    // Without a current city there is nothing to refresh.
                    if (TextUtils.isEmpty(cityId))
                        return;

                    long now = System.currentTimeMillis();
                    // The last update is stored as a string of epoch milliseconds, written by the
                    // refresh methods below.
                    long last = Long.valueOf(cityCache.getLastUpdate(cityId));
                    // The setting is an index into SettingsActivity.refreshIntervalsMs; an unset
                    // value reads as 0, which selects the first entry.
                    int index = configStore.getInt("auto_update_weather_interval");

                    // Example: with a 3,600,000 ms interval and a last update 4,000,000 ms ago the
                    // refresh runs, while at 3,000,000 ms it waits for a later call.
                    if ((now - last) >= SettingsActivity.refreshIntervalsMs[index]) {
                        refreshCity(context, cityId, new RefreshCallback() {
                            @Override
                            public void onSuccess() {
                                // After a successful save, the notification, the main screen, the
                                // widgets and the live wallpaper are each told to reload.
                                BroadcastSender.sendNotification(context);
                                BroadcastSender.sendShowData(context);
                                BroadcastSender.sendWidgetWeatherUpdate(context);
                                BroadcastSender.sendLiveWallpaperUpdate(context);
                            }

                            @Override
                            public void onError(String errTip) {

                            }
                        });

                    }

                    return;
                }
            }

            return;
        }
    }

    public static void refreshCities(final Context context, ArrayList<String> cityIds, final RefreshCallback callback) {
        final CityCache cityCache = CityCache.getInstance(context);
        new AsyncTask<ArrayList, Void, Integer>() {
            @Override
            protected Integer doInBackground(ArrayList... params) {
                // Cities are fetched one after another inside this single task.
                ArrayList<String> cityIds = params[0];
                for (String cityId : cityIds) {
                    AnalyticsHelper.reportEvent(context, "RWD");
                    try {
                        String responseMeizuJson = HttpUtils.httpGet("http://aider.meizu.com/app/weather/listWeather?cityIds=" + cityId);
                        String responseXiaomiJson = HttpUtils.httpGet("http://weatherapi.market.xiaomi.com/wtr-v2/weather?cityId=" + cityId);
                        // The third slot of the response array is left null, and the parser saves
                        // the weather under this city id.
                        WeatherDataParser.saveWeatherData(context, new String[]{responseMeizuJson, responseXiaomiJson, null}, cityId);
                        // The fetched flag and the timestamp are written only after
                        // saveWeatherData returns, so a failed city keeps its old timestamp.
                        cityCache.setWeatherFetched(cityId, 1);
                        cityCache.setLastUpdate(cityId, String.valueOf(System.currentTimeMillis()));

                    } catch (ParseException e) {
                        e.printStackTrace();
                        // Any failure returns at once and skips the rest of the list; cities
                        // already saved keep their data and timestamps, and the callback sees only
                        // the first error. An empty list returns 0 and reports success.
                        return 1;
                    } catch (IOException e) {
                        // Unlike the other cases, an IOException is not printed.
                        return 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 2;
                    }
                    AnalyticsHelper.reportEvent(context, "RWDSuccess");
                }

                return 0;
            }

            protected void onPostExecute(Integer result) {
                switch (result) {
                    case 0:
                        callback.onSuccess();
                        break;
                    case 1:
                        AnalyticsHelper.reportEvent(context, "RWDParseError");
                        callback.onError(context.getString(R.string.tip_current_city_no_weather_data));
                        break;
                    case 2:
                        // 网络问题和程序运行的错误都反馈为联网失败，隐藏细节
                        AnalyticsHelper.reportEvent(context, "RWDBadNetwork");
                        callback.onError(context.getString(R.string.tip_bad_network));
                }
            }
        }.execute(cityIds);

    }

    public static void refreshCity(final Context context, final String cityId, final RefreshCallback callback) {
        AnalyticsHelper.reportEvent(context, "RWD");
        final CityCache cityCache = CityCache.getInstance(context);
        new AsyncTask<String, Void, Integer>() {
            // Collects the stack trace of whichever exception ends doInBackground, for the file
            // log and the developer clipboard copy; it stays empty on success.
            StringWriter bugWriter = new StringWriter();

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    String requestedCityId = params[0];
                    String responseMeizuJson = HttpUtils.httpGet("http://aider.meizu.com/app/weather/listWeather?cityIds=" + requestedCityId);
                    // Both requests must succeed before anything is saved, so a failure on the
                    // second one leaves the stored weather untouched.
                    String responseXiaomiJson = HttpUtils.httpGet("http://weatherapi.market.xiaomi.com/wtr-v2/weather?cityId=" + requestedCityId);
                    WeatherDataParser.saveWeatherData(context, new String[]{responseMeizuJson, responseXiaomiJson, null}, requestedCityId);
                    // cityId and requestedCityId hold the same value, because the task is executed
                    // with cityId.
                    cityCache.setWeatherFetched(cityId, 1);
                    cityCache.setLastUpdate(cityId, String.valueOf(System.currentTimeMillis()));
                    return 0;
                } catch (ParseException e) {
                    Log.e("bingo", e.toString());
                    e.printStackTrace(new PrintWriter(bugWriter));
                    // ParseException and JSONException map to 1, the no-data tip; IOException and
                    // anything else map to 2.
                    return 1;
                } catch (IOException e) {
                    Log.e("bingo", e.toString());
                    e.printStackTrace(new PrintWriter(bugWriter));
                    return 2;
                } catch (JSONException e) {
                    Log.e("bingo", e.toString());
                    e.printStackTrace(new PrintWriter(bugWriter));
                    return 1;
                } catch (Exception e) {
                    Log.e("bingo", e.toString());
                    e.printStackTrace(new PrintWriter(bugWriter));
                    return 2;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                switch (result) {
                    case 0:
                        AnalyticsHelper.reportEvent(context, "RWDSuccess");
                        callback.onSuccess();
                        break;
                    case 1:
                        AnalyticsHelper.reportEvent(context, "RWDParseError");
                        // In dev mode the full trace is copied to the clipboard; in either mode it
                        // is written to the file log before the callback runs.
                        boolean devMode = ConfigStore.getInstance(context).getBoolean("dev_mode");
                        if (devMode) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            cmb.setText(bugWriter.toString());
                        }
                        FileLogger.writeLog(bugWriter.toString(), context);
                        callback.onError(context.getString(R.string.tip_current_city_no_weather_data));
                        break;
                    case 2:
                        // 网络问题和程序运行的错误都反馈为联网失败，隐藏细节
                        AnalyticsHelper.reportEvent(context, "RWDBadNetwork");
                        boolean devMode2 = ConfigStore.getInstance(context).getBoolean("dev_mode");
                        if (devMode2) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            cmb.setText(bugWriter.toString());
                        }
                        FileLogger.writeLog(bugWriter.toString(), context);
                        callback.onError(context.getString(R.string.tip_bad_network));
                }
            }
        }.execute(cityId);
    }
}
