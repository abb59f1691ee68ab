/*
 * Animates a clear sky, choosing day or night once per setup from DateUtils.isDaytime. By day it
 * draws four translucent circles centred on the top-left corner whose alpha pulses up and down. By
 * night it draws 120 radial-gradient stars that fade in and out. setup builds the background,
 * paint or gradient and the sun or star list, and resize reruns it, so a size change also restarts
 * the animation and rechecks day or night. Each draw clears the canvas, paints the background,
 * draws the current state, then advances it one frame.
 */
package dorvidor.app.pureweather.widget.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;
import java.util.Random;

public class ClearSkyLayer extends WeatherLayer implements
		DynamicWeatherView.WeatherCallback {
	private boolean daytime;
	private Drawable background;

	private GradientDrawable gradient;
	private Paint sunPaint;

	private ArrayList<Sun> suns;
	private Sun sun;

	private ArrayList<Star> stars;
	private Star star;

	public ClearSkyLayer(Context context, int width, int height) {
		super(context, width, height);
		setup(context);
	}

	public ClearSkyLayer(Context context, DynamicWeatherView view) {
		super(context, view);
		setup(context);
	}

	/**
	 * The result lies in [min, max) because nextInt excludes its bound; reversed bounds yield 1.
	 */
	private int randomInt(int min, int max) {
		if (max < min) {
			return 1;
		}
		Random random = new Random();
		return random.nextInt(max - min) + min;
	}

	private void setup(Context context) {
		daytime = DateUtils.isDaytime(context);

		if (daytime) {
			background = context.getResources().getDrawable(
					R.drawable.clear_sky_day);

			sunPaint = new Paint();
			sunPaint.setAntiAlias(true);
			sunPaint.setColor(context.getResources().getColor(R.color.sun));
			sunPaint.setStyle(Paint.Style.FILL);

			initSuns();
		} else {
			gradient = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
					new int[] { 0xFFFFFFFF, 0x00FFFFFF });
			gradient.setShape(GradientDrawable.OVAL);
			gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			background = context.getResources().getDrawable(
					R.drawable.clear_sky_night);

			initStars(context);
		}
		background.setBounds(0, 0, width, height);
	}

	private void initSuns() {
		suns = new ArrayList<ClearSkyLayer.Sun>();
		// For width 1000 the four suns get radius 200, 400, 600 and 800 and base alpha 32, 24, 16
		// and 8, each pulsing 8 either side at 0.2 per frame.
		for (int i = 1; i <= 4; ++i) {
			Sun newSun = new Sun((int) (width * (i / 5.0)),
					(int) (width * (i / 5.0)), 40 - i * 8, 0.2f, 8, true);
			suns.add(newSun);
		}
	}

	private void initStars(Context context) {
		stars = new ArrayList<ClearSkyLayer.Star>();
		// Stars start at alpha 1 to 199 so they blink out of phase; sizes run from 6 to just under
		// 10 dp, and all fade at 3 per frame.
		for (int i = 0; i < 120; ++i) {
			Star newStar = new Star(randomInt(1, width),
					randomInt(1, height),
					randomInt(DensityUtil.dpToPx(context, 6),
							DensityUtil.dpToPx(context, 10)), 3, randomInt(1,
							200), true);
			stars.add(newStar);
		}
	}

	private void drawSuns(Canvas canvas) {
		clearCanvas(canvas);
		background.draw(canvas);

		// Suns are drawn smallest first, so the wider, fainter circles land on top of the smaller
		// ones.
		for (int i = 0; i < suns.size(); ++i) {
			sun = suns.get(i);
			// Alpha bounces between baseAlpha - range and baseAlpha + range; for the first sun
			// that is 24 to 40, 80 frames each way at step 0.2.
			if (sun.rising) {
				sun.alpha += sun.step;
				if (sun.alpha >= sun.baseAlpha + sun.range) {
					sun.alpha = sun.baseAlpha + sun.range;
					sun.rising = false;
				}
			} else {
				sun.alpha -= sun.step;
				if (sun.alpha <= sun.baseAlpha - sun.range) {
					sun.alpha = sun.baseAlpha - sun.range;
					sun.rising = true;
				}
			}
			// Fractional alpha is truncated, so the visible level changes only about every five
			// frames.
			sunPaint.setAlpha((int) sun.alpha);
			// The stored x serves as the radius, and the circle is centred on the canvas origin.
			canvas.drawCircle(0, 0, sun.x, sunPaint);
		}
	}

	private void drawStars(Canvas canvas) {
		clearCanvas(canvas);
		background.draw(canvas);

		for (int i = 0; i < stars.size(); ++i) {
			star = stars.get(i);
			// The one gradient drawable is re-bounded for each star; radius size/3.8 keeps the
			// bright core inside the square, about 8 px in a 30 px box.
			gradient.setBounds(star.x, star.y, star.x + star.size, star.y
					+ star.size);
			gradient.setGradientRadius(star.size / 3.8f);
			gradient.setAlpha(star.alpha);
			gradient.draw(canvas);
		}

		// Stars advance only after all are drawn, so each frame shows the state left by the
		// previous call.
		for (int i = 0; i < stars.size(); ++i) {
			star = stars.get(i);
			// Alpha climbs to 255 and falls to 0 in steps of 3, clamped at each end, so a full
			// blink takes about 170 frames.
			if (star.rising) {
				star.alpha += star.speed;
				if (star.alpha >= 255) {
					star.alpha = 255;
					star.rising = false;
				}
			} else {
				star.alpha -= star.speed;
				if (star.alpha <= 0) {
					star.alpha = 0;
					star.rising = true;
				}
			}
		}
	}

	private void clearCanvas(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public int getEndColor() {
		// Returns a color resource id, not a resolved color, chosen by the day flag from the last
		// setup.
		return daytime ? R.color.clear_sky_day_end : R.color.clear_sky_night_end;
	}

	@Override
	public void resize(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		setup(context);
	}

	@Override
	public void draw(Canvas canvas) {
		if (daytime) {
			drawSuns(canvas);
		} else {
			drawStars(canvas);
		}
	}

	public class Sun {
		int x;
		int y;
		float baseAlpha;
		float alpha;
		float range;
		float step;
		boolean rising;

		public Sun(int x, int y, float baseAlpha, float step, float range,
				boolean rising) {
			this.x = x;
			this.y = y;
			this.baseAlpha = baseAlpha;
			this.alpha = baseAlpha;
			this.step = step;
			this.range = range;
			this.rising = rising;
		}
	}

	public class Star {
		int x;
		int y;
		int size;
		int speed;
		int alpha;
		boolean rising;

		public Star(int x, int y, int size, int speed, int alpha, boolean rising) {
			this.x = x;
			this.y = y;
			this.size = size;
			this.speed = speed;
			this.alpha = alpha;
			this.rising = rising;
		}
	}
}
