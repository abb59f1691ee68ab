/*
 * Binds WeatherDetailsFragment's view fields and click handlers to an inflated layout. bind hands
 * everything to an InnerUnbinder, whose constructor does all the work in one pass. It resolves
 * each required view id from source through the Finder, casts it to the field's type and stores it
 * on the target. It then attaches debounced click listeners to the alarm flipper and the forecast
 * area, and a long-click listener to the data-source text. The three views that carry listeners
 * are kept in fields so that unbind can detach them later. unbind may run only once, because a
 * second call throws.
 */
package dorvidor.app.pureweather.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.CustomSunView;
import dorvidor.app.pureweather.widget.CustomWeatherCurve;
import dorvidor.app.pureweather.widget.CustomWeatherLine;
import dorvidor.app.pureweather.widget.HalfCircleProgressView;
import dorvidor.app.pureweather.widget.HourWeatherLine;
import dorvidor.app.pureweather.widget.RefreshableView;
import dorvidor.app.pureweather.widget.SwitchSlideScrollView;
import dorvidor.app.pureweather.widget.WindSpeedView;

/**
 * Binder for WeatherDetailsFragment; the fragment calls into it through ButterKnife.bind, which
 * passes the fragment as target and the inflated root view as source.
 */
public class WeatherDetailsFragment$$ViewBinder<T extends dorvidor.app.pureweather.ui.fragment.WeatherDetailsFragment> implements butterknife.internal.ViewBinder<T> {
  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final T target, Object source) {
    // All lookups and listener wiring happen in the constructor, so the returned Unbinder means
    // the binding is already complete; a missing required view throws here, before anything is
    // returned.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound target and the listener-bearing views between bind and unbind.
   */
  protected static class InnerUnbinder<T extends dorvidor.app.pureweather.ui.fragment.WeatherDetailsFragment> implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and checks it first, which is how a repeated
     * unbind is detected.
     */
    protected T target;

    /**
     * Alarm flipper view, kept so unbind can remove its click listener.
     */
    private View alarmFlipperView;

    /**
     * Forecast area view; it has no fragment field and is stored only so its click listener can be
     * removed.
     */
    private View forecastAreaView;

    /**
     * Data-source text view, kept so unbind can remove its long-click listener.
     */
    private View dataSourceView;

    /**
     * Fields are assigned in declaration order; the view assignments must precede the listener
     * wiring, because the lambdas' targets read fields such as mWeekArea when clicked.
     */
    protected InnerUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
      this.target = target;

      View view;
      // Each lookup is required: if the id is absent from source or the view has another type, the
      // call fails and the quoted description names the field in the error.
      target.mRefreshableView = finder.findRequiredViewAsType(source, R.id.swipe_home, "field 'mRefreshableView'", RefreshableView.class);
      target.mRealTypeTextView = finder.findRequiredViewAsType(source, R.id.tv_real_type, "field 'mRealTypeTextView'", TextView.class);
      target.mDegreeTextView = finder.findRequiredViewAsType(source, R.id.tv_degree, "field 'mDegreeTextView'", TextView.class);
      target.mUpdateTimeTextView = finder.findRequiredViewAsType(source, R.id.tv_updateTime, "field 'mUpdateTimeTextView'", TextView.class);
      target.mRTTempTextView = finder.findRequiredViewAsType(source, R.id.tv_RTTemp, "field 'mRTTempTextView'", TextView.class);
      target.mHomeSlideView = finder.findRequiredViewAsType(source, R.id.sv_homeSlideArea, "field 'mHomeSlideView'", SwitchSlideScrollView.class);
      target.mAQITextView = finder.findRequiredViewAsType(source, R.id.tv_aqi, "field 'mAQITextView'", TextView.class);
      target.mWeatherCurveLine = finder.findRequiredViewAsType(source, R.id.weather_curve_line, "field 'mWeatherCurveLine'", CustomWeatherCurve.class);
      target.mWeatherBrokenLine = finder.findRequiredViewAsType(source, R.id.weather_broken_line, "field 'mWeatherBrokenLine'", CustomWeatherLine.class);
      target.mHourWeatherBrokenLine = finder.findRequiredViewAsType(source, R.id.hour_weather_broken_line, "field 'mHourWeatherBrokenLine'", HourWeatherLine.class);
      target.mFirstView = finder.findRequiredViewAsType(source, R.id.rl_first, "field 'mFirstView'", RelativeLayout.class);
      target.mWeek1TextView = finder.findRequiredViewAsType(source, R.id.tv_week1, "field 'mWeek1TextView'", TextView.class);
      target.mWeek2TextView = finder.findRequiredViewAsType(source, R.id.tv_week2, "field 'mWeek2TextView'", TextView.class);
      target.mWeek3TextView = finder.findRequiredViewAsType(source, R.id.tv_week3, "field 'mWeek3TextView'", TextView.class);
      target.mWeek4TextView = finder.findRequiredViewAsType(source, R.id.tv_week4, "field 'mWeek4TextView'", TextView.class);
      target.mWeek5TextView = finder.findRequiredViewAsType(source, R.id.tv_week5, "field 'mWeek5TextView'", TextView.class);
      target.mWeek6TextView = finder.findRequiredViewAsType(source, R.id.tv_week6, "field 'mWeek6TextView'", TextView.class);
      target.mDate1TextView = finder.findRequiredViewAsType(source, R.id.tv_date1, "field 'mDate1TextView'", TextView.class);
      target.mDate2TextView = finder.findRequiredViewAsType(source, R.id.tv_date2, "field 'mDate2TextView'", TextView.class);
      target.mDate3TextView = finder.findRequiredViewAsType(source, R.id.tv_date3, "field 'mDate3TextView'", TextView.class);
      target.mDate4TextView = finder.findRequiredViewAsType(source, R.id.tv_date4, "field 'mDate4TextView'", TextView.class);
      target.mDate5TextView = finder.findRequiredViewAsType(source, R.id.tv_date5, "field 'mDate5TextView'", TextView.class);
      target.mDate6TextView = finder.findRequiredViewAsType(source, R.id.tv_date6, "field 'mDate6TextView'", TextView.class);
      // Both the week row and the date row are bound; onForecastAreaClick switches which one is
      // visible.
      target.mWeekArea = finder.findRequiredViewAsType(source, R.id.ll_week, "field 'mWeekArea'", LinearLayout.class);
      target.mDateArea = finder.findRequiredViewAsType(source, R.id.ll_date, "field 'mDateArea'", LinearLayout.class);
      target.mWeather1ImgView = finder.findRequiredViewAsType(source, R.id.iv_weather1, "field 'mWeather1ImgView'", ImageView.class);
      target.mWeather2ImgView = finder.findRequiredViewAsType(source, R.id.iv_weather2, "field 'mWeather2ImgView'", ImageView.class);
      target.mWeather3ImgView = finder.findRequiredViewAsType(source, R.id.iv_weather3, "field 'mWeather3ImgView'", ImageView.class);
      target.mWeather4ImgView = finder.findRequiredViewAsType(source, R.id.iv_weather4, "field 'mWeather4ImgView'", ImageView.class);
      target.mWeather5ImgView = finder.findRequiredViewAsType(source, R.id.iv_weather5, "field 'mWeather5ImgView'", ImageView.class);
      target.mWeather6ImgView = finder.findRequiredViewAsType(source, R.id.iv_weather6, "field 'mWeather6ImgView'", ImageView.class);
      target.mWeather1TextView = finder.findRequiredViewAsType(source, R.id.tv_weather1, "field 'mWeather1TextView'", TextView.class);
      target.mWeather2TextView = finder.findRequiredViewAsType(source, R.id.tv_weather2, "field 'mWeather2TextView'", TextView.class);
      target.mWeather3TextView = finder.findRequiredViewAsType(source, R.id.tv_weather3, "field 'mWeather3TextView'", TextView.class);
      target.mWeather4TextView = finder.findRequiredViewAsType(source, R.id.tv_weather4, "field 'mWeather4TextView'", TextView.class);
      target.mWeather5TextView = finder.findRequiredViewAsType(source, R.id.tv_weather5, "field 'mWeather5TextView'", TextView.class);
      target.mWeather6TextView = finder.findRequiredViewAsType(source, R.id.tv_weather6, "field 'mWeather6TextView'", TextView.class);
      target.mWindSpeed1TextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed1, "field 'mWindSpeed1TextView'", TextView.class);
      target.mWindSpeed2TextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed2, "field 'mWindSpeed2TextView'", TextView.class);
      target.mWindSpeed3TextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed3, "field 'mWindSpeed3TextView'", TextView.class);
      target.mWindSpeed4TextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed4, "field 'mWindSpeed4TextView'", TextView.class);
      target.mWindSpeed5TextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed5, "field 'mWindSpeed5TextView'", TextView.class);
      target.mWindSpeed6TextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed6, "field 'mWindSpeed6TextView'", TextView.class);
      target.mPrecipitationProbability1TextView = finder.findRequiredViewAsType(source, R.id.tv_precipitationProbability1, "field 'mPrecipitationProbability1TextView'", TextView.class);
      target.mPrecipitationProbability2TextView = finder.findRequiredViewAsType(source, R.id.tv_precipitationProbability2, "field 'mPrecipitationProbability2TextView'", TextView.class);
      target.mPrecipitationProbability3TextView = finder.findRequiredViewAsType(source, R.id.tv_precipitationProbability3, "field 'mPrecipitationProbability3TextView'", TextView.class);
      target.mPrecipitationProbability4TextView = finder.findRequiredViewAsType(source, R.id.tv_precipitationProbability4, "field 'mPrecipitationProbability4TextView'", TextView.class);
      target.mPrecipitationProbability5TextView = finder.findRequiredViewAsType(source, R.id.tv_precipitationProbability5, "field 'mPrecipitationProbability5TextView'", TextView.class);
      target.mPrecipitationProbability6TextView = finder.findRequiredViewAsType(source, R.id.tv_precipitationProbability6, "field 'mPrecipitationProbability6TextView'", TextView.class);
      target.mWindBigView = finder.findRequiredViewAsType(source, R.id.view_wind_big, "field 'mWindBigView'", WindSpeedView.class);
      target.mWindSmallView = finder.findRequiredViewAsType(source, R.id.view_wind_small, "field 'mWindSmallView'", WindSpeedView.class);
      target.mWindDireTextView = finder.findRequiredViewAsType(source, R.id.tv_windDire, "field 'mWindDireTextView'", TextView.class);
      target.mWindSpeedTextView = finder.findRequiredViewAsType(source, R.id.tv_windSpeed, "field 'mWindSpeedTextView'", TextView.class);
      target.mHumidityTextView = finder.findRequiredViewAsType(source, R.id.tv_humidity, "field 'mHumidityTextView'", TextView.class);
      target.mHumidityPB = finder.findRequiredViewAsType(source, R.id.pb_humidity, "field 'mHumidityPB'", ProgressBar.class);
      target.mAqiAreaView = finder.findRequiredViewAsType(source, R.id.ll_aqi, "field 'mAqiAreaView'", LinearLayout.class);
      target.mAqiProgressView = finder.findRequiredViewAsType(source, R.id.view_aqi, "field 'mAqiProgressView'", HalfCircleProgressView.class);
      target.mPM25TextView = finder.findRequiredViewAsType(source, R.id.tv_pm25, "field 'mPM25TextView'", TextView.class);
      target.mPM10TextView = finder.findRequiredViewAsType(source, R.id.tv_pm10, "field 'mPM10TextView'", TextView.class);
      target.mSO2TextView = finder.findRequiredViewAsType(source, R.id.tv_so2, "field 'mSO2TextView'", TextView.class);
      target.mNO2TextView = finder.findRequiredViewAsType(source, R.id.tv_no2, "field 'mNO2TextView'", TextView.class);
      target.mAqiQualityTextView = finder.findRequiredViewAsType(source, R.id.tv_aqiQuality, "field 'mAqiQualityTextView'", TextView.class);
      target.mSunView = finder.findRequiredViewAsType(source, R.id.view_sun, "field 'mSunView'", CustomSunView.class);
      target.mDataView = finder.findRequiredViewAsType(source, R.id.ll_data, "field 'mDataView'", LinearLayout.class);
      target.mLivingIndexView = finder.findRequiredViewAsType(source, R.id.ll_livingIndex, "field 'mLivingIndexView'", LinearLayout.class);
      target.mHourForecastArea = finder.findRequiredViewAsType(source, R.id.ll_hour_forecast, "field 'mHourForecastArea'", LinearLayout.class);
      // The view serves both a field and a click method, so it is fetched untyped once and then
      // cast and wired separately.
      view = finder.findRequiredView(source, R.id.alarm_flipper, "field 'mAlarmFlipper' and method 'onAlarmTextViewClick'");
      // The cast is checked against ViewFlipper, with the description naming only the field.
      target.mAlarmFlipper = (ViewFlipper) finder.castView(view, R.id.alarm_flipper, "field 'mAlarmFlipper'");
      // Stored so unbind can clear the listener set below.
      alarmFlipperView = view;
      // The debouncing listener drops a click that arrives while a previous one is still being
      // handled, so rapid taps open the alarm screen only once.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onAlarmTextViewClick();
        }
      });
      // ll_forecast has no field on the fragment; it is looked up only to attach the click
      // handler.
      view = finder.findRequiredView(source, R.id.ll_forecast, "method 'onForecastAreaClick'");
      forecastAreaView = view;
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onForecastAreaClick();
        }
      });
      // The data-source text also has no field; only its long-click handler is bound.
      view = finder.findRequiredView(source, R.id.tv_data_source, "method 'onDataSourceTextViewClick'");
      dataSourceView = view;
      // A plain long-click listener, not debounced, so every long press toggles the setting again.
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // The handler's boolean is passed straight back; true consumes the long press, so no
          // ordinary click follows it.
          return target.onDataSourceTextViewClick();
        }
      });
    }

    @Override
    public void unbind() {
      // A local copy is taken so the null check and the clearing below act on one snapshot of the
      // field.
      T target = this.target;
      // A second unbind, or one after a failed bind, stops here before touching any view.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Listeners are removed before the references are dropped, so the views no longer hold
      // callbacks into the fragment.
      alarmFlipperView.setOnClickListener(null);
      target.mAlarmFlipper = null;
      alarmFlipperView = null;
      forecastAreaView.setOnClickListener(null);
      forecastAreaView = null;
      dataSourceView.setOnLongClickListener(null);
      dataSourceView = null;

      // Marks the binding cleared; only mAlarmFlipper was nulled on the target, and the other
      // fragment fields keep their view references.
      this.target = null;
    }
  }
}
