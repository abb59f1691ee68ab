/*
 * Connects a GuideActivity to the views of its layout and later releases them. bind creates a
 * BoundViews, whose constructor looks up each view by id in the given source, stores it in the
 * matching field of the activity and gives the confirm view a click listener that calls the
 * activity's onConfirmButtonClick. unbind removes that listener, nulls every bound field and drops
 * its own target reference, so each binding can be released only once.
 */
package dorvidor.app.pureweather.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.IndicatorView;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Each call builds a new BoundViews; the returned Unbinder is the handle for releasing
        // this particular binding.
        return new BoundViews<>(target, finder, source);
    }

    protected static class BoundViews<T extends GuideActivity> implements Unbinder {

        /**
         * Null after unbind, which is how a second unbind is detected.
         */
        protected T target;

        private View confirmView;

        protected BoundViews(final T target, Finder finder, Object source) {
            this.target = target;

            // Every lookup is required: the quoted text names the field in the error raised when
            // the id is missing or has the wrong type. Lookups run in order, so a failure leaves
            // the earlier fields already set.
            target.mViewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
            target.mIndicatorView = finder.findRequiredViewAsType(source, R.id.indicator_view, "field 'mIndicatorView'", IndicatorView.class);
            target.mRootLayout = finder.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
            target.mTv1 = finder.findRequiredViewAsType(source, R.id.tv_1, "field 'mTv1'", TextView.class);
            target.mTvT1 = finder.findRequiredViewAsType(source, R.id.tv_t1, "field 'mTvT1'", TextView.class);
            target.mIv1 = finder.findRequiredViewAsType(source, R.id.iv_1, "field 'mIv1'", ImageView.class);
            target.mTv2 = finder.findRequiredViewAsType(source, R.id.tv_2, "field 'mTv2'", TextView.class);
            target.mTvT2 = finder.findRequiredViewAsType(source, R.id.tv_t2, "field 'mTvT2'", TextView.class);
            target.mIv2 = finder.findRequiredViewAsType(source, R.id.iv_2, "field 'mIv2'", ImageView.class);
            target.mTv3 = finder.findRequiredViewAsType(source, R.id.tv_3, "field 'mTv3'", TextView.class);
            target.mTvT3 = finder.findRequiredViewAsType(source, R.id.tv_t3, "field 'mTvT3'", TextView.class);
            target.mIv3 = finder.findRequiredViewAsType(source, R.id.iv_3, "field 'mIv3'", ImageView.class);
            target.mTv4 = finder.findRequiredViewAsType(source, R.id.tv_4, "field 'mTv4'", TextView.class);
            target.mTvT4 = finder.findRequiredViewAsType(source, R.id.tv_t4, "field 'mTvT4'", TextView.class);
            target.mIv4 = finder.findRequiredViewAsType(source, R.id.iv_4, "field 'mIv4'", ImageView.class);
            View view;
            // Looked up once as a plain View because it serves both the field and the click
            // method; castView then narrows it for the field.
            view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mConfirmButton' and method 'onConfirmButtonClick'");
            target.mConfirmButton = finder.castView(view, R.id.tv_confirm, "field 'mConfirmButton'");
            confirmView = view;
            // The listener captures target, so the view holds a path back to the activity until
            // unbind removes it.
            confirmView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onConfirmButtonClick();
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // Reading the field once and failing on null makes a second unbind throw instead of
            // silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            confirmView.setOnClickListener(null);
            confirmView = null;
            target.mViewPager = null;
            target.mIndicatorView = null;
            target.mRootLayout = null;
            target.mTv1 = null;
            target.mTvT1 = null;
            target.mIv1 = null;
            target.mTv2 = null;
            target.mTvT2 = null;
            target.mIv2 = null;
            target.mTv3 = null;
            target.mTvT3 = null;
            target.mIv3 = null;
            target.mTv4 = null;
            target.mTvT4 = null;
            target.mIv4 = null;
            target.mConfirmButton = null;
            // Clearing target last marks this binding as released for the check above.
            this.target = null;
        }
    }
}
