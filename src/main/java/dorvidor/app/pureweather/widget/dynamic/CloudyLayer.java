/*
 * Animates a cloudy sky as four large, faint white circles that sway left and right over a day or
 * night background. setup chooses the background and the alpha range from DateUtils.isDaytime and
 * builds the clouds. resize stores the new size and reruns setup, which discards any animation
 * progress. Each draw clears, paints the background, draws every cloud, then moves each one a
 * step.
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

public class CloudyLayer extends WeatherLayer implements
		DynamicWeatherView.WeatherCallback {
	private boolean daytime;
	private Drawable background;

	private Paint paint;

	private ArrayList<Cloud> clouds;
	private Cloud cloud;

	public CloudyLayer(Context context, int width, int height) {
		super(context, width, height);
		setup(context);
	}

	public CloudyLayer(Context context, DynamicWeatherView view) {
		super(context, view);
		setup(context);
	}

	/**
	 * The result lies in [min, max), so randomInt(20, 40) gives 20 to 39; reversed bounds yield 1.
	 */
	private int randomInt(int min, int max) {
		if (max - min < 0) {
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
				R.drawable.cloudy_sky_day) : context
				.getResources().getDrawable(
						R.drawable.cloudy_sky_night);
		background.setBounds(0, 0, width, height);

		clouds = new ArrayList<CloudyLayer.Cloud>();
		initClouds(context);
	}

	private void initClouds(Context context) {
		for (int i = 0; i < 4; ++i) {
			// Night clouds are fainter, alpha 10 to 19 against 20 to 39 by day.
			int alpha = daytime ? randomInt(20, 40) : randomInt(10, 20);
			// For width 1200, cloud i sits at x = 400i with its centre 480 px above the top edge.
			// Its radius is about 800 minus up to 10 dp, and it sways 100(i+1) px either side.
			Cloud newCloud = new Cloud(width / 3 * i,
					(int) (-width / 2.5), width / 3 * i,
					(int) (width / 1.5)- randomInt(DensityUtil.dpToPx(context, 0),
							DensityUtil.dpToPx(context, 10)),
					alpha, 1, (i + 1) * (width / 12), true);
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
		return daytime ? R.color.cloudy_sky_day_end : R.color.cloudy_sky_night_end;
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

		for (int i = 0; i < clouds.size(); ++i) {
			cloud = clouds.get(i);
			// Clouds are drawn in list order, so later, wider-swinging clouds paint over earlier
			// ones.
			paint.setAlpha(cloud.alpha);
			canvas.drawCircle(cloud.x, cloud.y, cloud.radius, paint);
		}
		for (int i = 0; i < clouds.size(); ++i) {
			cloud = clouds.get(i);
			// The equality checks hit because speed is 1, so x passes every integer between startX
			// - range and startX + range. A cloud starting at startX first reaches startX + range,
			// then swings to the far end and back.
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

	public class Cloud {
		int x;
		int y;
		int startX;
		int radius;

		int alpha;
		int speed;

		int range;

		boolean movingRight;

		public Cloud(int x, int y, int startX, int radius, int alpha,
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
