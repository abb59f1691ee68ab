/*
 * Scroll view that leaves horizontal drags to its children instead of intercepting them.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwitchSlideScrollView extends ObservableScrollView {

    private float downX;
    private int touchSlop;

    public SwitchSlideScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the starting x, so later moves in the same gesture are measured from it.
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float difX = Math.abs(currentX - downX);
                // Once horizontal travel exceeds the touch slop, returning false leaves the event
                // with the child. Smaller moves, and all other actions, go through the normal
                // scroll interception.
                if (difX > touchSlop) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
