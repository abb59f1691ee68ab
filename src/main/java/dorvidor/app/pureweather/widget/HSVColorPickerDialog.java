/*
 * A dialog of four seek bars for hue, saturation, value and alpha above a preview strip, starting
 * from the given color. Each bar change recomputes the color from all four bars and repaints the
 * preview. The positive and neutral buttons hand either that color or the default color to the
 * listener.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dorvidor.app.pureweather.R;

/**
 * 按色相、饱和度、明度和透明度选颜色. 确定选当前颜色, 默认选调用者给的默认颜色
 */
public class HSVColorPickerDialog extends AlertDialog {

    public interface ColorPickedListener {
        void onColorPicked(Integer color);
    }

    private final SeekBar hueBar;
    private final SeekBar saturationBar;
    private final SeekBar valueBar;
    private final SeekBar alphaBar;
    private final TextView preview;

    /**
     * Saturation and value are stored as whole percents, so the starting color is truncated, e.g.
     * saturation 0.555 starts at 55 and reads back as 0.55. The listener must be non-null before
     * the positive or neutral button is pressed.
     */
    public HSVColorPickerDialog(Context context, int color, final int defaultColor, final ColorPickedListener listener) {
        super(context, R.style.AlertDialogStyle);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new TextView(context);
        preview.setMinHeight(120);
        layout.addView(preview);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The hue bar spans 0..360 degrees, which matches the range Color.HSVToColor accepts.
        hueBar = addBar(layout, 360, (int) hsv[0]);
        saturationBar = addBar(layout, 100, (int) (hsv[1] * 100));
        valueBar = addBar(layout, 100, (int) (hsv[2] * 100));
        alphaBar = addBar(layout, 255, Color.alpha(color));
        setView(layout);
        updatePreview();

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorPicked(currentColor());
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.action_default), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorPicked(defaultColor);
            }
        });
        // A null listener means the cancel button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.action_cancel), (OnClickListener) null);
    }

    private SeekBar addBar(LinearLayout layout, int max, int progress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        // The listener is attached after setProgress, so setting the initial progress does not
        // call updatePreview.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
        return bar;
    }

    private int currentColor() {
        return Color.HSVToColor(alphaBar.getProgress(), new float[]{hueBar.getProgress(),
                saturationBar.getProgress() / 100f, valueBar.getProgress() / 100f});
    }

    private void updatePreview() {
        // currentColor reads all four bars. alphaBar is created last, so a non-null alphaBar means
        // every bar exists.
        if (preview != null && alphaBar != null) preview.setBackgroundColor(currentColor());
    }
}
