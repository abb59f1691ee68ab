/*
 * Home screen that shows one WeatherDetailsFragment per saved city in a ViewPager, with
 * CityPagerAdapter serving the objects in the fragments list directly. onCreate first hands off to
 * the area-database update when the stored version is below 2, then starts services, the optional
 * auto-locate and update check, and opens city adding and the guide when needed. Each onResume
 * compares the saved cities with areas, rebuilds the pages only when they differ, and registers
 * showDataReceiver until onPause. The pages call back into updateTopBar, replaceFragment,
 * updateBackground and the top-bar getters, so the activity and its fragments share the fragments
 * list and the top bar views.
 */
package dorvidor.app.pureweather.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.util.ArrayList;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.LatestVersion;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.task.LocationHelper;
import dorvidor.app.pureweather.task.UpdateChecker;
import dorvidor.app.pureweather.ui.fragment.SkinPickerFragment;
import dorvidor.app.pureweather.ui.fragment.WeatherDetailsFragment;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.AreaManager;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.ServiceStarter;
import dorvidor.app.pureweather.util.SnackbarHelper;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.widget.IndicatorView;
import dorvidor.app.pureweather.widget.PureAlertDialog;
import dorvidor.app.pureweather.widget.dynamic.DynamicWeatherView;

/**
 * 首页: 每个保存的城市一页天气, 首次使用时依次经过地区库更新、引导和添加城市
 */
public class HomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private IndicatorView indicatorView;
    private TextView topTempText;
    private TextView topTypeText;
    private DynamicWeatherView dynamicWeatherView;

    private CityCache cityCache;
    /**
     * The cities the current pages were built from, compared with the cache on each resume.
     */
    private ArrayList<Area> areas = new ArrayList<>();
    /**
     * Same order as areas, or a single placeholder page when there are no cities; CityPagerAdapter
     * hands out these exact objects.
     */
    private ArrayList<WeatherDetailsFragment> fragments = new ArrayList<>();
    private String currentWeather;
    /**
     * Current city id as of the last showCities; a change moves the pager back to the main city.
     */
    private String mainCityId;

    /**
     * 后台刷新了当前城市 (WeatherRefresher.refreshIfDue) 后, 像下拉刷新那样重新显示它那一页
     */
    private BroadcastReceiver showDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pages whose view has not been created are skipped, and only the page of the current
            // city is redrawn.
            String cityId = cityCache.getCurrentCityId();
            for (WeatherDetailsFragment fragment : fragments) {
                if (fragment.getView() != null && fragment.area.getId().equals(cityId)) {
                    fragment.showWeatherData(true);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * 首页没有返回箭头
     */
    @Override
    public int getNavigationMode() {
        return 1;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        cityCache = CityCache.getInstance(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        topTempText = (TextView) findViewById(R.id.tv_top_temp);
        topTypeText = (TextView) findViewById(R.id.tv_top_type);
        dynamicWeatherView = (DynamicWeatherView) findViewById(R.id.dynamic_weather_view);

        // 地区库版本低于 2 时先更新地区库, 更新完成后那个页面会重新打开首页
        if (PreferenceUtil.getInt(this, "current_location_db_version", 0) < 2) {
            DatabaseUpdateActivity.start(this);
            // The return skips every step below, so this instance starts no services and sets up
            // no pager.
            finish();
            return;
        }
        ServiceStarter.startServices(getApplicationContext());
        if (PreferenceUtil.getBoolean(this, "auto_locate", false)) {
            locateCity();
        }
        if (PreferenceUtil.getBoolean(this, "auto_check_update", true)) {
            checkUpdate();
        }

        viewPager.setAdapter(new CityPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions line up with the list because the adapter returns
                // fragments.get(position).
                updateTopBar(fragments.get(position));
            }
        });
        indicatorView.attachToPager(viewPager, true);

        // 没有城市时先打开添加城市, 引导没看过时引导盖在它上面, 看完引导就到添加城市
        if (cityCache.getCities().isEmpty()) {
            ChooseCityActivity.start(this);
        }
        if (!PreferenceUtil.getBoolean(this, "guide_shown", false)) {
            GuideActivity.start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCities();
        showCustomBackground();
        // Registered on every resume and paired with the unregister in onPause, so it is never
        // registered twice.
        registerReceiver(showDataReceiver, new IntentFilter(BroadcastSender.ACTION_SHOW_DATA));
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while the activity is paused are not received.
        unregisterReceiver(showDataReceiver);
        super.onPause();
    }

    /**
     * 保存的城市变了 (添加/删除城市) 就重建页面; 城市或主城市变了才回到主城市, 否则停在原来的页面
     */
    private void showCities() {
        ArrayList<Area> cities = cityCache.getCities();
        String mainId = cityCache.getCurrentCityId();
        // ArrayList.equals compares element by element with Area.equals, so a different order or
        // any changed city counts as a change.
        boolean citiesChanged = !cities.equals(areas);
        if (citiesChanged) {
            areas = cities;
            fragments.clear();
            for (Area area : areas) {
                fragments.add(WeatherDetailsFragment.newInstance(area));
            }
            if (fragments.isEmpty()) {
                // 没有城市时只有一页空白, 下拉会提示添加城市
                fragments.add(WeatherDetailsFragment.newInstance(new Area("", "", "", "")));
            }
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop every old
            // page and ask getItem for the new ones.
            viewPager.getAdapter().notifyDataSetChanged();
            indicatorView.setCount(fragments.size());
            AreaManager.getInstance(this).reload();
        }
        if (citiesChanged || !TextUtils.equals(mainId, mainCityId)) {
            mainCityId = mainId;
            // indexOf gives -1 when the main area is not among the pages, for example when only
            // the placeholder is shown, and the pager then stays where it is.
            int mainPosition = areas.indexOf(AreaManager.getInstance(this).getMainArea());
            if (mainPosition >= 0) viewPager.setCurrentItem(mainPosition, false);
        }
    }

    /**
     * 自动定位: 像添加城市页的定位那样把所在的地区加入城市列表
     */
    private void locateCity() {
        new LocationHelper(getApplicationContext()).locate(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(AMapLocation location, Area area) {
                // addCity ignores a city that is already saved, and flags it current only when no
                // city is current yet.
                CityCache.addCity(HomeActivity.this, area);
                showSnackbar(String.format(getString(R.string.activity_choose_city_tip_locate_success),
                        location.getProvince() + " " + location.getCity() + " " + location.getDistrict()));
                // Refreshes the pages at once, since the activity may already be resumed when the
                // location arrives.
                showCities();
            }

            @Override
            public void onLocateFailed(AMapLocation location, String error) {
                showSnackbar(error);
            }
        });
    }

    /**
     * 有比当前版本新的版本时显示版本号、更新时间和更新内容, 可以去下载; 没有新版本或出错时不提示
     */
    private void checkUpdate() {
        UpdateChecker.checkUpdate(this, new UpdateChecker.UpdateCallback() {
            @Override
            public void onVersionLoaded(final LatestVersion latestVersion) {
                // Example: with version code 12 installed, an offered code of 12 or lower returns
                // without a dialog, while 13 shows it.
                if (latestVersion.getVersionCode() <= AppUtils.getVersionCode(HomeActivity.this)) return;
                PureAlertDialog dialog = new PureAlertDialog(HomeActivity.this,
                        String.format(getString(R.string.dialog_title_new_version), latestVersion.getVersionName()),
                        String.format(getString(R.string.dialog_content_new_version), latestVersion.getUpdateTime(),
                                latestVersion.getChangelog()));
                dialog.getBuilder().setNegativeButton(R.string.action_cancel, null)
                        .setPositiveButton(R.string.action_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the download address in whatever app handles ACTION_VIEW
                                // for it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latestVersion.getDownloadUrl())));
                            }
                        });
                dialog.show();
            }

            @Override
            public void onError(String errTip) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Shares the weather of the page currently shown.
                fragments.get(viewPager.getCurrentItem()).shareWeather();
                return true;
            case R.id.action_city_manage:
                CityManageActivity.start(this);
                return true;
            case R.id.action_skin:
                new SkinPickerFragment().show(getSupportFragmentManager(), "skin");
                return true;
            case R.id.action_settings:
                SettingsActivity.start(this);
                return true;
            case R.id.action_feedback:
                FeedbackActivity.start(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 有自定义背景图时显示它, 没有 (或已清除) 时显示动态背景; 每次回到首页都重新读取
     */
    private void showCustomBackground() {
        // The custom background is read from homebg.png in the .pureweather folder on external
        // storage.
        File file = new File(new File(Environment.getExternalStorageDirectory(), ".pureweather"), "homebg.png");
        ImageView background = (ImageView) findViewById(R.id.iv_background);
        boolean custom = file.exists();
        // The file is decoded again on every resume, so a new or removed image shows up the next
        // time the screen returns.
        if (custom) background.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        background.setVisibility(custom ? View.VISIBLE : View.GONE);
        dynamicWeatherView.setVisibility(custom ? View.GONE : View.VISIBLE);
    }

    /**
     * 系统重建的页面替换列表中同一城市的旧页面
     */
    public void replaceFragment(WeatherDetailsFragment fragment) {
        for (int i = 0; i < fragments.size(); i++) {
            // Areas are compared with equals, so every entry for the same city is replaced by the
            // recreated fragment.
            if (fragments.get(i).area.equals(fragment.area)) {
                fragments.set(i, fragment);
            }
        }
    }

    /**
     * 只有当前页更新顶栏: 城市名, 以及滚动后显示的温度和天气
     */
    public void updateTopBar(WeatherDetailsFragment fragment) {
        int position = viewPager.getCurrentItem();
        // Ignores calls from pages that are not shown, including old fragments no longer in the
        // list.
        if (position >= fragments.size() || fragments.get(position) != fragment) return;
        ((TextView) findViewById(R.id.tv_title)).setText(fragment.area.getName());
        // Temperature and condition keep their previous text until the page has current weather.
        if (fragment.currentWeather != null) {
            topTempText.setText(fragment.currentWeather.getTemperature() + "°");
            topTypeText.setText(fragment.currentWeather.getCondition());
        }
    }

    /**
     * 按主城市的当前天气换动态背景 (设置了自定义背景时不显示动态背景)
     */
    public void updateBackground(String weatherName) {
        // Builds the weather layer for the given weather name at the view's current width and
        // height.
        dynamicWeatherView.setCallBack(WeatherUtils.getWeatherLayer(this, weatherName,
                dynamicWeatherView.getViewWidth(), dynamicWeatherView.getViewHeight()));
    }

    public void setCurrentWeather(String weatherName) {
        currentWeather = weatherName;
    }

    public void showSnackbar(String message) {
        SnackbarHelper.make(this, rootView, message).show();
    }

    public TextView getTopTempText() {
        return topTempText;
    }

    public TextView getTopTypeText() {
        return topTypeText;
    }

    private class CityPagerAdapter extends FragmentStatePagerAdapter {
        CityPagerAdapter() {
            // Uses this activity's support fragment manager to hold the pages.
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance from the list; FragmentStatePagerAdapter calls this
            // when it needs a page that is not already added.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * 城市列表变化后所有页面重建
         */
        @Override
        public int getItemPosition(Object object) {
            // Reporting that no page keeps its position makes notifyDataSetChanged destroy and
            // recreate every page, so adding or removing a city never leaves an old fragment at a
            // shifted position.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
