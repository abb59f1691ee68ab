/*
 * Wires the three views of the live wallpaper settings screen to the activity. bind creates a
 * BindingUnbinder whose constructor looks up each view by id, casts it into the activity's field,
 * keeps its own reference to it, and attaches a debounced click listener that forwards to the
 * matching activity handler. unbind reverses this by nulling the activity's fields, detaching the
 * listeners and dropping its own references. A binding therefore has to be created before it is
 * unbound, and it can be unbound only once.
 */
package dorvidor.app.pureweather.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;
import dorvidor.app.pureweather.widget.SwitchableItemView;

public class LiveWallpaperSettingsActivity$$ViewBinder<T extends LiveWallpaperSettingsActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(butterknife.internal.Finder finder, T target, Object source) {
        // All lookups happen in the constructor, so a missing or wrongly typed view fails at bind
        // time rather than at the first click.
        return new BindingUnbinder<>(target, finder, source);
    }

    /**
     * Keeps its own references to the bound views so that unbind can still detach their listeners
     * after it has nulled the activity's fields.
     */
    protected static class BindingUnbinder<T extends LiveWallpaperSettingsActivity> implements Unbinder {
        protected T target;
        private View followCurrentWeatherTypeView;
        private View assignWeatherTypeView;
        private View enableView;

        protected BindingUnbinder(final T target, butterknife.internal.Finder finder, Object source) {
            this.target = target;
            // The description string is only used to build the error message if the lookup or the
            // cast fails.
            View view = finder.findRequiredView(source, R.id.item_follow_current_weather_type, "field 'mFollowCurrentWeatherTypeItem' and method 'onFollowCurrentWeatherTypeItemClick'");
            target.mFollowCurrentWeatherTypeItem = (SwitchableItemView) finder.castView(view, R.id.item_follow_current_weather_type, "field 'mFollowCurrentWeatherTypeItem'");
            this.followCurrentWeatherTypeView = view;
            // ButterKnife's debouncing listener drops a click that arrives while an earlier click
            // is still being handled, so rapid taps run the handler once.
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onFollowCurrentWeatherTypeItemClick();
                }
            });
            view = finder.findRequiredView(source, R.id.item_assign_weather_type, "field 'mAssignWeatherTypeItem' and method 'onAssignWeatherTypeItemClick'");
            target.mAssignWeatherTypeItem = (SimpleSelectItemView) finder.castView(view, R.id.item_assign_weather_type, "field 'mAssignWeatherTypeItem'");
            this.assignWeatherTypeView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onAssignWeatherTypeItemClick();
                }
            });
            view = finder.findRequiredView(source, R.id.tv_enable, "field 'mEnableButton' and method 'onEnableButtonClick'");
            target.mEnableButton = (TextView) finder.castView(view, R.id.tv_enable, "field 'mEnableButton'");
            this.enableView = view;
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onEnableButtonClick();
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind has already run, so a second call falls through to the
            // exception.
            if (target != null) {
                target.mFollowCurrentWeatherTypeItem = null;
                target.mAssignWeatherTypeItem = null;
                target.mEnableButton = null;
                // Listeners are removed through the stored views because the activity's fields
                // were already cleared on the lines above.
                this.followCurrentWeatherTypeView.setOnClickListener(null);
                this.followCurrentWeatherTypeView = null;
                this.assignWeatherTypeView.setOnClickListener(null);
                this.assignWeatherTypeView = null;
                this.enableView.setOnClickListener(null);
                this.enableView = null;
                this.target = null;
                return;
            }
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
