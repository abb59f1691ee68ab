package dorvidor.app.pureweather.util;

import android.content.Context;

/**
 * 列表分隔线, 由支持库的 DividerItemDecoration 绘制. orientation: 0 横向, 1 纵向
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * orientation is passed unchanged to the support class, which rejects values other than 0 and
     * 1.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
