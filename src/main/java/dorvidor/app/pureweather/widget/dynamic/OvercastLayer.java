/*
 * Animates an overcast sky as three large, faint white circles swaying left and right over a day
 * or night background. setup picks the background from DateUtils.isDaytime and builds the clouds.
 * resize stores the new size and reruns setup, which resets all motion. Each draw clears, paints
 * the background, draws every cloud, then moves each one a step.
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

public class OvercastLayer extends WeatherLayer implements
		DynamicWeatherView.WeatherCallback {
	private boolean daytime;
	private Drawable background;

	private Paint paint;

	private ArrayList<OvercastCloud> clouds;
	private OvercastCloud cloud;

	public OvercastLayer(Context context, int width, int height) {
		super(context, width, height);
		setup(context);
	}

	public OvercastLayer(Context context, DynamicWeatherView view) {
		super(context, view);
		setup(context);
	}

	/**
	 * The result lies in [min, max), so randomInt(10, 20) gives 10 to 19; reversed bounds yield 1.
	 */
	private int randomInt(int min, int max) {
		if (max < min) {
			return 1;
		}
		Random random = new Random();
		return random.nextInt(max - min) + min;
	}

	private void setup(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		daytime = DateUtils.isDaytime(context);
		background = daytime ? context.getResources().getDrawable(
				R.drawable.overcast_sky_day) : context
				.getResources().getDrawable(
						R.drawable.overcast_sky_night);
		background.setBounds(0, 0, width, height);

		clouds = new ArrayList<OvercastLayer.OvercastCloud>();
		initClouds(context);
	}

	private void initClouds(Context context) {
		for (int i = 0; i < 3; ++i) {
			// For width 1200, cloud i sits at x = 400i with its centre 480 px above the top. Its
			// radius is about 800 less up to 10 dp, alpha is 10 to 19 by day and night alike, and
			// it sways 100(i+1) px.
			OvercastCloud newCloud = new OvercastCloud(width / 3 * i,
					(int) (-width / 2.5), width / 3 * i,(int) (width / 1.5)- randomInt(DensityUtil.dpToPx(context, 0),
							DensityUtil.dpToPx(context, 10)),
					randomInt(10, 20), 1, (i + 1) * (width / 12), true);
			clouds.add(newCloud);
		}
	}

	private void clearCanvas(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public int getEndColor() {
		// Returns a color resource id, not a resolved color, chosen by the day flag from the last
		// setup.
		return daytime ? R.color.overcast_sky_day_end : R.color.overcast_sky_night_end;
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

		// Clouds are drawn in list order, so later, wider-swinging clouds paint over earlier ones.
		for (int i = 0; i < clouds.size(); ++i) {
			cloud = clouds.get(i);
			paint.setAlpha(cloud.alpha);
			canvas.drawCircle(cloud.x, cloud.y, cloud.radius, paint);
		}
		for (int i = 0; i < clouds.size(); ++i) {
			cloud = clouds.get(i);
			// Speed 1 makes x pass every integer, so the equality checks reach startX + range and
			// startX - range exactly.
			if (cloud.movingRight) {
				cloud.x += cloud.speed;
				if (cloud.x == cloud.startX + cloud.range) {
					cloud.movingRight = false;
				}
			} else {
				cloud.x -= cloud.speed;
				if (cloud.x == cloud.startX - cloud.range) {
					cloud.movingRight = true;
				}
			}
		}
	}

	public class OvercastCloud {
		int x;
		int y;
		int startX;
		int radius;

		int alpha;
		int speed;

		int range;

		boolean movingRight;

		public OvercastCloud(int x, int y, int startX, int radius, int alpha,
				int speed, int range, boolean movingRight) {
			this.x = x;
			this.y = y;
			this.startX = startX;
			this.radius = radius;
			this.alpha = alpha;
			this.speed = speed;
			this.range = range;
			this.movingRight = movingRight;
		}
	}
}
