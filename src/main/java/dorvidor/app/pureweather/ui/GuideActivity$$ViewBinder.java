package dorvidor.app.pureweather.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.widget.IndicatorView;

/**
 * Binds the guide activity's fields by view id and attaches the confirm click handler.
 */
public class GuideActivity$$ViewBinder<T extends GuideActivity> implements c<T> {

    @Override
    public Unbinder a(b finder, T target, Object source) {
        return new BoundViews<>(target, finder, source);
    }

    protected static class BoundViews<T extends GuideActivity> implements Unbinder {

        protected T target;

        private View confirmView;

        /**
         * Every lookup uses a description naming the field, so a missing id in the layout can be
         * reported by field name.
         */
        protected BoundViews(final T target, b finder, Object source) {
            this.target = target;

            target.mViewPager = finder.a(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
            target.mIndicatorView = finder.a(source, R.id.indicator_view, "field 'mIndicatorView'", IndicatorView.class);
            target.mRootLayout = finder.a(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
            target.mTv1 = finder.a(source, R.id.tv_1, "field 'mTv1'", TextView.class);
            target.mTvT1 = finder.a(source, R.id.tv_t1, "field 'mTvT1'", TextView.class);
            target.mIv1 = finder.a(source, R.id.iv_1, "field 'mIv1'", ImageView.class);
            target.mTv2 = finder.a(source, R.id.tv_2, "field 'mTv2'", TextView.class);
            target.mTvT2 = finder.a(source, R.id.tv_t2, "field 'mTvT2'", TextView.class);
            target.mIv2 = finder.a(source, R.id.iv_2, "field 'mIv2'", ImageView.class);
            target.mTv3 = finder.a(source, R.id.tv_3, "field 'mTv3'", TextView.class);
            target.mTvT3 = finder.a(source, R.id.tv_t3, "field 'mTvT3'", TextView.class);
            target.mIv3 = finder.a(source, R.id.iv_3, "field 'mIv3'", ImageView.class);
            target.mTv4 = finder.a(source, R.id.tv_4, "field 'mTv4'", TextView.class);
            target.mTvT4 = finder.a(source, R.id.tv_t4, "field 'mTvT4'", TextView.class);
            target.mIv4 = finder.a(source, R.id.iv_4, "field 'mIv4'", ImageView.class);
            View view;
            // The confirm view is looked up once, then both cast into the field and kept, so the
            // same instance carries the click listener.
            view = finder.a(source, R.id.tv_confirm, "field 'mConfirmButton' and method 'onConfirmButtonClick'");
            target.mConfirmButton = finder.a(view, R.id.tv_confirm, "field 'mConfirmButton'");
            confirmView = view;
            // Clicks are passed through to onConfirmButtonClick on the bound activity.
            confirmView.setOnClickListener(new butterknife.a.a() {
                @Override
                public void a(View v) {
                    target.onConfirmButtonClick();
                }
            });
        }
    }
}
