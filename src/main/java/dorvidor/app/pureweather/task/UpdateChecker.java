/*
 * Fetches a JSON version description over HTTP on a background AsyncTask, parses it into a
 * LatestVersion, and reports the outcome to a callback on the main thread. doInBackground reduces
 * every outcome to a code: 0 for success, 1 for malformed data, and 2 for a network or any other
 * failure. onPostExecute maps that code to onVersionLoaded or to onError with a string-resource
 * tip.
 */
package dorvidor.app.pureweather.task;

import android.content.Context;
import android.os.AsyncTask;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.LatestVersion;
import dorvidor.app.pureweather.util.AnalyticsHelper;
import dorvidor.app.pureweather.util.HttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * 任务回调
     */
    public interface UpdateCallback {
        void onVersionLoaded(LatestVersion latestVersion);

        void onError(String errTip);
    }


    /**
     * 任务执行
     */
    public static void checkUpdate(Context context, UpdateCallback callback) {
        AnalyticsHelper.reportEvent(context,"checkAppUpdate");
        new AsyncTask<Void, Void, Integer>() {
            // Written in doInBackground and read in onPostExecute; it stays null unless the code
            // is 0.
            private LatestVersion latestVersion = null;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    String result = HttpUtils.httpGet("https://updates.example/pureweather/latest_version_info.json");
                    latestVersion = parseVersionInfo(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    return 2;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer errCode) {
                super.onPostExecute(errCode);
                switch (errCode) {
                    case 0:
                        callback.onVersionLoaded(latestVersion);
                        // The success event is reported only after the callback returns, so an
                        // exception thrown by the callback skips it.
                        AnalyticsHelper.reportEvent(context,"checkAppUpdateSuccess");
                        break;
                    case 1:
                        callback.onError(context.getString(R.string.tip_data_error));
                        break;
                    case 2:
                        callback.onError(context.getString(R.string.tip_bad_network));
                        break;
                }
            }
        }.execute();
    }

    /**
     * 解析最新版本信息
     *
     * @throws JSONException
     */
    private static LatestVersion parseVersionInfo(String rawData) throws JSONException {
        // All five keys are required; a missing key, or a version_code that cannot be read as an
        // int, throws JSONException, which checkUpdate turns into code 1.
        JSONObject rawObject = new JSONObject(rawData);
        LatestVersion latestVersion = new LatestVersion();
        latestVersion.setVersionName(rawObject.getString("version_name"));
        latestVersion.setVersionCode(rawObject.getInt("version_code"));
        latestVersion.setUpdateTime(rawObject.getString("update_time"));
        latestVersion.setChangelog(rawObject.getString("changelog"));
        latestVersion.setDownloadUrl(rawObject.getString("download_url"));

        return latestVersion;
    }
}
