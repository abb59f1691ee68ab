/*
 * Drives SettingsActivity's rows against ConfigStore after StandIn.freshStores. It covers the
 * defaults shown, the notification switch stopping and starting NotificationService, and
 * bottom-list picks stored as an index and broadcast. It also covers a list dialog surviving
 * recreation, the morning time picker, the widget text colour dialog, and the home background
 * row's permission, clear and pick-then-crop flow. Changes are checked both in ConfigStore and in
 * the broadcasts the shadow application records. Dialog fragments are found by their tags: "D" for
 * the bottom list and "Timepickerdialog" for the time picker.
 */
package dorvidor.app.pureweather.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.service.NotificationService;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.widget.BottomListDialog;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;
import dorvidor.app.pureweather.widget.SwitchableItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application context;
    private ConfigStore settings;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.freshStores();
        settings = ConfigStore.getInstance(context);
        // The activity is built after the stores are reset, so its rows show default values.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String desc(int rowId) {
        // A select row shows its current choice in its tv_desc child.
        return ((TextView) ((SimpleSelectItemView) activity.findViewById(rowId)).findViewById(R.id.tv_desc)).getText().toString();
    }

    private boolean checked(int rowId) {
        return ((SwitchableItemView) activity.findViewById(rowId)).isChecked();
    }

    private void idle() {
        // Runs pending main-looper work such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 点开一行的底部列表, 选第 position 项
     */
    private void pick(int rowId, int position) {
        activity.findViewById(rowId).performClick();
        idle();
        // The bottom list is a dialog fragment tagged "D", which exists only after the idle above.
        BottomListDialog dialog = (BottomListDialog) activity.getSupportFragmentManager().findFragmentByTag("D");
        ListView list = (ListView) dialog.getView().findViewById(R.id.list_view);
        // populateItems lays out the rows so performItemClick can reach the given position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
    }

    private boolean broadcastSent(String action) {
        // Scans every broadcast sent so far, not only the last, so other broadcasts sent around it
        // don't matter.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    private String snackbarText() {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void freshSettingsShowTheStoredValues() {
        assertTrue(checked(R.id.item_notification));
        assertEquals("详细", desc(R.id.item_notification_style));
        assertEquals("温度", desc(R.id.item_statusBarDisplay));
        assertEquals("任意网络", desc(R.id.item_autoUpdateMode));
        assertEquals("1 小时", desc(R.id.item_autoUpdateInterval));
        assertEquals(String.format(activity.getString(R.string.activity_settings_item_desc_morning_remind_time), "07:00"),
                desc(R.id.item_morningRemindTime));
        assertEquals("曲线", desc(R.id.item_lineType));
        assertEquals("常规", desc(R.id.item_widgetClockFontStyle));
        assertTrue(checked(R.id.item_showLivingIndex));
        assertFalse(checked(R.id.item_autoLocate));
        assertTrue(checked(R.id.item_autoCheckUpdate));
        assertTrue(checked(R.id.item_night_refresh_mode));
    }

    @Test
    public void theNotificationSwitchStopsAndStartsTheServiceAndHidesItsRows() {
        // One click turns the switch off from its default on.
        activity.findViewById(R.id.item_notification).performClick();
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.item_notificationTextColor).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.item_notification_style).getVisibility());
        assertFalse(settings.getBoolean("notification_service"));
        assertEquals(0, settings.getInt("notification_service"));

        activity.findViewById(R.id.item_notification).performClick();
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Turned back on, the dependent rows reappear; the status bar row is checked as one of
        // them.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_statusBarDisplay).getVisibility());
        assertTrue(settings.getBoolean("notification_service"));
    }

    @Test
    public void aPickedRefreshIntervalIsStoredAsItsIndexAndTheUpdaterIsTold() {
        // Position 3 in the interval list is shown as "5 小时", but the stored value is the position
        // 3, not the hours.
        pick(R.id.item_autoUpdateInterval, 3);
        assertEquals(3, settings.getInt("auto_update_weather_interval"));
        assertEquals("5 小时", desc(R.id.item_autoUpdateInterval));
        // The last broadcast must be the background-update action carrying the interval-changed
        // flag.
        Intent sent = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
        assertEquals("dorvidor.app.pureweather.action_background_update", sent.getAction());
        assertTrue(sent.getBooleanExtra("dorvidor.app.pureweather.extra_interval_changed", false));
    }

    @Test
    public void anOpenListKeepsItsTitleAndOptionsWhenTheScreenIsRecreated() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.item_autoUpdateInterval).performClick();
        idle();
        // recreate rebuilds the activity from saved state, so controller.get() now returns a new
        // instance whose restored fragment must show the same title and options.
        controller.recreate();
        idle();
        View list = ((BottomListDialog) controller.get().getSupportFragmentManager().findFragmentByTag("D")).getView();
        assertEquals(activity.getString(R.string.activity_settings_item_auto_refresh_interval),
                ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getResources().getStringArray(R.array.array_auto_refresh_weather_interval).length,
                ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void aMorningTimeSetInThePickerIsStoredShownAndBroadcast() {
        activity.findViewById(R.id.item_morningRemindTime).performClick();
        idle();
        // The time picker sits in the platform FragmentManager, not the support one.
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(new Timepoint(6, 5));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();

        assertEquals("06:05", settings.getString("morning_remind_time"));
        assertEquals(String.format(activity.getString(R.string.activity_settings_item_desc_morning_remind_time), "06:05"),
                desc(R.id.item_morningRemindTime));
        assertTrue(broadcastSent(BroadcastSender.ACTION_REMIND_TIME_CHANGE));
    }

    @Test
    public void aWidgetTextColourPickedIsStoredAndTheWidgetsAreTold() {
        activity.findViewById(R.id.item_widgetTextColor).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        collectSeekBars(dialog.getWindow().getDecorView(), bars);
        // 色相, 饱和度, 明度, 透明度: 白色的明度调到一半
        bars.get(2).setProgress(50);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Color.HSVToColor(255, new float[]{0, 0, 0.5f}), settings.getInt("desk_widget_text_color"));
        assertTrue(broadcastSent(BroadcastSender.ACTION_UPDATE_WIDGET_TEXT_COLOR));
    }

    private static void collectSeekBars(View view, List<SeekBar> found) {
        // Depth-first search, so the bars are collected in layout order; the index 2 above relies
        // on this.
        if (view instanceof SeekBar) found.add((SeekBar) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSeekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * 有权限时点开首页背景一行, 点对话框里的一个按钮
     */
    private void backgroundDialogButton(int buttonId) {
        // With all four permissions granted, the click shows the choice dialog instead of the
        // explanation.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.findViewById(R.id.item_customHomeBG).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void withoutPermissionsTheBackgroundRowExplainsAndAsksForThem() {
        activity.findViewById(R.id.item_customHomeBG).performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Request code 0 asks for the same four permissions that backgroundDialogButton grants.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void clearingTheBackgroundDeletesTheFileOrSaysThereIsNone() throws Exception {
        // No background file exists yet, so clearing reports failure in the snackbar.
        backgroundDialogButton(R.id.bt_negative);
        assertEquals(activity.getString(R.string.activity_settings_tip_custom_homepage_background_clear_fail), snackbarText());

        File background = new File(new File(Environment.getExternalStorageDirectory(), ".pureweather"), "homebg.png");
        // createNewFile must return true, which proves the file was absent before.
        assertTrue(background.createNewFile());
        backgroundDialogButton(R.id.bt_negative);
        assertFalse(background.exists());
    }

    @Test
    public void thePickedPictureGoesToTheCropWithTheBackgroundFileAsOutput() {
        backgroundDialogButton(R.id.bt_positive);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());

        // The album result is fed back as if a picture were chosen, which makes the activity start
        // the crop.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes to the same background file that home reads.
        assertTrue(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith(".pureweather/homebg.png"));
    }
}
