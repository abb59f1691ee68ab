/*
 * Holds the pixel width and height that every weather layer sizes its background and particles
 * against.
 */
package dorvidor.app.pureweather.widget.dynamic;

import android.content.Context;

public class WeatherLayer {
	protected int width;
	protected int height;
	
	public WeatherLayer(Context context, int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Reads the view's stored size, which stays 0 until the view's onSizeChanged has run.
	 */
	public WeatherLayer(Context context, DynamicWeatherView view) {
		this.width = view.getViewWidth();
		this.height = view.getViewHeight();
	}
}
