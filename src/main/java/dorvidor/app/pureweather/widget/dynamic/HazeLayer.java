/*
 * Animates haze as 120 small radial-gradient particles drifting right over a day or night
 * background. setup picks the gradient colours and background by DateUtils.isDaytime and scatters
 * the particles; resize reruns it, so particles are re-scattered at the new size. Each draw
 * clears, paints the background and stamps the one shared gradient at every particle. It then
 * moves each particle right, wrapping at the edge.
 */
package dorvidor.app.pureweather.widget.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;
import java.util.Random;

public class HazeLayer extends WeatherLayer implements
		DynamicWeatherView.WeatherCallback {
	private boolean daytime;
	private Drawable background;

	private GradientDrawable gradient;

	private ArrayList<HazeParticle> particles;
	private HazeParticle particle;

	public HazeLayer(Context context, int width, int height) {
		super(context, width, height);
		setup(context);
	}

	public HazeLayer(Context context, DynamicWeatherView view) {
		super(context, view);
		setup(context);
	}

	/**
	 * The result lies in [min, max); reversed bounds yield 1.
	 */
	private int randomInt(int min, int max) {
		if (max - min < 0) {
			return 1;
		}
		Random random = new Random();
		return random.nextInt(max - min) + min;
	}

	private void setup(Context context) {
		daytime = DateUtils.isDaytime(context);

		// Both gradients fade from a denser centre to a thinner edge, and the night pair is the
		// fainter of the two.
		gradient = daytime ? new GradientDrawable(
				GradientDrawable.Orientation.BL_TR, new int[] { 0x88CCA667,
						0x33CCA667 }) : new GradientDrawable(
				GradientDrawable.Orientation.BL_TR, new int[] { 0x55D4BA3F,
						0x22D4BA3F });
		gradient.setShape(GradientDrawable.OVAL);
		gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		background = daytime ? context.getResources().getDrawable(
				R.drawable.haze_sky_day) : context
				.getResources().getDrawable(
						R.drawable.haze_sky_night);
		background.setBounds(0, 0, width, height);

		particles = new ArrayList<HazeLayer.HazeParticle>();
		initParticles(context);
	}

	private void initParticles(Context context) {
		for (int i = 0; i < 120; ++i) {
			// Sizes run from 3 to just under 6 dp, speed is 1 or 2 px per frame, and alpha is 180
			// to 254.
			HazeParticle newParticle = new HazeParticle(randomInt(1, width),
					randomInt(1, height),
					randomInt(DensityUtil.dpToPx(context, 3),
							DensityUtil.dpToPx(context, 6)), randomInt(1, 3),
					randomInt(180, 255));
			particles.add(newParticle);
		}
	}

	private void clearCanvas(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public int getEndColor() {
		// Returns a color resource id, not a resolved color, chosen by the day flag from the last
		// setup.
		return daytime ? R.color.haze_sky_day_end : R.color.haze_sky_night_end;
	}

	@Override
	public void resize(Context context, int width, int height) {
		this.width = width;
		this.height = height;
		setup(context);
	}

	@Override
	public void draw(Canvas canvas) {
		System.currentTimeMillis();
		clearCanvas(canvas);
		background.draw(canvas);

		for (int i = 0; i < particles.size(); ++i) {
			particle = particles.get(i);
			// One drawable is re-bounded for every particle rather than creating one each; radius
			// size/2.2 nearly fills the square.
			gradient.setBounds(particle.x, particle.y, particle.x
					+ particle.size, particle.y + particle.size);
			gradient.setGradientRadius(particle.size / 2.2f);
			gradient.setAlpha(particle.alpha);
			gradient.draw(canvas);
		}

		for (int i = 0; i < particles.size(); ++i) {
			particle = particles.get(i);
			particle.x += particle.speed;
			// A particle that passes the right edge restarts one size left of x = 0, so it slides
			// back in; its y never changes.
			if (particle.x > width) {
				particle.x = -particle.size;
			}
		}
	}

	public class HazeParticle {
		int x;
		int y;
		int size;
		int speed;

		int alpha;

		public HazeParticle(int x, int y, int size, int speed, int alpha) {
			this.x = x;
			this.y = y;
			this.size = size;
			this.speed = speed;
			this.alpha = alpha;
		}
	}
}
