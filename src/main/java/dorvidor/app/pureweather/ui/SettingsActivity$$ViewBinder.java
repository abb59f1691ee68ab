/*
 * Connects SettingsActivity to its layout. It puts three item views into the activity's annotated
 * fields and sends clicks on five items to the activity's handler methods. bind is the entry point
 * and builds a BoundViews. BoundViews keeps the activity and the five clicked views so that unbind
 * can detach every listener and clear the activity's fields. bind must run once before unbind. A
 * second unbind throws because the activity reference is already cleared.
 */
package dorvidor.app.pureweather.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.SimpleSelectItemView;
import dorvidor.app.pureweather.widget.SwitchableItemView;

/**
 * The type parameter lets the same binding logic serve any subclass of SettingsActivity, because
 * every target is typed as at least SettingsActivity.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Each call makes a fresh BoundViews, and that object is the handle the caller must keep
        // to undo this particular binding later.
        return new BoundViews<>(target, finder, source);
    }

    /**
     * Holds the bound activity and the five views that got listeners. Views that only receive a
     * field but no listener do not need to be kept.
     */
    protected static class BoundViews<T extends SettingsActivity> implements Unbinder {
        protected T target;
        private View nightRefreshModeView;
        private View widgetClickEventView;
        private View liveWallpaperView;
        private View notificationStyleView;
        private View statusBarDisplayView;

        /**
         * Binding order within the constructor does not matter, but all five lookups are required:
         * findRequiredView throws when an id is missing and puts the quoted field or method
         * description in the error. DebouncingOnClickListener drops rapid repeat clicks, so a
         * double tap reaches each handler once.
         */
        protected BoundViews(final T target, Finder finder, Object source) {
            this.target = target;
            // This id feeds both a field and a click handler, so the same view is cast into the
            // field and also kept here for listener removal.
            View view = finder.findRequiredView(source, R.id.item_night_refresh_mode, "field 'mNightRefreshModeItem' and method 'onNightRefreshModeItemClick'");
            target.mNightRefreshModeItem = (SwitchableItemView) finder.castView(view, R.id.item_night_refresh_mode, "field 'mNightRefreshModeItem'");
            this.nightRefreshModeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onNightRefreshModeItemClick();
                }
            });
            view = finder.findRequiredView(source, R.id.item_statusBarDisplay, "field 'mStatusBarDisplayStyleItem' and method 'onStatusBarDisplayStyleItemClick'");
            target.mStatusBarDisplayStyleItem = (SimpleSelectItemView) finder.castView(view, R.id.item_statusBarDisplay, "field 'mStatusBarDisplayStyleItem'");
            this.statusBarDisplayView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onStatusBarDisplayStyleItemClick();
                }
            });
            view = finder.findRequiredView(source, R.id.item_notification_style, "field 'mNotificationStyleItem' and method 'onNotificationStyleItemClick'");
            target.mNotificationStyleItem = (SimpleSelectItemView) finder.castView(view, R.id.item_notification_style, "field 'mNotificationStyleItem'");
            this.notificationStyleView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onNotificationStyleItemClick();
                }
            });
            // The live wallpaper and widget click event items only need click handlers, so no cast
            // is done and no activity field is touched.
            this.liveWallpaperView = finder.findRequiredView(source, R.id.item_liveWallpaper, "method 'onLiveWallpaperItemClick'");
            this.liveWallpaperView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onLiveWallpaperItemClick();
                }
            });
            this.widgetClickEventView = finder.findRequiredView(source, R.id.item_widgetClickEvent, "method 'onWidgetClickEventItemClick'");
            this.widgetClickEventView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onWidgetClickEventItemClick();
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so a second call fails loudly instead of
            // touching already-cleared views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            nightRefreshModeView.setOnClickListener(null);
            nightRefreshModeView = null;
            statusBarDisplayView.setOnClickListener(null);
            statusBarDisplayView = null;
            notificationStyleView.setOnClickListener(null);
            notificationStyleView = null;
            liveWallpaperView.setOnClickListener(null);
            liveWallpaperView = null;
            widgetClickEventView.setOnClickListener(null);
            widgetClickEventView = null;
            // Only the three fields that the constructor assigned are cleared here; the other
            // views were never stored on the activity.
            target.mNightRefreshModeItem = null;
            target.mStatusBarDisplayStyleItem = null;
            target.mNotificationStyleItem = null;
            this.target = null;
        }
    }
}
