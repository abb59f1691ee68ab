/*
 * Settings screen where the user picks an app for each of the three widget click spots: time, date
 * and other. refreshSpotItems fills each item with the stored app title or a default. Clicking a
 * spot opens an AppPickerDialog whose callback updates that item, stores the app's title and
 * package name, and sends a widget click listener broadcast. The three click handlers differ only
 * in the view and the keys they use.
 */
package dorvidor.app.pureweather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnClick;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.IconItem;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.widget.AppPickerDialog;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;

public class WidgetClickEventActivity extends BaseActivity {

    @BindView(R.id.item_time_spot)
    SimpleSelectItemView mTimeSpotItem;

    @BindView(R.id.item_date_spot)
    SimpleSelectItemView mDateSpotItem;

    @BindView(R.id.item_other_spot)
    SimpleSelectItemView mOtherSpotItem;

    /**
     * Holds the picked package names under widget_*_spot keys, while the display titles go through
     * PreferenceUtil under widget_hot_spot_* keys.
     */
    private ConfigStore preferences;

    public static void launch(Context context) {
        Intent intent = new Intent(context, WidgetClickEventActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only titles are read here, and each spot has its own fallback until a pick is stored: the
     * time spot uses action_default, the date spot uses none and the other spot uses the app name.
     */
    private void refreshSpotItems() {
        mTimeSpotItem.setDesc(PreferenceUtil.getString(this, "widget_hot_spot_time", getString(R.string.action_default)));
        mDateSpotItem.setDesc(PreferenceUtil.getString(this, "widget_hot_spot_date", getString(R.string.none)));
        mOtherSpotItem.setDesc(PreferenceUtil.getString(this, "widget_hot_spot_other", getString(R.string.app_name)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_widget_click_event;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.activity_title_widget_click_event);
        // preferences must be set before any picker callback, since each callback writes the
        // chosen app's package name here.
        preferences = ConfigStore.getInstance(this);
        // Fills the items once at creation, and after that each picker callback updates its own
        // item directly.
        refreshSpotItems();
    }

    @OnClick(R.id.item_date_spot)
    void onDateSpotItemClick() {
        // A new dialog is created on every click, and nothing is stored unless the user selects an
        // app.
        AppPickerDialog dialog = new AppPickerDialog(this);
        dialog.setOnAppSelectedListener(new AppPickerDialog.AppSelectListener() {
            @Override
            public void onAppSelected(IconItem app) {
                // Each spot keeps two values: the app title in PreferenceUtil for display, and the
                // package name in ConfigStore under a separate key for the widget's use.
                mDateSpotItem.setDesc(app.title);
                PreferenceUtil.putString(WidgetClickEventActivity.this, "widget_hot_spot_date", app.title);
                preferences.putString("widget_date_spot", app.packageName);
                // The broadcast is sent only after both the title and the package name have been
                // written.
                BroadcastSender.sendWidgetClickListener(WidgetClickEventActivity.this);
            }
        });
        dialog.show();
    }

    @OnClick(R.id.item_other_spot)
    void onOtherSpotItemClick() {
        // Same flow as the date spot, but it writes widget_hot_spot_other and widget_other_spot.
        AppPickerDialog dialog = new AppPickerDialog(this);
        dialog.setOnAppSelectedListener(new AppPickerDialog.AppSelectListener() {
            @Override
            public void onAppSelected(IconItem app) {
                mOtherSpotItem.setDesc(app.title);
                PreferenceUtil.putString(WidgetClickEventActivity.this, "widget_hot_spot_other", app.title);
                preferences.putString("widget_other_spot", app.packageName);
                BroadcastSender.sendWidgetClickListener(WidgetClickEventActivity.this);
            }
        });
        dialog.show();
    }

    @OnClick(R.id.item_time_spot)
    void onTimeSpotItemClick() {
        // Same flow as the other spots, using the widget_hot_spot_time and widget_time_spot keys.
        AppPickerDialog dialog = new AppPickerDialog(this);
        dialog.setOnAppSelectedListener(new AppPickerDialog.AppSelectListener() {
            @Override
            public void onAppSelected(IconItem app) {
                mTimeSpotItem.setDesc(app.title);
                PreferenceUtil.putString(WidgetClickEventActivity.this, "widget_hot_spot_time", app.title);
                preferences.putString("widget_time_spot", app.packageName);
                BroadcastSender.sendWidgetClickListener(WidgetClickEventActivity.this);
            }
        });
        dialog.show();
    }
}
