/*
 * Settings screen where the user chooses whether the live wallpaper follows the current weather
 * type or shows one fixed type, and opens the system live wallpaper chooser. The state lives in
 * ConfigStore under two keys: a boolean for follow mode and a string for the assigned type.
 * onCreate loads the store and calls refreshViews. Each click handler writes the store, updates
 * the views and then sends a live wallpaper update broadcast. The generated binder injects the
 * views and routes the clicks here, so the handlers rely on preferences being set in onCreate.
 */
package dorvidor.app.pureweather.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.AnalyticsHelper;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;
import dorvidor.app.pureweather.widget.SwitchableItemView;

import java.util.ArrayList;

public class LiveWallpaperSettingsActivity extends BaseActivity {

    @BindView(R.id.item_follow_current_weather_type)
    SwitchableItemView mFollowCurrentWeatherTypeItem;

    @BindView(R.id.item_assign_weather_type)
    SimpleSelectItemView mAssignWeatherTypeItem;

    @BindView(R.id.tv_enable)
    TextView mEnableButton;

    /**
     * Assigned in onCreate and used by refreshViews and by every click handler.
     */
    private ConfigStore preferences;

    /**
     * Passes no extras, because the screen reads all of its state from ConfigStore.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LiveWallpaperSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Copies the stored follow flag into the switch and hides the assign item when following is
     * on. The assigned type is written to the item either way, so its text is current if the item
     * is shown later.
     */
    private void refreshViews() {
        final boolean isFollowCurrent = preferences.getBoolean(
                "live_wallpaper_follow_current_weather_type");
        mFollowCurrentWeatherTypeItem.setChecked(isFollowCurrent);
        if (isFollowCurrent)
            mAssignWeatherTypeItem.setVisibility(View.GONE);
        mAssignWeatherTypeItem.setDesc(preferences.getString(
                "assign_live_wallpaper_weather_type"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_wallpaper_settings;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @OnClick(R.id.item_assign_weather_type)
    void onAssignWeatherTypeItemClick() {
        // The same list backs the adapter and the click listener, so a clicked position indexes
        // straight back to the keyword shown in that row.
        final ArrayList<String> weatherKeywords = WeatherUtils.getWeatherKeywords();
        // Each row inflates item_weather_preview and puts its keyword into that layout's tv_name
        // TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.item_weather_preview, R.id.tv_name, weatherKeywords);
        ListView listView = new ListView(this);
        listView.setDivider(null);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle).setView(listView);
        // The width is set on the window after show(). It is the first element of getScreenSize
        // times 0.6, truncated; for example, 1080 gives 648 px, while the height wraps the list.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setLayout((int) (AppUtils.getScreenSize(this)[0] * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item, the store and the broadcast are all updated before the dialog closes,
                // so one pick changes both the screen and the stored type.
                mAssignWeatherTypeItem.setDesc(weatherKeywords.get(position));
                preferences.putString("assign_live_wallpaper_weather_type", weatherKeywords.get(position));
                BroadcastSender.sendLiveWallpaperUpdate(LiveWallpaperSettingsActivity.this);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.activity_title_live_wallpaper_settings);
        preferences = ConfigStore.getInstance(this);

        // Pre-Lollipop devices do not tint the button background on their own
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // SRC_IN keeps the shape and transparency of the background drawable but replaces its
            // colour with the accent colour.
            mEnableButton.getBackground().setColorFilter(AppUtils
                    .getAccentColor(this), PorterDuff.Mode.SRC_IN);
        }

        // Runs last because it reads preferences, which is assigned a few lines above.
        refreshViews();
    }

    @OnClick(R.id.tv_enable)
    void onEnableButtonClick() {
        // The event is reported before the launch, so it is recorded even when the chooser cannot
        // be started.
        AnalyticsHelper.reportEvent(this, "enableLiveWallpaper");
        // Any exception from startActivity, such as no activity handling the chooser action, is
        // caught and shown as a long failure toast instead of crashing the screen.
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            startActivity(intent);
            Toast.makeText(this, R.string.tip_enable_live_wallpaper, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, "启动失败，检查系统动态壁纸程序是否被删除或被禁用", Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.item_follow_current_weather_type)
    void onFollowCurrentWeatherTypeItemClick() {
        // The new state is the negation of the switch's current checked state, not of the stored
        // value. For example, a checked switch stores false, becomes unchecked and shows the
        // assign item again.
        boolean isFollowCurrent = mFollowCurrentWeatherTypeItem.isChecked();
        preferences.putBoolean("live_wallpaper_follow_current_weather_type", !isFollowCurrent);
        mFollowCurrentWeatherTypeItem.setChecked(!isFollowCurrent);
        if (isFollowCurrent)
            mAssignWeatherTypeItem.setVisibility(View.VISIBLE);
        else
            mAssignWeatherTypeItem.setVisibility(View.GONE);
        BroadcastSender.sendLiveWallpaperUpdate(this);
    }

}
