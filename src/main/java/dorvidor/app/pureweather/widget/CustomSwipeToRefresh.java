/*
 * Stops intercepting a gesture once the finger has moved sideways past the system touch slop,
 * leaving horizontal drags to the children. The x recorded on ACTION_DOWN is the reference for
 * every later ACTION_MOVE.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private float downX;
    private int touchSlop;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = ev.getX() - downX;
                // With a slop of 16px, a 20px sideways move returns false here so this layout does
                // not take the gesture; smaller moves fall through to default and the usual
                // SwipeRefreshLayout check.
                if(Math.abs(offsetX) > touchSlop) {
                    return false;
                }
            default: break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
