/*
 * Shows one area's weather on a scrollable page and refreshes it on request. newInstance stores
 * the area in the arguments; onCreateView reads it back, binds views and sets up pull-to-refresh
 * and scroll listeners. onResume either shows cached data or schedules refreshAfterDelay, which
 * drives the refresh header into its refreshing state. That state starts loadWeatherFromNetwork,
 * and on success the UI is rebuilt from the shared cityCache through showWeatherData.
 * showWeatherData must call loadWeatherEntities before any update method, since those read the
 * entity fields it fills. Scrolling shows the top-bar temperature and lazily redraws the AQI and
 * sun views.
 */
package dorvidor.app.pureweather.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.util.AreaManager;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.Logger;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.WeatherAlarm;
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.entity.WeatherHourForecast;
import dorvidor.app.pureweather.entity.LifeIndex;
import dorvidor.app.pureweather.entity.Notice;
import dorvidor.app.pureweather.ui.AlarmInfoActivity;
import dorvidor.app.pureweather.ui.HomeActivity;
import dorvidor.app.pureweather.widget.CustomSunView;
import dorvidor.app.pureweather.widget.CustomWeatherCurve;
import dorvidor.app.pureweather.widget.CustomWeatherLine;
import dorvidor.app.pureweather.widget.HalfCircleProgressView;
import dorvidor.app.pureweather.widget.HourWeatherLine;
import dorvidor.app.pureweather.widget.ItemViewProvider;
import dorvidor.app.pureweather.widget.ObservableScrollView;
import dorvidor.app.pureweather.widget.RefreshLoadingView;
import dorvidor.app.pureweather.widget.RefreshableView;
import dorvidor.app.pureweather.widget.SwitchSlideScrollView;
import dorvidor.app.pureweather.widget.WindSpeedView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *  天气显示界面
 */
public class WeatherDetailsFragment extends BaseFragment {

    /**
     * Wraps the page content; it owns the pull-to-refresh header and is also the view the entrance
     * animation plays on.
     */
    @BindView(R.id.swipe_home) RefreshableView    mRefreshableView;

    @BindView(R.id.tv_real_type)                  TextView              mRealTypeTextView;          //天气类型
    @BindView(R.id.tv_degree)                     TextView              mDegreeTextView;            //温度符号
    @BindView(R.id.tv_updateTime)                 TextView              mUpdateTimeTextView;        //更新时间
    @BindView(R.id.tv_RTTemp)                     TextView              mRTTempTextView;            //当前温度
    /**
     * Its scroll offset drives initScrollListener, and its height sets mFirstView's height.
     */
    @BindView(R.id.sv_homeSlideArea)              SwitchSlideScrollView mHomeSlideView;             //显示天气详细数据的滑动窗口

    @BindView(R.id.tv_aqi)                        TextView              mAQITextView;               //AQI
    @BindView(R.id.weather_curve_line)            CustomWeatherCurve    mWeatherCurveLine;          //未来天气曲线（贝塞尔曲线）
    @BindView(R.id.weather_broken_line)           CustomWeatherLine     mWeatherBrokenLine;         //未来天气曲线（折线）
    @BindView(R.id.hour_weather_broken_line)      HourWeatherLine       mHourWeatherBrokenLine;     //小时天气曲线（折线）
    /**
     * Resized after layout to the slide view's height, so the current-conditions panel fills the
     * first screen.
     */
    @BindView(R.id.rl_first)                      RelativeLayout        mFirstView;

    @BindView(R.id.tv_week1)                      TextView              mWeek1TextView;             //星期1~6
    @BindView(R.id.tv_week2)                      TextView              mWeek2TextView;
    @BindView(R.id.tv_week3)                      TextView              mWeek3TextView;
    @BindView(R.id.tv_week4)                      TextView              mWeek4TextView;
    @BindView(R.id.tv_week5)                      TextView              mWeek5TextView;
    @BindView(R.id.tv_week6)                      TextView              mWeek6TextView;
    @BindView(R.id.tv_date1)                      TextView              mDate1TextView;             //日期1~6
    @BindView(R.id.tv_date2)                      TextView              mDate2TextView;
    @BindView(R.id.tv_date3)                      TextView              mDate3TextView;
    @BindView(R.id.tv_date4)                      TextView              mDate4TextView;
    @BindView(R.id.tv_date5)                      TextView              mDate5TextView;
    @BindView(R.id.tv_date6)                      TextView              mDate6TextView;

    /**
     * Exactly one of the week and date rows is visible at a time; onForecastAreaClick swaps them.
     */
    @BindView(R.id.ll_week)                       LinearLayout          mWeekArea;
    @BindView(R.id.ll_date)                       LinearLayout          mDateArea;

    @BindView(R.id.iv_weather1)                   ImageView             mWeather1ImgView;           //未来天气类型1~6
    @BindView(R.id.iv_weather2)                   ImageView             mWeather2ImgView;
    @BindView(R.id.iv_weather3)                   ImageView             mWeather3ImgView;
    @BindView(R.id.iv_weather4)                   ImageView             mWeather4ImgView;
    @BindView(R.id.iv_weather5)                   ImageView             mWeather5ImgView;
    @BindView(R.id.iv_weather6)                   ImageView             mWeather6ImgView;

    @BindView(R.id.tv_weather1)                   TextView              mWeather1TextView;          //未来天气1~6
    @BindView(R.id.tv_weather2)                   TextView              mWeather2TextView;
    @BindView(R.id.tv_weather3)                   TextView              mWeather3TextView;
    @BindView(R.id.tv_weather4)                   TextView              mWeather4TextView;
    @BindView(R.id.tv_weather5)                   TextView              mWeather5TextView;
    @BindView(R.id.tv_weather6)                   TextView              mWeather6TextView;

    @BindView(R.id.tv_windSpeed1)                 TextView              mWindSpeed1TextView;        //未来风速1~6
    @BindView(R.id.tv_windSpeed2)                 TextView              mWindSpeed2TextView;
    @BindView(R.id.tv_windSpeed3)                 TextView              mWindSpeed3TextView;
    @BindView(R.id.tv_windSpeed4)                 TextView              mWindSpeed4TextView;
    @BindView(R.id.tv_windSpeed5)                 TextView              mWindSpeed5TextView;
    @BindView(R.id.tv_windSpeed6)                 TextView              mWindSpeed6TextView;

    @BindView(R.id.tv_precipitationProbability1)  TextView              mPrecipitationProbability1TextView;   //降水概率1~6
    @BindView(R.id.tv_precipitationProbability2)  TextView              mPrecipitationProbability2TextView;
    @BindView(R.id.tv_precipitationProbability3)  TextView              mPrecipitationProbability3TextView;
    @BindView(R.id.tv_precipitationProbability4)  TextView              mPrecipitationProbability4TextView;
    @BindView(R.id.tv_precipitationProbability5)  TextView              mPrecipitationProbability5TextView;
    @BindView(R.id.tv_precipitationProbability6)  TextView              mPrecipitationProbability6TextView;

    @BindView(R.id.view_wind_big)                 WindSpeedView         mWindBigView;               //风速显示界面大图标
    @BindView(R.id.view_wind_small)               WindSpeedView         mWindSmallView;             //风速显示界面小图标
    @BindView(R.id.tv_windDire)                   TextView              mWindDireTextView;          //风向
    @BindView(R.id.tv_windSpeed)                  TextView              mWindSpeedTextView;         //风速
    @BindView(R.id.tv_humidity)                   TextView              mHumidityTextView;          //湿度
    @BindView(R.id.pb_humidity)                   ProgressBar           mHumidityPB;                //湿度进度条

    @BindView(R.id.ll_aqi)                        LinearLayout          mAqiAreaView;               //AQI显示区域
    @BindView(R.id.view_aqi)                      HalfCircleProgressView mAqiProgressView;          //AQI显示条
    @BindView(R.id.tv_pm25)                       TextView              mPM25TextView;              //PM25
    @BindView(R.id.tv_pm10)                       TextView              mPM10TextView;              //PM10
    @BindView(R.id.tv_so2)                        TextView              mSO2TextView;               //SO2
    @BindView(R.id.tv_no2)                        TextView              mNO2TextView;               //NO2
    @BindView(R.id.tv_aqiQuality)                 TextView              mAqiQualityTextView;        //AQI质量

    @BindView(R.id.view_sun)                      CustomSunView         mSunView;                   //日出日落信息
    @BindView(R.id.ll_data)                       LinearLayout          mDataView;                  //请求到天气数据，显示的主界面

    @BindView(R.id.ll_livingIndex)                LinearLayout          mLivingIndexView;           //生活指数
    @BindView(R.id.ll_hour_forecast)              LinearLayout          mHourForecastArea;          //小时预报显示区域
    /**
     * Shown in place of mAQITextView whenever the area has alarms; each alarm gets one child text
     * view.
     */
    @BindView(R.id.alarm_flipper)                 ViewFlipper           mAlarmFlipper;              //天气预警信息显示切换器

    /**
     * Bound by hand in bindLivingIndexViews, because the six included item layouts reuse the same
     * child ids.
     */
    ImageView                 livingIconView0, livingIconView1, livingIconView2, livingIconView3, livingIconView4, livingIconView5; //生活指数图标
    TextView                  livingNameValue0, livingNameValue1, livingNameValue2, livingNameValue3, livingNameValue4, livingNameValue5; //生活指数名称
    TextView                  livingDetails0, livingDetails1, livingDetails2, livingDetails3, livingDetails4, livingDetails5;   //生活指数详细信息
    /**
     * Assigned only when the refresh header is created; refresh start and finish code dereferences
     * it.
     */
    RefreshLoadingView refreshLoadingView;  //下拉刷新显示控件

    /**
     * The host activity, set in onAttach and used for the top bar, snackbars and background.
     */
    private HomeActivity homeActivity;

    /**
     * The area this page shows; its id is the key for every cityCache lookup.
     */
    public Area                            area;               //指定地区
    /**
     * This field and the five below are filled together by loadWeatherEntities from cityCache.
     */
    public WeatherDetail                   currentWeather;     //当前实时天气数据
    public WeatherAqi                      aqiInfo;            //空气质量信息
    public ArrayList<WeatherForecast>      forecastList;       //天气预报数据列表
    public ArrayList<LifeIndex>            livingIndexList;    //生活指数数据列表
    public ArrayList<WeatherHourForecast>  hourlyForecastList; //小时预报数据列表
    public Notice                          astroInfo;

    /**
     * Builds a page for one area; the area goes into the arguments as well as the field, so a
     * recreated fragment can still recover it.
     */
    public static WeatherDetailsFragment newInstance(Area area) {

        Bundle args = new Bundle();
        args.putParcelable("area", area);
        WeatherDetailsFragment fragment = new WeatherDetailsFragment();
        fragment.area = area;
        fragment.setArguments(args);
        Logger.logDebug("newInstance(): " + area.getName() + " " + fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the area back from the arguments, replacing whatever the field held, so that both
        // new and recreated instances end up with the same value.
        area = getArguments().getParcelable("area");

        // Non-null saved state means the system recreated this fragment, and the host is then told
        // to swap it in through replaceFragment.
        if (savedInstanceState != null) {
            homeActivity.replaceFragment(this);
        }

        if (area != null) Logger.logDebug("onCreateView: " + area.getName() + "  " + this);
        else              Logger.logDebug("onCreateView: null  " + this);

        View rootView = inflater.inflate(R.layout.fragment_weather_details, container, false);
        // Must run before the init calls below, which all dereference bound fields.
        ButterKnife.bind(this, rootView);

        // Living-index views are looked up after binding, inside the same inflated root.
        bindLivingIndexViews(rootView);
        // Refresh and scroll setup only register callbacks; nothing loads until onResume or a
        // pull.
        initRefreshView();
        initScrollListener();
        tintHumidityBar();
        adjustFirstViewHeight();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a HomeActivity fails here with a ClassCastException; onAttach runs
        // before onCreateView, so homeActivity is set by the time onCreateView uses it.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle b) {}

    @Override
    public void onResume() {
        super.onResume();

        // Without an area there is nothing to show or refresh, and even the entrance animation is
        // skipped.
        if (area == null) return;

        if (area != null) Logger.logDebug("onResume: " + area.getName() + "  " + this);
        else              Logger.logDebug("onResume: null  " + this);

        // The animation replays on every resume, including a return from another screen.
        playEntranceAnimation();

        AreaManager areaMgr = AreaManager.getInstance(context);
        // An empty id means no city is set; the page is left as it is and no refresh is scheduled.
        if (!TextUtils.isEmpty(area.getId())) {
            // Cached data is shown at once with isRefresh false, so the host background is not
            // changed here.
            if (hasWeatherData()) {
                showWeatherData(false);
                // Only the main area auto-refreshes, and only when its cache is stale; other pages
                // wait for a manual pull.
                if (cityCache.isStale(area.getId()) && area.equals(areaMgr.getMainArea()))
                    refreshAfterDelay();
            } else {
                // With no cache the data panel is hidden, so the user sees no stale values, while
                // the main area fetches.
                hideDataView();
                if (area.equals(areaMgr.getMainArea()))
                    refreshAfterDelay();
            }
        }
    }

    /**
     * 显示天气
     *
     * @param isRefresh 是否是刷新操作
     */
    public void showWeatherData(boolean isRefresh) {
        // Reloads all entity fields first; every update call below reads them.
        loadWeatherEntities();
        // Updates the host's top bar from this fragment's fields just loaded.
        homeActivity.updateTopBar(this);

        Logger.logInfo("showData()" + area.getName() + " " + this);
        mDataView.setVisibility(View.VISIBLE);
        mRealTypeTextView.setText(currentWeather.getCondition());
        mDegreeTextView.setText("°");

        String updateTime = currentWeather.getUpdateTime();
        String tempText   = currentWeather.getTemperature();
        mRTTempTextView.setText(tempText);
        // The update time fills the placeholder in the refresh-time string resource.
        mUpdateTimeTextView.setText(String.format(getString(R.string.activity_home_refresh_time), updateTime));

        // The condition name is kept for the host background, which is changed only after a
        // refresh.
        String weatherName        = currentWeather.getCondition();

        // The update order matters only for the living index, whose scrollTo resets the page to
        // the top last.
        updateAlarmFlipper();        //天气预警
        updateForecastViews();       //未来天气曲线
        updateHourlyForecast();      //小时天气曲线
        updateWindAndHumidity();     //风速、湿度
        updateAqiViews();            //AQI
        updateLivingIndex();         //生活指数

        // Background and current-weather state on the host follow only the main area, and only
        // after a network refresh.
        if (isRefresh && area.equals(AreaManager.getInstance(context).getMainArea())) {
            homeActivity.updateBackground(weatherName);
            homeActivity.setCurrentWeather(weatherName);
        }
    }

    public void shareWeather() {

        // Without cached data for this area, sharing stops with a snackbar.
        if (!hasWeatherData()) {
            homeActivity.showSnackbar(getString(R.string.activity_home_tip_share_weather_fail));
            return;
        }

        // Today is the forecast entry whose week name equals today's; the loop keeps the last
        // match, and 0 if none match.
        String today = DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int todayIndex = 0;
        for (int i = 0; i < forecastList.size(); i++) {
            if (today.equals(forecastList.get(i).getWeek())) {
                todayIndex = i;
            }
        }
        // Three days from today are needed; with 6 entries, today at index 3 passes (5 < 6) but
        // index 4 stops (6 >= 6).
        if (todayIndex + 2 >= forecastList.size()) {
            homeActivity.showSnackbar(getString(R.string.activity_home_tip_old_weather_data));
            return;
        }
        StringBuilder shareInfo = new StringBuilder();
        shareInfo.append(area.getName()).append("天气：").append("\n\n")
                .append(currentWeather.getCondition()).append("   ").append(currentWeather.getTemperature()).append("°C   ");
        // The quality label is appended only when the cache has AQI for this area, because aqiInfo
        // may be absent otherwise.
        if (cityCache.hasAqi(area.getId())) {
            shareInfo.append(aqiInfo.getQuality());
        }
        shareInfo.append("\n").append("今天   ").append(forecastList.get(todayIndex).getWeek()).append("   ")
                .append(forecastList.get(todayIndex).getWeatherStart()).append("   ")
                .append(forecastList.get(todayIndex).getTempMin()).append("° ~ ")
                .append(forecastList.get(todayIndex).getTempMax()).append("°C").append("\n");
        shareInfo.append("明天   ").append(forecastList.get(todayIndex + 1).getWeek()).append("   ")
                .append(forecastList.get(todayIndex + 1).getWeatherStart()).append("   ")
                .append(forecastList.get(todayIndex + 1).getTempMin()).append("° ~ ")
                .append(forecastList.get(todayIndex + 1).getTempMax()).append("°C").append("\n");
        shareInfo.append("后天   ").append(forecastList.get(todayIndex + 2).getWeek()).append("   ")
                .append(forecastList.get(todayIndex + 2).getWeatherStart()).append("   ")
                .append(forecastList.get(todayIndex + 2).getTempMin()).append("° ~ ")
                .append(forecastList.get(todayIndex + 2).getTempMax()).append("°C");
        // The text ends with the current date and the app's share attribution.
        shareInfo.append("\n\n").append("（").append(DateUtils.getCurrentDate())
                .append("   分享来自「Pure天气」：http://app.example/weather）");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.toString());
        sendIntent.setType("text/plain");
        // A chooser lets the user pick any app that handles plain-text sends.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.dialog_title_share_weather)));
    }

    public void hideDataView() {
        mDataView.setVisibility(View.INVISIBLE);
    }

    public boolean hasWeatherData() {
        // Keyed on area id; area must be non-null here.
        return cityCache.hasWeatherData(area.getId());
    }

    @OnClick(R.id.alarm_flipper) void onAlarmTextViewClick() {
        // Opens the alarm details for this area; bound through ButterKnife as a debounced click.
        AlarmInfoActivity.start(getActivity(), area.getId());
    }

    @OnLongClick(R.id.tv_data_source) boolean onDataSourceTextViewClick() {
        // Long-pressing the data-source text flips the stored dev_mode flag; the toast reports the
        // new state, derived from the old value read first.
        ConfigStore config = ConfigStore.getInstance(context);
        boolean devMode = config.getBoolean("dev_mode");
        config.putBoolean("dev_mode", !devMode);
        if (devMode) {
            Toast.makeText(context, "调试模式已关闭", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "调试模式已开启", Toast.LENGTH_SHORT).show();
        }
        // Returning true consumes the long press.
        return true;
    }

    @OnClick(R.id.ll_forecast) void onForecastAreaClick() {
        // isShown is true only when the view and all its ancestors are visible; the tap switches
        // between the week-name row and the date row.
        if (mWeekArea.isShown()) {
            mWeekArea.setVisibility(View.GONE);
            mDateArea.setVisibility(View.VISIBLE);
        } else {
            mDateArea.setVisibility(View.GONE);
            mWeekArea.setVisibility(View.VISIBLE);
        }
    }

    private void tintHumidityBar() {
        // SRC_IN keeps the drawable's shape but paints it white.
        mHumidityPB.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
    }

    private void adjustFirstViewHeight() {
        // Posted so it runs after layout, when mHomeSlideView has a real height instead of 0.
        mFirstView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams p = mFirstView.getLayoutParams();
                p.height = mHomeSlideView.getHeight();
                mFirstView.setLayoutParams(p);
            }
        });
    }

    private void initRefreshView() {
        // The helper supplies the pull header and reacts to refresh state changes.
        mRefreshableView.setRefreshableHelper(new ItemViewProvider() {

            @Override public View createHeaderView() {
                View view = LayoutInflater.from(context).inflate(R.layout.refresh_header, null);
                // Captures the loading view inside the header; code that starts or ends a refresh
                // uses it, so the header must exist first.
                refreshLoadingView = (RefreshLoadingView) view.findViewById(R.id.refresh_loading_view);
                return view;
            }

            // Only the refreshing state, which refreshAfterDelay also sets, starts a load. All
            // other states are ignored.
            @Override public void onRefreshStateChanged(View header, int state) {
                switch (state) {
                    case RefreshableView.STATE_REFRESHING: //刷新中
                        Logger.logInfo("正在刷新");
                        refreshLoadingView.setRefreshing(true);
                        refreshLoadingView.invalidate();
                        if (!TextUtils.isEmpty(area.getId())) {
                            loadWeatherFromNetwork();
                        } else {
                            mRefreshableView.finishRefresh();
                            refreshLoadingView.setRefreshing(false);
                            homeActivity.showSnackbar(getString(R.string.activity_home_tip_no_city));
                        }
                        break;
                    default:
                        break;
                }
            }

            // The header heights are reset on every call. The result is not used.
            @Override public boolean initRefreshHeights(int i) {
                // The header rests at height 0 and expands to its original height while arrived or
                // refreshing.
                mRefreshableView.setRefreshNormalHeight(0);
                mRefreshableView.setRefreshingHeight(mRefreshableView.getOriginRefreshHeight());
                mRefreshableView.setRefreshArrivedStateHeight(mRefreshableView.getOriginRefreshHeight());
                return false;
            }
        });
    }

    private void initScrollListener() {
        mHomeSlideView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {

            // Latches so the AQI and sun views redraw once per pass into view rather than on every
            // scroll event.
            private boolean sunShown = false;
            private boolean aqiShown = false;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // A positive delta is upward scrolling; zero or negative takes the downward
                // branch.
                if (t - oldt > 0) {
                    //向上滑动
                    if (t > mRTTempTextView.getBottom()) {
                        // Once the temperature text has scrolled past its bottom edge, the host
                        // shows its compact temperature and type texts; posting defers the change
                        // until the current scroll event finishes.
                        mRTTempTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                homeActivity.getTopTempText().setVisibility(View.VISIBLE);
                                homeActivity.getTopTypeText().setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    //向下滑动
                    if (t <= mRTTempTextView.getBottom()) {
                        // Back within the temperature text's bottom edge, the compact top-bar
                        // texts are hidden again.
                        mRTTempTextView.post(new Runnable() {
                            @Override
                            public void run() {
                                homeActivity.getTopTempText().setVisibility(View.GONE);
                                homeActivity.getTopTypeText().setVisibility(View.GONE);
                            }
                        });
                    }
                }

                // The visible bottom is height + t; with height 1000, AQI at y 1800 and height
                // 400, the threshold is 1800 + 300 = 2100, reached at t >= 1100.
                if (mHomeSlideView.getHeight() + t >= mAqiAreaView.getY() + mAqiAreaView.getHeight() * 3 / 4 && !aqiShown) {
                    //只刷新一次
                    updateAqiViews();
                    aqiShown = true;
                } else if (mHomeSlideView.getHeight() + t < mAqiAreaView.getY()) {
                    // Scrolling back above the AQI area's top re-arms it, so the next pass redraws
                    // it again.
                    aqiShown = false;
                }

                // The sun view is revealed and redrawn once half of it is within the visible
                // bottom.
                if (mHomeSlideView.getHeight() + t >= mSunView.getY() + mSunView.getHeight() / 2 && !sunShown) {
                    mSunView.setVisibility(View.VISIBLE);
                    updateSunView();
                    sunShown = true;
                } else if (mHomeSlideView.getHeight() + t < mSunView.getY()) {
                    // Hidden again above its top, so its drawing restarts on the next reveal.
                    mSunView.setVisibility(View.INVISIBLE);
                    sunShown = false;
                }
            }
        });
    }

    private void loadWeatherFromNetwork() {

        // Refreshes this area's cache; the callback routes success and failure to the UI handlers.
        WeatherRefresher.refreshCity(context, area.getId(), new WeatherRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                onLoadSuccess();
            }

            @Override
            public void onError(String err) {
                showLoadError(err);
            }
        });
    }

    /**
     * The 500 ms delay lets the view settle before the refresh header is driven into the refreshing
     * state. The null check covers a view that was never bound.
     */
    public void refreshAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshableView != null) {
                    mRefreshableView.beginRefresh();
                    mRefreshableView.setRefreshState(RefreshableView.STATE_REFRESHING);
                    refreshLoadingView.setRefreshing(true);
                    refreshLoadingView.invalidate();
                }
            }
        }, 500);
    }

    private void playEntranceAnimation() {

        // The fade runs for 1500 ms while the 20%-of-own-height upward slide ends after 500 ms;
        // AnimationSet(false) lets each keep its own interpolator.
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(1500);
        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
        transAnim.setDuration(500);
        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(alphaAnim);
        anim.addAnimation(transAnim);
        mRefreshableView.startAnimation(anim);
    }


    private void loadWeatherEntities() {
        String areaId = area.getId();
        // All six values come from cityCache for the same id, so the page always reflects one
        // cache state.
        currentWeather      = cityCache.getWeatherDetail(areaId);
        aqiInfo             = cityCache.getWeatherAqi(areaId);
        forecastList        = cityCache.getForecasts(areaId);
        livingIndexList     = cityCache.getLifeIndexList(areaId);
        hourlyForecastList  = cityCache.getHourForecastList(areaId);
        astroInfo           = cityCache.getNotice(areaId);
    }

    private void onLoadSuccess() {
        // The header collapses at once, and the UI rebuild follows 500 ms later.
        mRefreshableView.finishRefresh();
        refreshLoadingView.setRefreshing(false);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // Runs after the delay, when the fragment may have been detached, which refreshUi
                // checks.
                refreshUi();
            }
        }, 500);
    }

    private void refreshUi() {
        // Skips all work once detached, since context, resources and views may be gone.
        if (getActivity() != null && isAdded()) {
            // Live wallpaper, widget and notification are told to update before the page itself.
            BroadcastSender.sendLiveWallpaperUpdate(context);
            BroadcastSender.sendWidgetWeatherUpdate(context);
            BroadcastSender.sendNotification(context);
            // A success without cached data for this id still hides the panel rather than showing
            // empty values.
            if (hasWeatherData()) {
                showWeatherData(true);
            } else {
                hideDataView();
            }
        }
    }

    private void showLoadError(String err) {


        // The error may arrive after detachment; then the header and snackbar are left alone.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        mRefreshableView.finishRefresh();
        refreshLoadingView.setRefreshing(false);
        homeActivity.showSnackbar(err);
    }

    private void updateAlarmFlipper() {
        // Alarms take priority over the AQI summary: the flipper replaces mAQITextView in the same
        // spot.
        if (cityCache.hasAlarm(area.getId())) {
            mAQITextView.setVisibility(View.INVISIBLE);
            mAlarmFlipper.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            List<WeatherAlarm> alarmList = cityCache.getAlarms(area.getId());
            // Old alarm children are removed first, so a refresh does not append duplicates.
            mAlarmFlipper.removeAllViews();
            for(int i = 0; i < alarmList.size(); i++) {
                TextView textView = (TextView) inflater.inflate(R.layout.text_alarm, mAlarmFlipper, false);
                textView.setText(alarmList.get(i).getAlarmType() + "预警");
                mAlarmFlipper.addView(textView);
            }
            // Flipping starts only with two or more alarms; a single alarm stays still.
            if (mAlarmFlipper.getChildCount() > 1) mAlarmFlipper.startFlipping();
        } else {
            // Without alarms the AQI summary shows quality and value when the cache has AQI,
            // otherwise nothing.
            mAlarmFlipper.setVisibility(View.INVISIBLE);
            if (cityCache.hasAqi(area.getId())) {
                mAQITextView.setVisibility(View.VISIBLE);
                mAQITextView.setText(aqiInfo.getQuality() + " " + aqiInfo.getAqi());
            } else {
                mAQITextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateForecastViews() {
        try {
            // line_type 0 shows the Bezier curve and 1 the broken line; any other value updates
            // neither chart.
            int lineType = PreferenceUtil.getInt(context, "line_type", 0);
            if (lineType == 0) {
                mWeatherCurveLine.setForecastDataList(forecastList);
                mWeatherCurveLine.refresh();
                mWeatherCurveLine.setVisibility(View.VISIBLE);
                mWeatherBrokenLine.setVisibility(View.INVISIBLE);
            } else if (lineType == 1) {
                mWeatherBrokenLine.setForecastDataList(forecastList);
                mWeatherBrokenLine.refresh();
                mWeatherBrokenLine.setVisibility(View.VISIBLE);
                mWeatherCurveLine.setVisibility(View.INVISIBLE);
            }

            //1~6天数
            mWeek1TextView.setText(forecastList.get(0).getWeek());
            // Indices 0 to 5 are read directly; fewer than six entries throws, the catch below
            // swallows it, and views after the failing index keep their old text.
            mWeek2TextView.setText(forecastList.get(1).getWeek());
            mWeek3TextView.setText(forecastList.get(2).getWeek());
            mWeek4TextView.setText(forecastList.get(3).getWeek());
            mWeek5TextView.setText(forecastList.get(4).getWeek());
            mWeek6TextView.setText(forecastList.get(5).getWeek());
            mDate1TextView.setText(forecastList.get(0).getDate());
            mDate2TextView.setText(forecastList.get(1).getDate());
            mDate3TextView.setText(forecastList.get(2).getDate());
            mDate4TextView.setText(forecastList.get(3).getDate());
            mDate5TextView.setText(forecastList.get(4).getDate());
            mDate6TextView.setText(forecastList.get(5).getDate());

            //获取今天
            String today = DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
            int todayIndex = 0;
            // Same today search as shareWeather: the last entry matching today's week name wins,
            // and 0 is the default.
            for (int i = 0; i < forecastList.size(); i++) {
                if (today.equals(forecastList.get(i).getWeek())) {
                    todayIndex = i;
                }
            }

            //标记今天
            switch (todayIndex) {
                // Replaces that column's week name with the today label; indices above 5 mark
                // nothing.
                case 0:
                    mWeek1TextView.setText("今天");
                    break;
                case 1:
                    mWeek2TextView.setText("今天");
                    break;
                case 2:
                    mWeek3TextView.setText("今天");
                    break;
                case 3:
                    mWeek4TextView.setText("今天");
                    break;
                case 4:
                    mWeek5TextView.setText("今天");
                    break;
                case 5:
                    mWeek6TextView.setText("今天");
                    break;
            }

            //天气状况图标
            mWeather1ImgView.setImageResource(WeatherUtils.getWeatherIcon(context, forecastList.get(0).getWeatherStart(), true, false));
            // Only the first icon is requested with the third argument true; the other five pass
            // false.
            mWeather2ImgView.setImageResource(WeatherUtils.getWeatherIcon(context, forecastList.get(1).getWeatherStart(), false, false));
            mWeather3ImgView.setImageResource(WeatherUtils.getWeatherIcon(context, forecastList.get(2).getWeatherStart(), false, false));
            mWeather4ImgView.setImageResource(WeatherUtils.getWeatherIcon(context, forecastList.get(3).getWeatherStart(), false, false));
            mWeather5ImgView.setImageResource(WeatherUtils.getWeatherIcon(context, forecastList.get(4).getWeatherStart(), false, false));
            mWeather6ImgView.setImageResource(WeatherUtils.getWeatherIcon(context, forecastList.get(5).getWeatherStart(), false, false));

            //天气状况文字
            mWeather1TextView.setText(forecastList.get(0).getWeatherStart());
            mWeather2TextView.setText(forecastList.get(1).getWeatherStart());
            mWeather3TextView.setText(forecastList.get(2).getWeatherStart());
            mWeather4TextView.setText(forecastList.get(3).getWeatherStart());
            mWeather5TextView.setText(forecastList.get(4).getWeatherStart());
            mWeather6TextView.setText(forecastList.get(5).getWeatherStart());

            //风速
            mWindSpeed1TextView.setText(forecastList.get(0).getWindPower());
            mWindSpeed2TextView.setText(forecastList.get(1).getWindPower());
            mWindSpeed3TextView.setText(forecastList.get(2).getWindPower());
            mWindSpeed4TextView.setText(forecastList.get(3).getWindPower());
            mWindSpeed5TextView.setText(forecastList.get(4).getWindPower());
            mWindSpeed6TextView.setText(forecastList.get(5).getWindPower());

            //降水概率
            mPrecipitationProbability1TextView.setText(forecastList.get(0).getPrecipitationProbability());
            mPrecipitationProbability2TextView.setText(forecastList.get(1).getPrecipitationProbability());
            mPrecipitationProbability3TextView.setText(forecastList.get(2).getPrecipitationProbability());
            mPrecipitationProbability4TextView.setText(forecastList.get(3).getPrecipitationProbability());
            mPrecipitationProbability5TextView.setText(forecastList.get(4).getPrecipitationProbability());
            mPrecipitationProbability6TextView.setText(forecastList.get(5).getPrecipitationProbability());
        } catch (Exception e) {
            //data exception
        }
    }

    private void updateHourlyForecast() {
        // The hourly chart takes the whole list and redraws itself.
        mHourWeatherBrokenLine.setHourForecastDataList(hourlyForecastList);
        mHourWeatherBrokenLine.refresh();
    }

    private void updateWindAndHumidity() {
        // Wind and humidity come from current conditions, not from the forecast list.
        String windPower = currentWeather.getWindPower();

        mWindDireTextView.setText(currentWeather.getWindDirection());
        mWindSpeedTextView.setText(windPower);
        mHumidityTextView.setText(currentWeather.getHumidity() + "%");
        // Humidity must be an integer string; "65" gives the text "65%" and progress 65, and any
        // non-numeric text throws NumberFormatException.
        mHumidityPB.setProgress(Integer.parseInt(currentWeather.getHumidity()));

        // Only a two-character value gives a level: its first character is parsed, so "5" followed
        // by one more character gives level 5; any other length gives level 0.
        if (windPower.length() == 2) {
            mWindSmallView.setWindLevel(Integer.parseInt(windPower.substring(0, windPower.length() - 1)));
            mWindBigView.setWindLevel(Integer.parseInt(windPower.substring(0, windPower.length() - 1)));
        } else {
            mWindSmallView.setWindLevel(0);
            mWindBigView.setWindLevel(0);
        }
    }


    private void updateAqiViews() {
        if (cityCache.hasAqi(area.getId())) {
            mAqiAreaView.setVisibility(View.VISIBLE);
            // The gauge scale is fixed at 500 before the value is set.
            mAqiProgressView.setMaxValue(500);
            // The AQI value must be an integer string, or parseInt throws.
            mAqiProgressView.setValue(Integer.parseInt(aqiInfo.getAqi()));
            mAqiProgressView.refreshView();
            mPM25TextView.setText(aqiInfo.getPm25() + " μg/m³");
            mPM10TextView.setText(aqiInfo.getPm10() + " μg/m³");
            mSO2TextView.setText(aqiInfo.getSo2() + " μg/m³");
            mNO2TextView.setText(aqiInfo.getNo2() + " μg/m³");
            mAqiQualityTextView.setText(aqiInfo.getQuality());
        } else {
            mAqiAreaView.setVisibility(View.GONE);
        }
    }

    private void updateLivingIndex() {
        // Hidden first, so an empty list or a thrown error leaves the section hidden or partly
        // filled.
        mLivingIndexView.setVisibility(View.GONE);
        if (PreferenceUtil.getBoolean(context, "show_living_index", true)) {
            // An empty list returns here, which also skips the scroll reset at the end.
            if (livingIndexList.isEmpty()) return;
            // Six entries and six icons are read directly; fewer than six throws after the section
            // is made visible, and the catch leaves the remaining rows unchanged.
            try {
                mLivingIndexView.setVisibility(View.VISIBLE);
                ArrayList<Integer> lifeIndexIcons = WeatherUtils.getLifeIndexIcons(livingIndexList);
                livingIconView0.setImageResource(lifeIndexIcons.get(0));
                livingIconView1.setImageResource(lifeIndexIcons.get(1));
                livingIconView2.setImageResource(lifeIndexIcons.get(2));
                livingIconView3.setImageResource(lifeIndexIcons.get(3));
                livingIconView4.setImageResource(lifeIndexIcons.get(4));
                livingIconView5.setImageResource(lifeIndexIcons.get(5));
                livingNameValue0.setText(livingIndexList.get(0).getName() + "  " + livingIndexList.get(0).getLevel());
                livingNameValue1.setText(livingIndexList.get(1).getName() + "  " + livingIndexList.get(1).getLevel());
                livingNameValue2.setText(livingIndexList.get(2).getName() + "  " + livingIndexList.get(2).getLevel());
                livingNameValue3.setText(livingIndexList.get(3).getName() + "  " + livingIndexList.get(3).getLevel());
                livingNameValue4.setText(livingIndexList.get(4).getName() + "  " + livingIndexList.get(4).getLevel());
                livingNameValue5.setText(livingIndexList.get(5).getName() + "  " + livingIndexList.get(5).getLevel());
                livingDetails0.setText(livingIndexList.get(0).getAdvice());
                livingDetails1.setText(livingIndexList.get(1).getAdvice());
                livingDetails2.setText(livingIndexList.get(2).getAdvice());
                livingDetails3.setText(livingIndexList.get(3).getAdvice());
                livingDetails4.setText(livingIndexList.get(4).getAdvice());
                livingDetails5.setText(livingIndexList.get(5).getAdvice());
            } catch (Exception e) {
                //data exception
            }
        } else {
            mLivingIndexView.setVisibility(View.GONE);
        }
        // Returns the page to the top after each redraw of the data.
        mHomeSlideView.scrollTo(0, 0);
    }

    private void updateSunView() {
        // The sun view can be revealed by scrolling before any data has loaded, hence the null
        // check.
        if (currentWeather != null) {
            mSunView.setTimes(currentWeather.getSunrise(), currentWeather.getSunset());
            mSunView.reset();
        }
    }

    private void bindLivingIndexViews(View rootView) {
        // Each lookup starts at one include container, so the shared child ids iv_icon,
        // tv_nameAndValue and tv_details resolve to that item's own views.
        livingIconView0 = (ImageView) rootView.findViewById(R.id.livingIndex_0).findViewById(R.id.iv_icon);
        livingIconView1 = (ImageView) rootView.findViewById(R.id.livingIndex_1).findViewById(R.id.iv_icon);
        livingIconView2 = (ImageView) rootView.findViewById(R.id.livingIndex_2).findViewById(R.id.iv_icon);
        livingIconView3 = (ImageView) rootView.findViewById(R.id.livingIndex_3).findViewById(R.id.iv_icon);
        livingIconView4 = (ImageView) rootView.findViewById(R.id.livingIndex_4).findViewById(R.id.iv_icon);
        livingIconView5 = (ImageView) rootView.findViewById(R.id.livingIndex_5).findViewById(R.id.iv_icon);
        livingNameValue0 = (TextView) rootView.findViewById(R.id.livingIndex_0).findViewById(R.id.tv_nameAndValue);
        livingNameValue1 = (TextView) rootView.findViewById(R.id.livingIndex_1).findViewById(R.id.tv_nameAndValue);
        livingNameValue2 = (TextView) rootView.findViewById(R.id.livingIndex_2).findViewById(R.id.tv_nameAndValue);
        livingNameValue3 = (TextView) rootView.findViewById(R.id.livingIndex_3).findViewById(R.id.tv_nameAndValue);
        livingNameValue4 = (TextView) rootView.findViewById(R.id.livingIndex_4).findViewById(R.id.tv_nameAndValue);
        livingNameValue5 = (TextView) rootView.findViewById(R.id.livingIndex_5).findViewById(R.id.tv_nameAndValue);
        livingDetails0 = (TextView) rootView.findViewById(R.id.livingIndex_0).findViewById(R.id.tv_details);
        livingDetails1 = (TextView) rootView.findViewById(R.id.livingIndex_1).findViewById(R.id.tv_details);
        livingDetails2 = (TextView) rootView.findViewById(R.id.livingIndex_2).findViewById(R.id.tv_details);
        livingDetails3 = (TextView) rootView.findViewById(R.id.livingIndex_3).findViewById(R.id.tv_details);
        livingDetails4 = (TextView) rootView.findViewById(R.id.livingIndex_4).findViewById(R.id.tv_details);
        livingDetails5 = (TextView) rootView.findViewById(R.id.livingIndex_5).findViewById(R.id.tv_details);
    }
}
