/*
 * Blends two colors channel by channel. The builder-style setters store the two colors and a
 * fraction and return this so calls can be chained, and interpolate combines them.
 */
package dorvidor.app.pureweather.util;

/**
 * 在两个 ARGB 颜色间按比例逐分量插值
 */
public class ColorInterpolator {
    private int startColor;
    private int endColor;
    private float fraction;

    public ColorInterpolator setStartColor(int startColor) {
        this.startColor = startColor;
        return this;
    }

    public ColorInterpolator setEndColor(int endColor) {
        this.endColor = endColor;
        return this;
    }

    public ColorInterpolator setFraction(float fraction) {
        this.fraction = fraction;
        return this;
    }

    public int interpolate() {
        int color = 0;
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha. For example, from 0xFF000000 to
        // 0xFFFFFFFF at 0.5, each color channel gives (int)127.5 = 127, so the result is
        // 0xFF7F7F7F.
        for (int shift = 0; shift <= 24; shift += 8) {
            // The mask strips the sign bits that the arithmetic shift copies in for the alpha
            // byte.
            int from = (startColor >> shift) & 0xff;
            int to = (endColor >> shift) & 0xff;
            color |= ((int) (from + (to - from) * fraction) & 0xff) << shift;
        }
        return color;
    }
}
