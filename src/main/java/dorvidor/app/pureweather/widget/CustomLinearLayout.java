/*
 * On every layout pass that reports changed bounds, slides each child up from 300px while fading
 * it in, with starts staggered 100ms per child index. Touch events are swallowed until a delayed
 * runnable posted for the last child sets animationFinished; after that they are dispatched
 * normally.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    private boolean animationFinished;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void animateChild(View child, int order) {
        // Cancelling first stops an animation left from an earlier pass, so it cannot overwrite
        // the starting values set below.
        child.animate().cancel();
        child.setTranslationY(300);
        child.setAlpha(0f);
        child.animate()
            .alpha(1f)
            .translationY(0)
            .setDuration(200)
            .setStartDelay(order * 100);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While animationFinished is false this returns true, consuming the event without passing
        // it to any child.
        return !animationFinished || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            for (int i = 0; i < getChildCount(); i++) {
                animateChild(getChildAt(i), i);
                if (i == getChildCount() - 1) {
                    // The delay equals the last child's start delay, so touches open as that child
                    // begins to move, before its 200ms run ends; with four children that is 300ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationFinished = true;
                        }
                    }, i * 100);
                }
            }
            // With no children there is nothing to animate, so touches are let through at once.
            if (getChildCount() == 0) {
                animationFinished = true;
            }
        }
    }
}
