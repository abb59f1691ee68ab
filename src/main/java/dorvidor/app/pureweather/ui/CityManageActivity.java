/*
 * Shows the saved cities from CityCache in a RecyclerView. The user can swipe a row away to delete
 * it (with a Snackbar undo), tap a row to make it the main city, or open ChooseCityActivity to add
 * one. onResume reloads through refreshList, which toggles the empty text and sets up the recycler
 * the first time the list is non-empty. After each change, cities, cityNames and cityCodes are
 * re-read from the store and handed to the adapter. Broadcasts then ask the notification, widgets
 * and live wallpaper to update. A tip dialog appears on create until the user confirms it.
 */
package dorvidor.app.pureweather.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.adapter.CityListAdapter;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.AreaManager;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.DividerItemDecoration;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.SnackbarHelper;
import dorvidor.app.pureweather.widget.PureAlertDialog;

import java.util.ArrayList;

/**
 * 城市管理界面
 */
public class CityManageActivity extends BaseActivity {
    private RecyclerView locationRecycler;
    private TextView emptyText;
    private FloatingActionButton addCityButton;

    private CityListAdapter cityAdapter;
    /**
     * Three parallel lists from CityCache, re-read together in reloadCityData so the adapter
     * always receives lists from the same read.
     */
    private ArrayList<Area> cities;
    private ArrayList<String> cityNames;
    private ArrayList<String> cityCodes;
    private CityCache cityStore;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CityManageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() { return R.layout.activity_city_manage; }

    @Override
    public int getNavigationMode() { return 0; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.activity_title_city_manage);
        cityStore = CityCache.getInstance(this);
        bindViews();
        bindAddButton();
        // Only the tip dialog's OK button writes this flag, so the tip returns on every create
        // until it is acknowledged.
        boolean firstTip = PreferenceUtil.getBoolean(this, "location_manage_tips_showed", false);
        if (!firstTip) showTipDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example after ChooseCityActivity has added a
        // city.
        refreshList();
    }

    private void bindViews() {
        locationRecycler = (RecyclerView) findViewById(R.id.recycler_view_location);
        emptyText = (TextView) findViewById(R.id.tv_noLocationData);
        addCityButton = (FloatingActionButton) findViewById(R.id.add_city_fab);
    }

    private void bindAddButton() {
        addCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCityActivity.start(CityManageActivity.this);
            }
        });
    }

    /**
     * Called only from refreshList when the recycler has no adapter yet, so the divider and swipe
     * helper are attached once.
     */
    private void setupRecycler() {
        locationRecycler.setLayoutManager(new LinearLayoutManager(CityManageActivity.this));
        // Adds a divider between rows.
        locationRecycler.addItemDecoration(new DividerItemDecoration(CityManageActivity.this, DividerItemDecoration.VERTICAL));
        cityAdapter = new CityListAdapter(this, cities, cityNames, cityCodes);
        // Drag directions are 0, so rows cannot be moved; a swipe left or right deletes the row.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                final Area deletedArea = cities.get(position);
                cityAdapter.removeItem(position);

                // The current city id is read before removal so the code can tell afterwards
                // whether the deleted city was the current one.
                String oldCurrentId = cityStore.getCurrentCityId();
                String deletedCityId = deletedArea.getId();

                boolean success = cityStore.removeCity(deletedCityId);
                if (success) {
                    reloadCityData();
                    // An empty list clears area_selected and lets refreshList show the empty text.
                    // Otherwise, if the deleted city was the current one, the first remaining city
                    // gets order 1.
                    if (cities.size() == 0) {
                        PreferenceUtil.putBoolean(CityManageActivity.this, "area_selected", false);
                        refreshList();
                    } else if (deletedCityId.equals(oldCurrentId)) {
                        // 更新当前城市
                        cityStore.setCityOrder(cities.get(0).getId(), 1);
                    }

                    String tipDel = String.format(
                            getString(R.string.activity_city_manage_tip_city_delete_success),
                            deletedArea.getName());
                    // The undo action captures deletedArea, so restoring re-adds that same Area to
                    // the store and to the adapter.
                    Snackbar snackbar = Snackbar.make(addCityButton, tipDel, Snackbar.LENGTH_LONG);
                    SnackbarHelper.styleSnackbar(snackbar, AppUtils.getAccentColor(CityManageActivity.this),
                            Color.WHITE, Color.WHITE);
                    snackbar.setAction(R.string.activity_city_manage_action_restore,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CityCache.addCity(CityManageActivity.this, deletedArea);
                                    cityAdapter.addItem(deletedArea);
                                    if (cities.size() == 1) {
                                        emptyText.setVisibility(View.INVISIBLE);
                                        locationRecycler.setVisibility(View.VISIBLE);
                                    }
                                    // The restored city may be the current one again, so the
                                    // notification, widgets and wallpaper redraw.
                                    BroadcastSender.sendNotification(CityManageActivity.this);
                                    BroadcastSender.sendWidgetWeatherUpdate(CityManageActivity.this);
                                    BroadcastSender.sendLiveWallpaperUpdate(CityManageActivity.this);
                                }
                            });
                    snackbar.show();
                } else SnackbarHelper.make(CityManageActivity.this, addCityButton,
                        R.string.activity_city_manage_tip_city_delete_fail).show();

                // 刷新通知和widget
                BroadcastSender.sendNotification(CityManageActivity.this);
                BroadcastSender.sendWidgetWeatherUpdate(CityManageActivity.this);
                BroadcastSender.sendLiveWallpaperUpdate(CityManageActivity.this);
                // AreaManager reloads after every swipe, whether or not the store removal
                // succeeded.
                AreaManager.getInstance(CityManageActivity.this).reload();
            }
        });
        helper.attachToRecyclerView(locationRecycler);
        cityAdapter.setOnCityClickListener(new CityListAdapter.CityClickListener() {
            @Override
            public void onSelect(int position) {
                // The tapped adapter position becomes the main position in AreaManager, and the
                // screen closes.
                AreaManager.getInstance(CityManageActivity.this).setMainPosition(position);
                finish();
            }
        });
    }

    /**
     * An empty list hides the recycler and shows emptyText. A non-empty list sets up the recycler
     * on first use, or asks the existing adapter to refresh.
     */
    private void refreshList() {
        reloadCityData();
        if (cities.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            locationRecycler.setVisibility(View.INVISIBLE);
        } else {
            emptyText.setVisibility(View.INVISIBLE);
            locationRecycler.setVisibility(View.VISIBLE);
            if (locationRecycler.getAdapter() == null) {
                setupRecycler();
                locationRecycler.setAdapter(cityAdapter);
            } else cityAdapter.refresh();
        }
        // Sent on every refresh, and so on every onResume.
        BroadcastSender.sendNotification(CityManageActivity.this);
        BroadcastSender.sendWidgetWeatherUpdate(CityManageActivity.this);
        BroadcastSender.sendLiveWallpaperUpdate(CityManageActivity.this);
    }

    private void reloadCityData() {
        cities = cityStore.getCities();
        cityNames = cityStore.getCityNames();
        cityCodes = cityStore.getCityCodes();
        // cityAdapter is null until setupRecycler runs, so the first load only fills the fields.
        if (cityAdapter != null) cityAdapter.updateData(cities, cityNames, cityCodes);
    }

    /**
     * The dialog is not cancelable, so only OK closes it, and OK is where the shown flag is
     * stored.
     */
    private void showTipDialog() {
        PureAlertDialog dialog = new PureAlertDialog(CityManageActivity.this, R.string.dialog_title_tip,
                R.string.dialog_content_city_manage_tip);
        AlertDialog.Builder builder = dialog.getBuilder();
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtil.putBoolean(CityManageActivity.this, "location_manage_tips_showed",
                        true);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        dialog.show();
    }
}
