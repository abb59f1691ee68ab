/*
 * Animates rain as 60 vertical white strokes falling over a day or night background. setup picks
 * the background from DateUtils.isDaytime, sets up the stroke paint and scatters the drops; resize
 * reruns it at the new size. Each draw clears, paints the background, draws every drop as a line,
 * then moves each drop down and wraps it.
 */
package dorvidor.app.pureweather.widget.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;
import java.util.Random;

public class RainLayer extends WeatherLayer implements
		DynamicWeatherView.WeatherCallback {

	private boolean daytime;
	private Drawable background;

	private Paint paint;

	private ArrayList<RainDrop> drops;
	private RainDrop drop;

	public RainLayer(Context context, int width, int height) {
		super(context, width, height);
		setup(context);
	}

	public RainLayer(Context context, DynamicWeatherView view) {
		super(context, view);
		setup(context);
	}

	/**
	 * The result lies in [min, max); reversed bounds yield 1.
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
		background = daytime ? context.getResources().getDrawable(
				R.drawable.rain_sky_day) : context
				.getResources().getDrawable(
						R.drawable.rain_sky_night);
		background.setBounds(0, 0, width, height);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// Strokes are 3 px wide whatever the screen density, while lengths and speeds scale with
		// dp.
		paint.setStrokeWidth(3f);

		drops = new ArrayList<RainLayer.RainDrop>();
		initDrops(context);
	}

	private void initDrops(Context context) {
		for (int i = 0; i < 60; ++i) {
			// Each drop gets a length of 9 to under 15 dp, a fall speed of 5 to under 9 dp per
			// frame and an alpha of 20 to 99.
			RainDrop raindrop = new RainDrop(
					randomInt(1, width),
					randomInt(1, height),
					randomInt(DensityUtil.dpToPx(context, 9),
							DensityUtil.dpToPx(context, 15)),
					randomInt(DensityUtil.dpToPx(context, 5),
							DensityUtil.dpToPx(context, 9)), randomInt(20, 100));
			drops.add(raindrop);
		}
	}

	private void clearCanvas(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public int getEndColor() {
		return daytime ? R.color.rain_sky_day_end : R.color.rain_sky_night_end;
	}
	
	@Override
	public void resize(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		setup(context);
	}

	@Override
	public void draw(Canvas canvas) {
		clearCanvas(canvas);

		background.draw(canvas);

		for (int i = 0; i < drops.size(); ++i) {
			drop = drops.get(i);
			paint.setAlpha(drop.alpha);
			canvas.drawLine(drop.x, drop.y, drop.x, drop.y + drop.length, paint);
		}

		// Drops move only after all are drawn, so each frame shows the positions left by the
		// previous call.
		for (int i = 0; i < drops.size(); ++i) {
			drop = drops.get(i);
			drop.y += drop.speed;
			// A drop past the bottom restarts with its whole length above the top, so it enters
			// from the edge; x never changes.
			if (drop.y > height) {
				drop.y = -drop.length;
			}
		}
	}

	private class RainDrop {
		int x;
		int y;
		int length;
		int speed;

		int alpha;

		public RainDrop(int x, int y, int length, int speed, int alpha) {
			this.x = x;
			this.y = y;
			this.length = length;
			this.speed = speed;
			this.alpha = alpha;
		}
	}
}
