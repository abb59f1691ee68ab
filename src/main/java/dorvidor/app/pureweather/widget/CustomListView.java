/*
 * ListView with the same entry animation and touch lock as CustomLinearLayout, here with 300ms
 * runs: on each changed layout the attached rows slide up from 300px and fade in, 100ms apart by
 * row index.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {

    private boolean animationFinished;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void animateChild(View view, int order) {
        view.animate().cancel();
        view.setTranslationY(300);
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(300)
                .setStartDelay(order * 100);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events are consumed unhandled until the delayed runnable below sets animationFinished,
        // so the list neither scrolls nor takes clicks during the entry animation.
        return !animationFinished || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            for (int i = 0; i < getChildCount(); i++) {
                // getChildCount counts only the row views currently attached, so only on-screen
                // rows animate.
                animateChild(getChildAt(i), i);
                if (i == getChildCount() - 1) {
                    // Posted for when the last row starts, i * 100 ms after layout, not when it
                    // ends; with five rows that is 400ms.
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
