/*
 * Wires the three hot spot items of the widget click settings screen to the activity. bind creates
 * a BindingUnbinder whose constructor finds each view by id, casts it into the activity's field,
 * keeps a reference to it and attaches a debounced click listener that calls the matching handler.
 * unbind clears the activity's fields, removes the listeners and drops its references, and it may
 * run only once per binding.
 */
package dorvidor.app.pureweather.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;

public class WidgetClickEventActivity$$ViewBinder<T extends WidgetClickEventActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The binding is done entirely in the constructor, so a required view that is missing or
        // of the wrong type fails here.
        return new BindingUnbinder<>(target, finder, source);
    }

    /**
     * The stored view references let unbind detach the listeners after the activity's fields have
     * already been nulled.
     */
    protected static class BindingUnbinder<T extends WidgetClickEventActivity> implements Unbinder {
        protected T target;
        private View timeSpotView;
        private View dateSpotView;
        private View otherSpotView;

        protected BindingUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // The description text is used only in the error message if the lookup or the cast
            // fails.
            View view = finder.findRequiredView(source, R.id.item_time_spot, "field 'mTimeSpotItem' and method 'onTimeSpotItemClick'");
            target.mTimeSpotItem = (SimpleSelectItemView) finder.castView(view, R.id.item_time_spot, "field 'mTimeSpotItem'");
            this.timeSpotView = view;
            // The debouncing listener ignores taps that arrive while an earlier click is being
            // handled, so a double tap opens only one picker.
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onTimeSpotItemClick();
                }
            });
            view = finder.findRequiredView(source, R.id.item_date_spot, "field 'mDateSpotItem' and method 'onDateSpotItemClick'");
            target.mDateSpotItem = (SimpleSelectItemView) finder.castView(view, R.id.item_date_spot, "field 'mDateSpotItem'");
            this.dateSpotView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onDateSpotItemClick();
                }
            });
            view = finder.findRequiredView(source, R.id.item_other_spot, "field 'mOtherSpotItem' and method 'onOtherSpotItemClick'");
            target.mOtherSpotItem = (SimpleSelectItemView) finder.castView(view, R.id.item_other_spot, "field 'mOtherSpotItem'");
            this.otherSpotView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onOtherSpotItemClick();
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // After a successful unbind the target is null, so any further call throws instead of
            // clearing again.
            if (target != null) {
                target.mTimeSpotItem = null;
                target.mDateSpotItem = null;
                target.mOtherSpotItem = null;
                // Each view's listener is cleared before the reference to it is dropped, because
                // afterwards the view can no longer be reached.
                this.timeSpotView.setOnClickListener(null);
                this.timeSpotView = null;
                this.dateSpotView.setOnClickListener(null);
                this.dateSpotView = null;
                this.otherSpotView.setOnClickListener(null);
                this.otherSpotView = null;
                this.target = null;
                return;
            }
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
