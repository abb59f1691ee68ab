package dorvidor.app.pureweather.widget.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that runs a render thread while its surface exists and hands each frame's canvas to
 * the current WeatherCallback.
 */
public class DynamicWeatherView extends SurfaceView implements
		SurfaceHolder.Callback {

	private Context context;

	private SurfaceHolder holder;
	private RenderThread renderThread;
	private WeatherCallback callBack;

	private int viewWidth;
	private int viewHeight;

	public DynamicWeatherView(Context context) {
		this(context, null);
	}

	public DynamicWeatherView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public DynamicWeatherView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = context;

		holder = getHolder();
		holder.addCallback(this);

		// Keeps the surface behind the window so other views can draw over it; a transparent
		// format lets the window show through cleared pixels.
		setZOrderOnTop(false);
		holder.setFormat(PixelFormat.TRANSPARENT);
	}

	public WeatherCallback getCallBack() {
		return callBack;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Stores the new size and forwards it so the callback can rebuild its layout for the new
	 * dimensions. The rebuild holds the lock that the render thread draws under, so a frame never
	 * sees a half rebuilt layer.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		if (callBack != null) {
			synchronized (holder) {
				callBack.resize(context, viewWidth, viewHeight);
			}
		}
	}

	public void setCallBack(WeatherCallback callBack) {
		this.callBack = callBack;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh thread is started for every surface created, because a finished Thread cannot be
		// restarted.
		renderThread = new RenderThread();
		renderThread.setRunning(true);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the flag and waits for the loop to end, so no frame is drawn on the surface once
		// it is gone.
		renderThread.setRunning(false);
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private class RenderThread extends Thread {
		private volatile boolean running = false;

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			// running is volatile, so the stop set from the UI thread is seen at the next check.
			while (running) {
				// Nothing is drawn until a callback is set and the view has a non-zero size.
				if (callBack != null && viewWidth != 0 && viewHeight != 0) {
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						synchronized (holder) {
							callBack.draw(canvas);
						}
						// surfaceDestroyed waits for this loop to end, so the surface is still
						// there and every locked canvas is posted.
						holder.unlockCanvasAndPost(canvas);
					}
				}
				// A short pause each pass keeps the loop from spinning flat out, including while
				// no frame is drawn.
				SystemClock.sleep(1);
			}
		}
	}

	/**
	 * Contract for a weather layer: resize is called from onSizeChanged, draw once per frame on
	 * the render thread, and getEndColor returns a color resource id.
	 */
	public interface WeatherCallback {
		public void resize(Context context, int width, int height);

		public void draw(Canvas canvas);

		public int getEndColor();
	}
}
