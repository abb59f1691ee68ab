/*
 * Animates a snowfall over a sky background on a canvas. init loads the day or night backdrop,
 * sets up a shared radial white gradient, and scatters 30 flakes with random position, size, speed
 * and alpha across the current width and height. Every draw call clears the canvas, paints the
 * background, stamps the gradient once per flake, and then drops each flake by its speed. Flakes
 * leaving the bottom wrap back above the top. resize stores the new dimensions and rebuilds all
 * state through init.
 */
package dorvidor.app.pureweather.widget.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;
import java.util.Random;

public class SnowDrawer extends WeatherLayer implements DynamicWeatherView.WeatherCallback {
  private Drawable background;
  private Paint paint;
  private Snowflake currentFlake;

  private ArrayList<Snowflake> snowflakes;
  private GradientDrawable flakeGradient;
  private boolean isDay;

  /**
   * Picks from min up to but not including max, for example (1, width); if max is smaller than min
   * it returns 1.
   */
  private int randomInRange(int min, int max) {
    return max < min ? 1 : new Random().nextInt(max - min) + min;
  }

  /**
   * Rebuilds the background bounds, gradient and flake list from width and height, discarding any
   * flakes already falling.
   */
  private void init(Context context) {
    isDay = DateUtils.isDaytime(context);
    background = context.getResources().getDrawable(
        isDay ? R.drawable.snow_sky_day : R.drawable.rain_sky_night);
    background.setBounds(0, 0, width, height);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(10);
    flakeGradient = new GradientDrawable(Orientation.BL_TR, new int[] {
        Color.WHITE, 0x00ffffff });
    flakeGradient.setShape(GradientDrawable.OVAL);
    flakeGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    snowflakes = new ArrayList<SnowDrawer.Snowflake>();
    addSnowflakes(context);
  }

  private void addSnowflakes(Context context) {
    for (int i = 0; i < 30; i++) {
      // Sizes lie between 15 and 30 dp, speeds between 1 and 2 dp per frame, and alpha from 100 to
      // 169 out of 255.
      Snowflake flake = new Snowflake(
          randomInRange(1, width),
          randomInRange(1, height),
          randomInRange(DensityUtil.dpToPx(context, 15),
              DensityUtil.dpToPx(context, 30)),
          randomInRange(DensityUtil.dpToPx(context, 1),
              DensityUtil.dpToPx(context, 2)),
          randomInRange(100, 170));
      snowflakes.add(flake);
    }
  }

  private void clearCanvas(Canvas canvas) {
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
  }

  /**
   * The value is a color resource id, not a packed colour.
   */
  @Override
  public int getEndColor() {
    return isDay ? R.color.snow_sky_day_end : R.color.rain_sky_night_end;
  }

  public SnowDrawer(Context context, int width, int height) {
    super(context, width, height);
    init(context);
  }

  public SnowDrawer(Context context, DynamicWeatherView dynamicWeatherView) {
    super(context, dynamicWeatherView);
    init(context);
  }

  @Override
  public void resize(Context context, int w, int h) {
    width = w;
    height = h;
    init(context);
  }

  @Override
  public void draw(Canvas canvas) {
    // Wiping to transparent first stops earlier frames from showing through the background.
    clearCanvas(canvas);
    background.draw(canvas);
    //画雪花
    for (int i = 0; i < snowflakes.size(); i++) {
      currentFlake = snowflakes.get(i);
      flakeGradient.setBounds(
          currentFlake.x,
          currentFlake.y,
          currentFlake.x + currentFlake.size,
          currentFlake.y + currentFlake.size);
      // Dividing by 2.2 keeps the gradient edge inside the oval's half-width, so each flake fades
      // out before its bounds.
      flakeGradient.setGradientRadius(currentFlake.size / 2.2f);
      flakeGradient.setAlpha(currentFlake.alpha);
      flakeGradient.draw(canvas);
    }

    // Positions advance only after all flakes are painted, so the next frame shows the new
    // positions.
    for (int i = 0; i < snowflakes.size(); i++) {
      currentFlake = snowflakes.get(i);
      currentFlake.y += currentFlake.speed;
      //出界
      if (currentFlake.y > height) {
        // Resetting to -size places the whole flake above the top edge. For example, with height
        // 600, y 599 and speed 3, y becomes 602 and then resets to -size.
        currentFlake.y = -currentFlake.size;
      }
    }
  }

  /**
   * Coordinates are the top-left corner of the flake's square bounds, in pixels. speed is pixels
   * moved per draw call.
   */
  private class Snowflake {
    int x, y, size, speed, alpha;
    //x, y 表示在屏幕上的位置, size 表示大小, alpha 表示透明度
    public Snowflake(int x, int y, int size, int speed, int alpha) {
      super();
      this.x = x;
      this.y = y;
      this.size = size;
      this.speed = speed;
      this.alpha = alpha;
    }
  }
}
