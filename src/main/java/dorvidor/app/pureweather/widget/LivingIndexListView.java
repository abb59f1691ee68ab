/*
 * A ListView that claims every touch sequence from its rows at the first event, so the list
 * handles all touches itself and its item views never receive them.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class LivingIndexListView extends ListView {
    public LivingIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivingIndexListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    // 拦截滑动事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
