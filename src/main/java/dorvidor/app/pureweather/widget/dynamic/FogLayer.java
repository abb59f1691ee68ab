/*
 * Animates fog as two faint white circles whose radii grow and shrink, one centred on the top-left
 * corner and one on the bottom-right. setup picks the day or night background and creates the
 * paint and the two bands; resize reruns it at the new size. Each draw clears, paints the
 * background, draws both bands, then steps their radii.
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

import java.util.ArrayList;

public class FogLayer extends WeatherLayer implements
		DynamicWeatherView.WeatherCallback {
	private boolean daytime;
	private Drawable background;

	private Paint paint;

	private ArrayList<FogBand> bands;
	private FogBand band;

	public FogLayer(Context context, int width, int height) {
		super(context, width, height);
		setup(context);
	}

	public FogLayer(Context context, DynamicWeatherView view) {
		super(context, view);
		setup(context);
	}

	private void setup(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		daytime = DateUtils.isDaytime(context);
		background = daytime ? context.getResources().getDrawable(
				R.drawable.fog_sky_day) : context
				.getResources().getDrawable(
						R.drawable.fog_sky_night);
		background.setBounds(0, 0, width, height);

		bands = new ArrayList<FogLayer.FogBand>();
		initBands();
	}

	private void initBands() {
		// Both bands start the same, with radius width and alpha 30, swinging outward by width/12;
		// for width 1200 the radius runs from 1200 to 1300 and back.
		FogBand band = new FogBand(width, width,
				30, (int) (width * (1.0 / 12.0)), true);
		bands.add(band);

		band = new FogBand(width, width, 30,
				(int) (width * (1.0 / 12.0)), true);
		bands.add(band);
	}

	private void clearCanvas(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public int getEndColor() {
		return daytime ? R.color.fog_sky_day_end : R.color.fog_sky_night_end;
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

		// draw reads indices 0 and 1 directly, so initBands must add at least two bands.
		band = bands.get(0);
		paint.setAlpha(band.alpha);
		canvas.drawCircle(0, 0, band.x, paint);

		band = bands.get(1);
		paint.setAlpha(band.alpha);
		// This circle is centred on the bottom-right corner, mirroring the first.
		canvas.drawCircle(width, height, band.x, paint);

		for (int i = 0; i < bands.size(); ++i) {
			band = bands.get(i);
			// x moves exactly 1 per frame, so the equality checks hit baseX + width and baseX, and
			// a full swing takes 2 × width/12 frames.
			if (band.movingRight) {
				band.x++;
				if (band.x == band.baseX + band.width) {
					band.movingRight = false;
				}
			} else {
				band.x--;
				if (band.x == band.baseX) {
					band.movingRight = true;
				}
			}
		}

	}

	public class FogBand {
		int x;
		int baseX;
		int alpha;
		int width;
		boolean movingRight;

		public FogBand(int x, int baseX, int alpha, int width,
				boolean movingRight) {
			this.x = x;
			this.baseX = baseX;
			this.alpha = alpha;
			this.width = width;
			this.movingRight = movingRight;
		}
	}
}
