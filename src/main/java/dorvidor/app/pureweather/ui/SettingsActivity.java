/*
 * Runs the app's settings screen: it loads stored values into item views when created and writes
 * every user change back through ConfigStore or PreferenceUtil. onCreate works in a fixed order:
 * get the ConfigStore, load the label arrays, fill items and hide those whose parent switch is
 * off, register click listeners, and prepare the background image file. Most item clicks go
 * through onClick, which flips a switch or opens a list, color or time dialog, then saves the
 * choice and often starts or stops a service or sends a broadcast. The custom home background goes
 * from a permission request to a gallery pick to a crop written to outputUri.
 */
package dorvidor.app.pureweather.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.PermissionHelper;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.ServiceStarter;
import dorvidor.app.pureweather.util.SnackbarHelper;
import dorvidor.app.pureweather.util.TitleColorHelper;
import dorvidor.app.pureweather.service.AutoUpdateService;
import dorvidor.app.pureweather.service.NotificationService;
import dorvidor.app.pureweather.service.RemindService;
import dorvidor.app.pureweather.widget.BottomListDialog;
import dorvidor.app.pureweather.widget.ConfirmDialog;
import dorvidor.app.pureweather.widget.HSVColorPickerDialog;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;
import dorvidor.app.pureweather.widget.SwitchableItemView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four intervals in milliseconds are 1,800,000 (30 min), 3,600,000 (1 h), 7,200,000 (2 h)
     * and 18,000,000 (5 h). The array is public, static and not final, so any code can replace its
     * entries.
     */
    public static long[] refreshIntervalsMs = {
            TimeUnit.MINUTES.toMillis(30L), TimeUnit.HOURS.toMillis(1L),
            TimeUnit.HOURS.toMillis(2L), TimeUnit.HOURS.toMillis(5L)
    };

    /**
     * These three fields are set by the view binder, not by findViewById. bindViews and onClick
     * dereference them, so binding must be finished before bindViews runs.
     */
    @BindView(R.id.item_night_refresh_mode)
    SwitchableItemView mNightRefreshModeItem;
    @BindView(R.id.item_statusBarDisplay)
    SimpleSelectItemView mStatusBarDisplayStyleItem;
    @BindView(R.id.item_notification_style)
    SimpleSelectItemView mNotificationStyleItem;

    /**
     * Set in onCreate before anything reads it. Every key on this screen lives here except
     * line_type, show_living_index, auto_locate and auto_check_update, which go through
     * PreferenceUtil with explicit defaults.
     */
    private ConfigStore settings;

    /**
     * Each of these views is found in bindViews and registered in setListeners. The id it was
     * found by is the case onClick matches for it.
     */
    private SimpleSelectItemView autoUpdateModeItem;
    private SimpleSelectItemView autoUpdateIntervalItem;
    private SimpleSelectItemView customHomeBgItem;
    private SwitchableItemView weatherRemindItem;
    private SwitchableItemView morningRemindItem;
    private SwitchableItemView eveningRemindItem;
    private SimpleSelectItemView morningRemindTimeItem;
    private SimpleSelectItemView eveningRemindTimeItem;
    private SimpleSelectItemView lineTypeItem;
    private SimpleSelectItemView widgetTextColorItem;
    private SimpleSelectItemView widgetBgColorItem;
    private SimpleSelectItemView widgetClockFontStyleItem;
    private SwitchableItemView showLivingIndexItem;
    private SwitchableItemView autoLocateItem;
    private SwitchableItemView autoCheckUpdateItem;
    private SwitchableItemView autoUpdateItem;
    private SwitchableItemView notificationItem;
    private SimpleSelectItemView notificationTextColorItem;
    private SimpleSelectItemView notificationBackgroundColorItem;
    private SwitchableItemView alarmNotificationItem;

    /**
     * Filled once by loadStringArrays. Stored integer settings are used directly as indexes into
     * these arrays, so a stored index outside an array's length throws when the description is
     * set.
     */
    private String[] realTimeInterfaceNames;
    private String[] autoRefreshModeNames;
    private String[] autoRefreshIntervalNames;
    private String[] forecastChartTypes;
    private String[] clockFontStyles;
    private String[] statusBarDisplayStyles;
    private String[] notificationStyles;

    /**
     * File URI of homebg.png, set by prepareOutputFile. startCrop hands it to the crop activity as
     * the destination, which is why onCreate prepares it before any crop can start.
     */
    private Uri outputUri;

    /**
     * Starts this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.activity_title_settings);
        // The store has to exist before loadStringArrays and bindViews, because bindViews reads
        // every saved setting from it.
        settings = ConfigStore.getInstance(this);
        loadStringArrays();

        // bindViews indexes the label arrays and hides items by their saved state, so it needs the
        // arrays and settings already loaded; setListeners then uses the views it found.
        bindViews();
        setListeners();
        prepareOutputFile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 27 is the request code of the gallery pick in showCustomBackgroundDialog. resultCode is
        // not checked, so only a non-null data intent lets the crop start.
        if (requestCode == 27 && data != null) {
            //照片的原始资源地址
            Uri uri = data.getData();
            startCrop(uri);
        }
    }

    /**
     * Sends the picked image to an activity that handles the camera CROP action. The crop uses the
     * screen's proportions: screenSize[0] goes to aspectX and screenSize[1] to aspectY, so a 1080
     * by 1920 screen gives a 9:16 crop. With return-data false, the crop result is written as a
     * PNG to outputUri instead of being returned in the intent.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        int[] screenSize = AppUtils.getScreenSize(this);
        intent.putExtra("aspectX", screenSize[0]);
        intent.putExtra("aspectY", screenSize[1]);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 8);
    }

    /**
     * Shows a snackbar on the activity's rootView, used for every success or failure message on
     * this screen.
     */
    private void showTip(String message) {
        SnackbarHelper.make(this, rootView, message).show();
    }

    @Override
    public void onClick(View v) {

        // Every toggle case follows one pattern: read the switch's current state, act on it, set
        // the switch to the opposite state and save that opposite value. After each click the
        // switch and the stored flag agree.
        switch (v.getId()) {

            // Example: if the switch shows on, the service is stopped, the four dependent items
            // are hidden, the switch becomes off and notification_service is stored as false.
            case R.id.item_notification:
                boolean notificationServiceEnabled = notificationItem.isChecked();
                Intent serviceIntent = new Intent(this, NotificationService.class);
                // The four hidden items are the same ones bindViews hides at startup when the
                // notification service is off, so both paths keep the same dependent set.
                if (notificationServiceEnabled) {
                    stopService(serviceIntent);
                    notificationTextColorItem.setVisibility(View.GONE);
                    notificationBackgroundColorItem.setVisibility(View.GONE);
                    mStatusBarDisplayStyleItem.setVisibility(View.GONE);
                    mNotificationStyleItem.setVisibility(View.GONE);
                } else {
                    startService(serviceIntent);
                    notificationTextColorItem.setVisibility(View.VISIBLE);
                    notificationBackgroundColorItem.setVisibility(View.VISIBLE);
                    mStatusBarDisplayStyleItem.setVisibility(View.VISIBLE);
                    mNotificationStyleItem.setVisibility(View.VISIBLE);
                }
                notificationItem.setChecked(!notificationServiceEnabled);
                settings.putBoolean("notification_service", !notificationServiceEnabled);
                break;

            // The picker opens at the stored color, and the text color from TitleColorHelper
            // serves as its default choice. After a pick it saves the color, calls
            // BroadcastSender.sendNotification, updates the description and shows a success tip.
            case R.id.item_notificationTextColor:
                new HSVColorPickerDialog(this,
                        settings.getInt("notification_text_color"),
                        new TitleColorHelper(this).getTextColor(),
                        new HSVColorPickerDialog.ColorPickedListener() {
                            @Override
                            public void onColorPicked(Integer color) {
                                settings.putInt("notification_text_color", color);
                                BroadcastSender.sendNotification(SettingsActivity.this);
                                notificationTextColorItem.setDesc(colorDescription(color));
                                showTip(getString(R.string.activity_settings_tip_set_success));
                            }
                        }).show();
                break;

            case R.id.item_notificationBackgroundColor:
                // The 0xffffff default has a zero alpha byte, unlike the opaque 0xffffffff used
                // for widget text. The picker's default button picks it.
                new HSVColorPickerDialog(this,
                        settings.getInt("notification_background_color"),
                        0xffffff,
                        new HSVColorPickerDialog.ColorPickedListener() {
                            @Override
                            public void onColorPicked(Integer color) {
                                settings.putInt("notification_background_color", color);
                                BroadcastSender.sendNotification(SettingsActivity.this);
                                notificationBackgroundColorItem.setDesc(colorDescription(color));
                                showTip(getString(R.string.activity_settings_tip_set_success));
                            }
                        }).show();
                break;

            // This toggle only saves the flag; unlike the notification and remind switches it
            // starts no service and changes no visibility.
            case R.id.item_alarmNotification:
                boolean isAlarmNotificationEnabled = alarmNotificationItem.isChecked();
                alarmNotificationItem.setChecked(!isAlarmNotificationEnabled);
                settings.putBoolean("alarm_notification", !isAlarmNotificationEnabled);
                break;

            // Same toggle pattern as the notification switch, driving RemindService and the four
            // morning and evening items beneath it.
            case R.id.item_weatherRemind:
                boolean weatherRemindServiceEnabled = weatherRemindItem.isChecked();
                Intent remindServiceIntent = new Intent(this, RemindService.class);
                if (weatherRemindServiceEnabled) {
                    stopService(remindServiceIntent);
                    morningRemindItem.setVisibility(View.GONE);
                    eveningRemindItem.setVisibility(View.GONE);
                    morningRemindTimeItem.setVisibility(View.GONE);
                    eveningRemindTimeItem.setVisibility(View.GONE);
                } else {
                    startService(remindServiceIntent);
                    morningRemindItem.setVisibility(View.VISIBLE);
                    eveningRemindItem.setVisibility(View.VISIBLE);
                    // When reminders are turned back on, each time item is shown only if its own
                    // morning or evening switch is on, so a switch that is off keeps its time
                    // hidden.
                    if (morningRemindItem.isChecked()) {
                        morningRemindTimeItem.setVisibility(View.VISIBLE);
                    }
                    if (eveningRemindItem.isChecked()) {
                        eveningRemindTimeItem.setVisibility(View.VISIBLE);
                    }
                }
                weatherRemindItem.setChecked(!weatherRemindServiceEnabled);
                settings.putBoolean("weather_remind", !weatherRemindServiceEnabled);
                break;

            // This toggle only shows or hides the morning time item and saves the flag; it does
            // not check whether the weather remind switch is on.
            case R.id.item_morningRemind:
                boolean isMorningRemindEnabled = morningRemindItem.isChecked();
                if (isMorningRemindEnabled) {
                    morningRemindTimeItem.setVisibility(View.GONE);
                } else {
                    morningRemindTimeItem.setVisibility(View.VISIBLE);
                }
                morningRemindItem.setChecked(!isMorningRemindEnabled);
                settings.putBoolean("morning_remind", !isMorningRemindEnabled);
                break;

            case R.id.item_morningRemindTime:
                showMorningRemindPicker();
                break;

            // Mirrors the morning case for the evening switch and its time item.
            case R.id.item_eveningRemind:
                boolean isEveningRemindEnabled = eveningRemindItem.isChecked();
                if (isEveningRemindEnabled) {
                    eveningRemindTimeItem.setVisibility(View.GONE);
                } else {
                    eveningRemindTimeItem.setVisibility(View.VISIBLE);
                }
                eveningRemindItem.setChecked(!isEveningRemindEnabled);
                settings.putBoolean("evening_remind", !isEveningRemindEnabled);
                break;

            case R.id.item_eveningRemindTime:
                showEveningRemindPicker();
                break;

            // The default offered is 0xffffffff, which is opaque white. The chosen color is saved
            // under desk_widget_text_color, then the widget is notified.
            case R.id.item_widgetTextColor:
                new HSVColorPickerDialog(this,
                        settings.getInt("desk_widget_text_color"),
                        0xffffffff,
                        new HSVColorPickerDialog.ColorPickedListener() {
                            @Override
                            public void onColorPicked(Integer color) {
                                settings.putInt("desk_widget_text_color", color);
                                BroadcastSender.sendWidgetTextColorUpdate(SettingsActivity.this);
                                widgetTextColorItem.setDesc(colorDescription(color));
                                showTip(getString(R.string.activity_settings_tip_set_success));
                            }
                        }).show();
                break;

            // The default passed here is the same alpha-free 0xffffff used for the notification
            // background.
            case R.id.item_widgetBGColor:
                new HSVColorPickerDialog(this,
                        settings.getInt("widget_bg_color"),
                        0xffffff,
                        new HSVColorPickerDialog.ColorPickedListener() {
                            @Override
                            public void onColorPicked(Integer color) {
                                settings.putInt("widget_bg_color", color);
                                // The background change sends the same broadcast as the text color
                                // change, so one receiver path covers both widget colors.
                                BroadcastSender.sendWidgetTextColorUpdate(SettingsActivity.this);
                                widgetBgColorItem.setDesc(colorDescription(color));
                                showTip(getString(R.string.activity_settings_tip_set_success));
                            }
                        }).show();
                break;

            // The list opens with the stored font style index preselected. A selection saves the
            // index, shows the matching label and sends the clock font broadcast.
            case R.id.item_widgetClockFontStyle:
                BottomListDialog dialog = new BottomListDialog();
                dialog.setOptions(getString(R.string.activity_settings_item_widget_clock_font_style), clockFontStyles,
                        settings.getInt("widget_clock_font_style"));
                dialog.setOnOptionSelectedListener(new BottomListDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int pos) {
                        settings.putInt("widget_clock_font_style", pos);
                        widgetClockFontStyleItem.setDesc(clockFontStyles[pos]);
                        BroadcastSender.sendWidgetClockFontStyleChange(SettingsActivity.this);
                    }
                });
                // Every bottom list dialog on this screen uses the same tag "D" on the support
                // fragment manager.
                dialog.show(getSupportFragmentManager(), "D");
                break;

            // Same toggle pattern, driving AutoUpdateService. Its mode and interval items are
            // shown only while auto update is on.
            case R.id.item_autoUpdate:
                boolean autoRefreshEnabled = autoUpdateItem.isChecked();
                Intent backgroundUpdateServiceIntent = new Intent(this, AutoUpdateService.class);
                if (autoRefreshEnabled) {
                    stopService(backgroundUpdateServiceIntent);
                    autoUpdateModeItem.setVisibility(View.GONE);
                    autoUpdateIntervalItem.setVisibility(View.GONE);
                } else {
                    startService(backgroundUpdateServiceIntent);
                    autoUpdateModeItem.setVisibility(View.VISIBLE);
                    autoUpdateIntervalItem.setVisibility(View.VISIBLE);
                }
                autoUpdateItem.setChecked(!autoRefreshEnabled);
                settings.putBoolean("auto_update_weather", !autoRefreshEnabled);
                break;

            case R.id.item_autoUpdateMode:
                BottomListDialog modeDialog = new BottomListDialog();
                modeDialog.setOptions(getString(R.string.activity_settings_item_auto_refresh_mode), autoRefreshModeNames,
                        settings.getInt("auto_update_weather_mode"));
                modeDialog.setOnOptionSelectedListener(new BottomListDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int pos) {
                        // The mode selection is only saved and shown; no service or broadcast is
                        // told about it here.
                        settings.putInt("auto_update_weather_mode", pos);
                        autoUpdateModeItem.setDesc(autoRefreshModeNames[pos]);
                    }
                });
                modeDialog.show(getSupportFragmentManager(), "D");
                break;

            case R.id.item_autoUpdateInterval:
                BottomListDialog intervalDialog = new BottomListDialog();
                intervalDialog.setOptions(getString(R.string.activity_settings_item_auto_refresh_interval), autoRefreshIntervalNames,
                        settings.getInt("auto_update_weather_interval"));
                intervalDialog.setOnOptionSelectedListener(new BottomListDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int pos) {
                        settings.putInt("auto_update_weather_interval", pos);
                        autoUpdateIntervalItem.setDesc(autoRefreshIntervalNames[pos]);

                        // After the new interval index is saved, this broadcast carries the
                        // interval-changed extra set to true, so a receiver reading the setting
                        // then gets the new value.
                        Intent intent = new Intent("dorvidor.app.pureweather.action_background_update");
                        intent.putExtra("dorvidor.app.pureweather.extra_interval_changed", true);
                        sendBroadcast(intent);

                    }
                });
                intervalDialog.show(getSupportFragmentManager(), "D");
                break;

            case R.id.item_customHomeBG:
                // The background dialog opens only through onGranted; this callback handles no
                // other outcome.
                PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showCustomBackgroundDialog();
                    }
                });
                break;

            case R.id.item_lineType:
                BottomListDialog lineTypeDialog = new BottomListDialog();
                // The chart type is read from PreferenceUtil with a default of 0, the same key and
                // default that bindViews uses, so the preselected index and the description agree.
                lineTypeDialog.setOptions(getString(R.string.activity_settings_item_type_of_forecast_chart), forecastChartTypes,
                        PreferenceUtil.getInt(this, "line_type", 0));
                lineTypeDialog.setOnOptionSelectedListener(new BottomListDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int pos) {
                        PreferenceUtil.putInt(SettingsActivity.this, "line_type", pos);
                        lineTypeItem.setDesc(forecastChartTypes[pos]);
                    }
                });
                lineTypeDialog.show(getSupportFragmentManager(), "D");
                break;

            // These three toggles use PreferenceUtil; bindViews reads them with defaults of true
            // for show_living_index and auto_check_update and false for auto_locate.
            case R.id.item_showLivingIndex:
                boolean showLivingIndex = showLivingIndexItem.isChecked();
                showLivingIndexItem.setChecked(!showLivingIndex);
                PreferenceUtil.putBoolean(SettingsActivity.this, "show_living_index", !showLivingIndex);
                break;

            case R.id.item_autoLocate:
                boolean autoLocate = autoLocateItem.isChecked();
                autoLocateItem.setChecked(!autoLocate);
                PreferenceUtil.putBoolean(SettingsActivity.this, "auto_locate", !autoLocate);
                break;

            case R.id.item_autoCheckUpdate:
                boolean autoCheckUpdate = autoCheckUpdateItem.isChecked();
                autoCheckUpdateItem.setChecked(!autoCheckUpdate);
                PreferenceUtil.putBoolean(SettingsActivity.this, "auto_check_update", !autoCheckUpdate);
                break;

        }
    }

    /**
     * Returns the same fixed label whatever color is passed, so every color item shows that label,
     * both at startup and after a pick.
     */
    private static String colorDescription(int color) {
        return "自定义";
    }

    /**
     * Each array feeds one list dialog or one description lookup; realTimeInterfaceNames is loaded
     * along with the others.
     */
    private void loadStringArrays() {
        Resources resources = getResources();
        realTimeInterfaceNames = resources.getStringArray(R.array.array_real_time_weather_interface);
        clockFontStyles = resources.getStringArray(R.array.array_widget_clock_font_style);
        autoRefreshModeNames = resources.getStringArray(R.array.array_auto_refresh_weather_mode);
        autoRefreshIntervalNames = resources.getStringArray(R.array.array_auto_refresh_weather_interval);
        forecastChartTypes = resources.getStringArray(R.array.array_type_of_forecast_chart);
        statusBarDisplayStyles = resources.getStringArray(R.array.array_status_bar_display_style);
        notificationStyles = resources.getStringArray(R.array.array_notification_style);
    }

    /**
     * First finds the 20 items that are not set by the view binder. Then it sets every item's
     * check state or description from storage and hides items whose parent switch is off. Only the
     * hiding path appears here, so items start from whatever visibility the layout gives them.
     */
    private void bindViews() {
        notificationItem = (SwitchableItemView) findViewById(R.id.item_notification);
        autoUpdateItem = (SwitchableItemView) findViewById(R.id.item_autoUpdate);
        autoUpdateModeItem = (SimpleSelectItemView) findViewById(R.id.item_autoUpdateMode);
        autoUpdateIntervalItem = (SimpleSelectItemView) findViewById(R.id.item_autoUpdateInterval);
        notificationTextColorItem = (SimpleSelectItemView) findViewById(R.id.item_notificationTextColor);
        widgetTextColorItem = (SimpleSelectItemView) findViewById(R.id.item_widgetTextColor);
        autoCheckUpdateItem = (SwitchableItemView) findViewById(R.id.item_autoCheckUpdate);
        alarmNotificationItem = (SwitchableItemView) findViewById(R.id.item_alarmNotification);
        customHomeBgItem = (SimpleSelectItemView) findViewById(R.id.item_customHomeBG);
        weatherRemindItem = (SwitchableItemView) findViewById(R.id.item_weatherRemind);
        morningRemindItem = (SwitchableItemView) findViewById(R.id.item_morningRemind);
        eveningRemindItem = (SwitchableItemView) findViewById(R.id.item_eveningRemind);
        morningRemindTimeItem = (SimpleSelectItemView) findViewById(R.id.item_morningRemindTime);
        eveningRemindTimeItem = (SimpleSelectItemView) findViewById(R.id.item_eveningRemindTime);
        lineTypeItem = (SimpleSelectItemView) findViewById(R.id.item_lineType);
        widgetBgColorItem = (SimpleSelectItemView) findViewById(R.id.item_widgetBGColor);
        widgetClockFontStyleItem = (SimpleSelectItemView) findViewById(R.id.item_widgetClockFontStyle);
        showLivingIndexItem = (SwitchableItemView) findViewById(R.id.item_showLivingIndex);
        autoLocateItem = (SwitchableItemView) findViewById(R.id.item_autoLocate);
        notificationBackgroundColorItem = (SimpleSelectItemView) findViewById(R.id.item_notificationBackgroundColor);

        // With the notification service off at startup, the same four dependent items are hidden
        // as in onClick's off branch.
        boolean notificationItemChecked = settings.getBoolean("notification_service");
        notificationItem.setChecked(notificationItemChecked);
        if (!notificationItemChecked) {
            notificationTextColorItem.setVisibility(View.GONE);
            notificationBackgroundColorItem.setVisibility(View.GONE);
            mStatusBarDisplayStyleItem.setVisibility(View.GONE);
            mNotificationStyleItem.setVisibility(View.GONE);
        }

        boolean autoRefreshItemChecked = settings.getBoolean("auto_update_weather");
        autoUpdateItem.setChecked(autoRefreshItemChecked);
        if (!autoRefreshItemChecked) {
            autoUpdateModeItem.setVisibility(View.GONE);
            autoUpdateIntervalItem.setVisibility(View.GONE);
        }

        // auto_check_update counts as on when it has never been saved.
        boolean autoCheckUpdateItemChecked = PreferenceUtil.getBoolean(this, "auto_check_update", true);
        autoCheckUpdateItem.setChecked(autoCheckUpdateItemChecked);

        // The stored mode and interval are indexes: for example, a stored interval of 1 selects
        // the second label of autoRefreshIntervalNames.
        int autoRefreshModeIndex = settings.getInt("auto_update_weather_mode");
        autoUpdateModeItem.setDesc(autoRefreshModeNames[autoRefreshModeIndex]);

        int autoRefreshIntervalIndex = settings.getInt("auto_update_weather_interval");
        autoUpdateIntervalItem.setDesc(autoRefreshIntervalNames[autoRefreshIntervalIndex]);

        notificationTextColorItem.setDesc(colorDescription(settings.getInt("notification_text_color")));

        notificationBackgroundColorItem.setDesc(colorDescription(settings.getInt("notification_background_color")));

        widgetTextColorItem.setDesc(colorDescription(settings.getInt("desk_widget_text_color")));

        int widgetBgColor = settings.getInt("widget_bg_color");
        widgetBgColorItem.setDesc(colorDescription(widgetBgColor));


        boolean isAlarmNotificationEnabled = settings.getBoolean("alarm_notification");
        alarmNotificationItem.setChecked(isAlarmNotificationEnabled);


        // Turning reminders off hides all four remind items. The checks below then hide each time
        // item again when its own switch is off, so a time is visible only when both its switch
        // and reminders are on.
        boolean isWeatherRemindEnable = settings.getBoolean("weather_remind");
        weatherRemindItem.setChecked(isWeatherRemindEnable);
        if (!isWeatherRemindEnable) {
            morningRemindItem.setVisibility(View.GONE);
            eveningRemindItem.setVisibility(View.GONE);
            morningRemindTimeItem.setVisibility(View.GONE);
            eveningRemindTimeItem.setVisibility(View.GONE);

        }
        boolean isMorningRemindEnabled = settings.getBoolean("morning_remind");
        morningRemindItem.setChecked(isMorningRemindEnabled);
        if (!isMorningRemindEnabled) {
            morningRemindTimeItem.setVisibility(View.GONE);
        }
        boolean isEveningRemindEnabled = settings.getBoolean("evening_remind");
        eveningRemindItem.setChecked(isEveningRemindEnabled);
        if (!isEveningRemindEnabled) {
            eveningRemindTimeItem.setVisibility(View.GONE);
        }

        // The stored value is an "HH:mm" string, such as "07:30", inserted into the description's
        // format string.
        String morningRemindTime = settings.getString("morning_remind_time");
        morningRemindTimeItem.setDesc(String.format(getString(R.string.activity_settings_item_desc_morning_remind_time), morningRemindTime));

        String eveningRemindTime = settings.getString("evening_remind_time");
        eveningRemindTimeItem.setDesc(String.format(getString(R.string.activity_settings_item_desc_evening_remind_time), eveningRemindTime));

        int lineType = PreferenceUtil.getInt(this, "line_type", 0);
        lineTypeItem.setDesc(forecastChartTypes[lineType]);

        // This font style index has the same range rule as the pickers: it must be a valid index
        // into clockFontStyles.
        int widgetClockFontStyle = settings.getInt("widget_clock_font_style");
        widgetClockFontStyleItem.setDesc(clockFontStyles[widgetClockFontStyle]);

        boolean showLivingIndex = PreferenceUtil.getBoolean(this, "show_living_index", true);
        showLivingIndexItem.setChecked(showLivingIndex);
        boolean locate = PreferenceUtil.getBoolean(this, "auto_locate", false);
        autoLocateItem.setChecked(locate);

        // The three binder-set items are filled last, using the same index rule for the status bar
        // and notification style labels.
        mNightRefreshModeItem.setChecked(
                settings.getBoolean("night_refresh_mode"));

        mStatusBarDisplayStyleItem.setDesc(statusBarDisplayStyles[
                settings.getInt("status_bar_display")]);

        mNotificationStyleItem.setDesc(notificationStyles[
                settings.getInt("notification_style")]);
    }

    /**
     * Registers this activity as the click listener for all 20 items found in bindViews, so each
     * click reaches onClick's switch on its id. The items set by the view binder get their
     * listeners from the binder instead.
     */
    private void setListeners() {
        autoUpdateItem.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        autoUpdateModeItem.setOnClickListener(this);
        autoUpdateIntervalItem.setOnClickListener(this);
        notificationTextColorItem.setOnClickListener(this);
        widgetTextColorItem.setOnClickListener(this);
        autoCheckUpdateItem.setOnClickListener(this);
        alarmNotificationItem.setOnClickListener(this);
        customHomeBgItem.setOnClickListener(this);
        weatherRemindItem.setOnClickListener(this);
        morningRemindItem.setOnClickListener(this);
        eveningRemindItem.setOnClickListener(this);
        morningRemindTimeItem.setOnClickListener(this);
        eveningRemindTimeItem.setOnClickListener(this);
        lineTypeItem.setOnClickListener(this);
        widgetBgColorItem.setOnClickListener(this);
        widgetClockFontStyleItem.setOnClickListener(this);
        showLivingIndexItem.setOnClickListener(this);
        autoLocateItem.setOnClickListener(this);
        notificationBackgroundColorItem.setOnClickListener(this);


    }

    /**
     * Offers two actions: the positive button opens the gallery to pick a new background, and the
     * negative button deletes the current one. Either button also dismisses the dialog.
     */
    private void showCustomBackgroundDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setTitleRes(R.string.dialog_title_custom_homepage_background);
        dialog.setNegativeText(R.string.dialog_negative_btn_text_custom_homepage_background);
        dialog.setPositiveText(R.string.dialog_positive_btn_text_custom_homepage_background);
        dialog.setTitleIcon(R.drawable.ic_dialog_select_pic);
        // Null content hides the body text.
        dialog.setContent(null);
        dialog.setCallback(new ConfirmDialog.ButtonCallback() {

            @Override
            public void onPositive() {
                // The pick is started with request code 27, which is the only code
                // onActivityResult acts on, leading on to startCrop.
                Intent getAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                getAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getAlbumIntent, 27);
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                clearCustomBackground();
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the time picker at the stored morning time. The stored value must look like "HH:mm":
     * "07:30" splits into "07" and "30", which parse to 7 and 30. A value without a colon or with
     * non-numeric parts makes the split or parse throw before the picker shows.
     */
    private void showMorningRemindPicker() {
        String morningRemindTime = settings.getString("morning_remind_time");
        String[] split = morningRemindTime.split(":");
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        // Both parts are zero-padded, so hour 7 and minute 5 give "07:05". This
                        // keeps the "HH:mm" form that the split above relies on the next time the
                        // picker opens. The seconds argument is ignored.
                        String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                        String minuteString = minute < 10 ? "0" + minute : "" + minute;
                        String time = hour + ":" + minuteString;
                        settings.putString("morning_remind_time", time);
                        morningRemindTimeItem.setDesc(String.format(getString(R.string.activity_settings_item_desc_morning_remind_time), time));
                        // The time is saved before sendRemindTimeChange is called, so anything
                        // reading the setting after the broadcast gets the new value.
                        BroadcastSender.sendRemindTimeChange(SettingsActivity.this);
                        showTip(String.format(getString(R.string.activity_settings_tip_morning_remind_time_set_success), time));

                    }
                },
                Integer.parseInt(split[0]),
                Integer.parseInt(split[1]),
                true
        );
        timePickerDialog.setTitle(getString(R.string.dialog_title_set_morning_remind_time));
        // This picker is shown through the platform fragment manager, while the bottom list
        // dialogs use the support one.
        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Mirrors showMorningRemindPicker for the evening key, with the same "HH:mm" precondition and
     * padding.
     */
    private void showEveningRemindPicker() {
        String eveningRemindTime = settings.getString("evening_remind_time");
        String[] split = eveningRemindTime.split(":");
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                        String minuteString = minute < 10 ? "0" + minute : "" + minute;
                        String time = hour + ":" + minuteString;
                        settings.putString("evening_remind_time", time);
                        eveningRemindTimeItem.setDesc(String.format(getString(R.string.activity_settings_item_desc_evening_remind_time), time));
                        BroadcastSender.sendRemindTimeChange(SettingsActivity.this);
                        showTip(String.format(getString(R.string.activity_settings_tip_evening_remind_time_set_success), time));

                    }
                },
                Integer.parseInt(split[0]),
                Integer.parseInt(split[1]),
                true
        );
        timePickerDialog.setTitle(getString(R.string.dialog_title_set_evening_remind_time));
        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Builds the path .pureweather/homebg.png under external storage and creates the directory if
     * it is missing. Only the URI is set here; the file itself is written later by the crop
     * activity.
     */
    private void prepareOutputFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), ".pureweather");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, "homebg.png");
        outputUri = Uri.fromFile(file);
    }


    /**
     * Uses the same path as prepareOutputFile. If the directory or the file is missing, it shows
     * the failure tip and returns; otherwise it deletes the file and shows the success tip.
     */
    private void clearCustomBackground() {
        File dir = new File(Environment.getExternalStorageDirectory(), ".pureweather");
        File file = new File(dir, "homebg.png");
        if (!dir.exists() || !file.exists()) {
            showTip(getString(R.string.activity_settings_tip_custom_homepage_background_clear_fail));
            return;
        }
        file.delete();
        showTip(getString(R.string.activity_settings_tip_custom_homepage_background_clear_success));
    }

    /**
     * Reached through the view binder's debounced listener; it only opens the live wallpaper
     * settings screen.
     */
    @OnClick
    void onLiveWallpaperItemClick() {
        LiveWallpaperSettingsActivity.launch(this);
    }

    /**
     * Same toggle pattern as onClick's switches, saving night_refresh_mode through ConfigStore.
     */
    @OnClick
    void onNightRefreshModeItemClick() {
        boolean enabled = mNightRefreshModeItem.isChecked();
        mNightRefreshModeItem.setChecked(!enabled);
        settings.putBoolean("night_refresh_mode", !enabled);
    }

    /**
     * Unlike the notification style change, which sends a broadcast, a new status bar display
     * choice restarts the notification service through ServiceStarter, after saving the index.
     */
    @OnClick
    void onStatusBarDisplayStyleItemClick() {
        BottomListDialog dialog = new BottomListDialog();
        dialog.setOptions(getString(R.string.activity_settings_item_status_bar_display),
                statusBarDisplayStyles,
                settings.getInt("status_bar_display"));
        dialog.setOnOptionSelectedListener(new BottomListDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                settings.putInt("status_bar_display", position);
                ServiceStarter.restartNotificationService(SettingsActivity.this);
                mStatusBarDisplayStyleItem.setDesc(statusBarDisplayStyles[position]);
            }
        });
        dialog.show(getSupportFragmentManager(), "D");
    }

    /**
     * Saves the chosen index, calls BroadcastSender.sendNotification as the color pickers do, and
     * then shows the matching label.
     */
    @OnClick
    void onNotificationStyleItemClick() {
        BottomListDialog dialog = new BottomListDialog();
        dialog.setOptions(getString(R.string.activity_settings_item_notification_style),
                notificationStyles,
                settings.getInt("notification_style"));
        dialog.setOnOptionSelectedListener(new BottomListDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                settings.putInt("notification_style", position);
                BroadcastSender.sendNotification(SettingsActivity.this);
                mNotificationStyleItem.setDesc(notificationStyles[position]);
            }
        });
        dialog.show(getSupportFragmentManager(), "D");
    }

    /**
     * Reached through the view binder's debounced listener; it only opens the widget click event
     * screen.
     */
    @OnClick
    void onWidgetClickEventItemClick() {
        WidgetClickEventActivity.launch(this);
    }

}
