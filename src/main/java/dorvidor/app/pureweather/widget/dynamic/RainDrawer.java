/*
 * Animates a night or day sky with falling streaks and soft round flakes on one canvas. init
 * builds the background, one white Paint, one reusable radial GradientDrawable, and 30 randomly
 * placed raindrops plus 30 snowflakes, all sized from the current width and height. Each draw call
 * clears the canvas, paints the background, draws every drop and flake at its stored position,
 * then moves each one down by its speed. Anything that falls past the bottom re-enters just above
 * the top. resize stores the new size and reruns init, which regenerates every particle.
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

/**
 * 绘制雨的逻辑
 */
public class RainDrawer extends WeatherLayer implements DynamicWeatherView.WeatherCallback {

  private Drawable background;
  private Paint paint;
  private ArrayList<Raindrop> raindrops;
  /**
   * Scratch reference reused by the draw loops so a frame needs no new local objects; it has no
   * meaning between calls.
   */
  private Raindrop currentDrop;
  private GradientDrawable flakeGradient;
  private boolean isDay;
  private ArrayList<Snowflake> snowflakes;
  private Snowflake currentFlake;

  /**
   * Yields a value from min inclusive to max exclusive, so (100, 170) gives 100 to 169. When max
   * is below min it returns 1 instead.
   */
  private int randomInRange(int min, int max) {
    return max < min ? 1 : new Random().nextInt(max - min) + min;
  }

  /**
   * Everything here depends on width and height, so they must already hold the layer size when
   * this runs.
   */
  private void init(Context context) {
    isDay = DateUtils.isDaytime(context);
    background = context.getResources().getDrawable(
        isDay ? R.drawable.snow_sky_day : R.drawable.rain_sky_night);
    // Bounds are fixed at this moment, which is why a size change has to go through init again.
    background.setBounds(0, 0, width, height);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(3);
    // Goes from opaque white to fully transparent white. Drawn as a radial oval, it gives a soft
    // dot, and this single instance is re-bounded for every flake.
    flakeGradient = new GradientDrawable(Orientation.BL_TR, new int[] {
        Color.WHITE, 0x00ffffff});
    flakeGradient.setShape(GradientDrawable.OVAL);
    flakeGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    // Fresh lists replace the old ones, so a resize throws away all particles and their positions.
    raindrops = new ArrayList<RainDrawer.Raindrop>();
    addRaindrops(context);
    snowflakes = new ArrayList<RainDrawer.Snowflake>();
    addSnowflakes(context);
  }

  private void addSnowflakes(Context context) {
    for (int i = 0; i < 30; i++) {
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

  private void addRaindrops(Context context) {
    for (int i = 0; i < 30; i++) {
      // x and y fall in 1 to size minus 1. Speed is a fixed 7 dp per frame, and alpha ranges from
      // 20 to 99, making drops fainter than flakes.
      Raindrop drop = new Raindrop(
          randomInRange(1, width),
          randomInRange(1, height),
          randomInRange(DensityUtil.dpToPx(context, 9),
              DensityUtil.dpToPx(context, 12)),
          DensityUtil.dpToPx(context, 7),
          randomInRange(20, 100));
      raindrops.add(drop);
    }
  }
  /**
   * Returns a color resource id, not an ARGB value, so callers must resolve it.
   */
  @Override
  public int getEndColor() {
    return isDay ? R.color.snow_sky_day_end : R.color.rain_sky_night_end;
  }

  public RainDrawer(Context context, DynamicWeatherView dynamicWeatherView) {
    super(context, dynamicWeatherView);
    init(context);
  }

  public RainDrawer(Context context, int width, int height) {
    super(context, width, height);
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
    // CLEAR mode wipes colour and alpha, so nothing from the previous frame survives under a
    // partly transparent background.
    clearCanvas(canvas);
    background.draw(canvas);
    //画雨滴
    for (int i = 0; i < raindrops.size(); i++) {
      currentDrop = raindrops.get(i);
      // Only the alpha changes per drop. The colour stays white from init.
      paint.setAlpha(currentDrop.alpha);
      canvas.drawLine(currentDrop.x, currentDrop.y,
          currentDrop.x, currentDrop.y + currentDrop.length,
          paint);
    }

    for (int i = 0; i < snowflakes.size(); i++) {
      currentFlake = snowflakes.get(i);
      flakeGradient.setBounds(
          currentFlake.x,
          currentFlake.y,
          currentFlake.x + currentFlake.size,
          currentFlake.y + currentFlake.size);
      // The radius is smaller than half the box: size 44 gives radius 20 against a half-width of
      // 22, so the fade finishes inside the bounds.
      flakeGradient.setGradientRadius(currentFlake.size / 2.2f);
      flakeGradient.setAlpha(currentFlake.alpha);
      flakeGradient.draw(canvas);
    }

    // Movement happens after drawing, so each draw call is one frame and the updated positions
    // appear on the next call.
    for (int i = 0; i < raindrops.size(); i++) {
      currentDrop = raindrops.get(i);
      currentDrop.y += currentDrop.speed;
      //出界
      if (currentDrop.y > height) {
        // Placing the top at -length hides the whole streak above the edge. For example, with
        // height 800, y 790 and speed 50, y becomes 840 and then resets to -20.
        currentDrop.y = -currentDrop.length;
      }
    }

    for (int i = 0; i < snowflakes.size(); i++) {
      currentFlake = snowflakes.get(i);
      currentFlake.y += currentFlake.speed;
      //出界
      if (currentFlake.y > height) {
        currentFlake.y = -currentFlake.size;
      }
    }
  }

  private class Snowflake {
    int x, y, size, speed, alpha;

    public Snowflake(int x, int y, int size, int speed, int alpha) {
      super();
      this.x = x;
      this.y = y;
      this.size = size;
      this.speed = speed;
      this.alpha = alpha;
    }
  }

  private class Raindrop {
    int x, y, length, speed, alpha;

    public Raindrop(int startX, int startY, int dropLength, int dropSpeed, int dropAlpha) {
      x = startX;
      y = startY;
      length = dropLength;
      speed = dropSpeed;
      alpha = dropAlpha;
    }
  }
}
