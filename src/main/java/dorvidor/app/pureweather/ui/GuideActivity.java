/*
 * Runs a full-screen, four-page introduction whose texts and images belong to the activity's own
 * layout and are moved by hand while a ViewPager of placeholder fragments is swiped. onCreate
 * binds the views, queues captureViewBounds to record each view's laid-out edges and the pager
 * width, loads the background colors and sets up the pager. On every scroll callback the page
 * listener blends the background between neighbouring colors and calls layoutPageTransition, which
 * fades the views and slides them relative to the recorded edges. The confirm button becomes
 * clickable only on the last page; tapping it writes preference entries and closes the activity.
 */
package dorvidor.app.pureweather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.ui.fragment.PlaceholderFragment;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.ColorInterpolator;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.widget.IndicatorView;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {

    @BindView(R.id.view_pager) ViewPager mViewPager;

    @BindView(R.id.indicator_view) IndicatorView mIndicatorView;

    @BindView(R.id.root_layout) RelativeLayout mRootLayout;

    @BindView(R.id.tv_1) TextView mTv1;

    @BindView(R.id.tv_t1) TextView mTvT1;

    @BindView(R.id.iv_1) ImageView mIv1;

    @BindView(R.id.tv_2) TextView mTv2;

    @BindView(R.id.tv_t2) TextView mTvT2;

    @BindView(R.id.iv_2) ImageView mIv2;

    @BindView(R.id.tv_3) TextView mTv3;

    @BindView(R.id.tv_t3) TextView mTvT3;

    @BindView(R.id.iv_3) ImageView mIv3;

    @BindView(R.id.tv_4) TextView mTv4;

    @BindView(R.id.tv_t4) TextView mTvT4;

    @BindView(R.id.iv_4) ImageView mIv4;

    @BindView(R.id.tv_confirm) TextView mConfirmButton;

    /**
     * Pages in pager order. The adapter reads this list, so it must be filled before the adapter
     * is set, and its size of 4 sets both the page count and the indicator count.
     */
    ArrayList<Fragment> fragments;

    /**
     * Stays 0 until captureViewBounds' runnable runs; it sets how far right an incoming view
     * starts.
     */
    int pagerWidth;

    /**
     * Edges recorded once after layout. layoutPageTransition always offsets from these stored
     * values and never from a view's current position, so repeated scroll callbacks do not add up
     * their shifts.
     */
    int tv1Left, tv1Right,
            tvT1Left, tvT1Right,
            iv1Left, iv1Right;

    int tv2Left, tv2Right,
            tvT2Left, tvT2Right,
            iv2Left, iv2Right;

    int tv3Left, tv3Right,
            tvT3Left, tvT3Right,
            iv3Left, iv3Right;

    int tv4Left, tv4Right,
            tvT4Left, tvT4Right,
            iv4Left, iv4Right;

    /**
     * Indexed by page position modulo the array length.
     */
    int[] backgroundColors;

    public static void start(Context context) {
        Intent starter = new Intent(context, GuideActivity.class);
        context.startActivity(starter);
    }

    // Slides and fades the page contents at different speeds while the pager scrolls
    private void layoutPageTransition(int position, float positionOffset, int positionOffsetPixels) {
        // Three speeds for a page's three views: the first text moves by a quarter of the
        // distance, the second by a sixth, the image by an eighth. With pagerWidth 1080 and
        // positionOffsetPixels 540, steps are 270, 180, 135 and pixels 135, 90, 67 (integer
        // division). An outgoing first text sits 135 px left of its edge; the incoming one started
        // 270 px right, now sits 135 px right and reaches its recorded edge as the offset nears
        // the full width.
        int[] steps = new int[] {
                pagerWidth / 4,
                pagerWidth / 6,
                pagerWidth / 8,
        };
        int[] pixels = new int[] {
                positionOffsetPixels / 4,
                positionOffsetPixels / 6,
                positionOffsetPixels / 8,
        };
        // Disabled on every callback and re-enabled only in case 3, so the button cannot be tapped
        // while it is fading in or on earlier pages.
        mConfirmButton.setClickable(false);
        switch (position) {
            case 0:
                // Outgoing views fade as 1 - offset while incoming views fade in with the offset;
                // views of pages not involved in this scroll are set to alpha 0.
                mTv1.setAlpha((float) (1.0 - positionOffset));
                // layout() moves the view directly, keeping its top and bottom; a position set
                // this way holds only until the parent's next layout pass.
                mTv1.layout(tv1Left - pixels[0], mTv1.getTop(), tv1Right - pixels[0], mTv1.getBottom());
                mTvT1.setAlpha((float) (1.0 - positionOffset));
                mTvT1.layout(tvT1Left - pixels[1], mTvT1.getTop(), tvT1Right - pixels[1], mTvT1.getBottom());
                mIv1.setAlpha((float) (1.0 - positionOffset));
                mIv1.layout(iv1Left - pixels[2], mIv1.getTop(), iv1Right - pixels[2], mIv1.getBottom());
                mTv2.setAlpha(positionOffset);
                mTv2.layout(tv2Left + steps[0] - pixels[0], mTv2.getTop(), tv2Right + steps[0] - pixels[0], mTv2.getBottom());
                mTvT2.setAlpha(positionOffset);
                mTvT2.layout(tvT2Left + steps[1] - pixels[1], mTvT2.getTop(), tvT2Right + steps[1] - pixels[1], mTvT2.getBottom());
                mIv2.setAlpha(positionOffset);
                mIv2.layout(iv2Left + steps[2] - pixels[2], mIv2.getTop(), iv2Right + steps[2] - pixels[2], mIv2.getBottom());
                mTv3.setAlpha(0f);
                mTvT3.setAlpha(0f);
                mIv3.setAlpha(0f);
                mTv4.setAlpha(0f);
                mTvT4.setAlpha(0f);
                mIv4.setAlpha(0f);
                mConfirmButton.setAlpha(0f);
                break;
            case 1:
                mTv2.setAlpha((float) (1.0 - positionOffset));
                mTv2.layout(tv2Left - pixels[0], mTv2.getTop(), tv2Right - pixels[0], mTv2.getBottom());
                mTvT2.setAlpha((float) (1.0 - positionOffset));
                mTvT2.layout(tvT2Left - pixels[1], mTvT2.getTop(), tvT2Right - pixels[1], mTvT2.getBottom());
                mIv2.setAlpha((float) (1.0 - positionOffset));
                mIv2.layout(iv2Left - pixels[2], mIv2.getTop(), iv2Right - pixels[2], mIv2.getBottom());
                mTv3.setAlpha(positionOffset);
                mTv3.layout(tv3Left + steps[0] - pixels[0], mTv3.getTop(), tv3Right + steps[0] - pixels[0], mTv3.getBottom());
                mTvT3.setAlpha(positionOffset);
                mTvT3.layout(tvT3Left + steps[1] - pixels[1], mTvT3.getTop(), tvT3Right + steps[1] - pixels[1], mTvT3.getBottom());
                mIv3.setAlpha(positionOffset);
                mIv3.layout(iv3Left + steps[2] - pixels[2], mIv3.getTop(), iv3Right + steps[2] - pixels[2], mIv3.getBottom());
                mTv1.setAlpha(0f);
                mTvT1.setAlpha(0f);
                mIv1.setAlpha(0f);
                mTv4.setAlpha(0f);
                mTvT4.setAlpha(0f);
                mIv4.setAlpha(0f);
                mConfirmButton.setAlpha(0f);
                break;
            case 2:
                mTv3.setAlpha((float) (1.0 - positionOffset));
                mTv3.layout(tv3Left - pixels[0], mTv3.getTop(), tv3Right - pixels[0], mTv3.getBottom());
                mTvT3.setAlpha((float) (1.0 - positionOffset));
                mTvT3.layout(tvT3Left - pixels[1], mTvT3.getTop(), tvT3Right - pixels[1], mTvT3.getBottom());
                mIv3.setAlpha((float) (1.0 - positionOffset));
                mIv3.layout(iv3Left - pixels[2], mIv3.getTop(), iv3Right - pixels[2], mIv3.getBottom());
                mTv4.setAlpha(positionOffset);
                mTv4.layout(tv4Left + steps[0] - pixels[0], mTv4.getTop(), tv4Right + steps[0] - pixels[0], mTv4.getBottom());
                mTvT4.setAlpha(positionOffset);
                mTvT4.layout(tvT4Left + steps[1] - pixels[1], mTvT4.getTop(), tvT4Right + steps[1] - pixels[1], mTvT4.getBottom());
                mIv4.setAlpha(positionOffset);
                mIv4.layout(iv4Left + steps[2] - pixels[2], mIv4.getTop(), iv4Right + steps[2] - pixels[2], mIv4.getBottom());
                // The confirm button fades in together with page 4's views.
                mConfirmButton.setAlpha(positionOffset);
                mTv1.setAlpha(0f);
                mTvT1.setAlpha(0f);
                mIv1.setAlpha(0f);
                mTv2.setAlpha(0f);
                mTvT2.setAlpha(0f);
                mIv2.setAlpha(0f);
                break;
            // Position 3 is the last of the four pages: page 3's views are hidden and only here
            // does the button become tappable.
            case 3:
                mTv3.setAlpha(0f);
                mTvT3.setAlpha(0f);
                mIv3.setAlpha(0f);
                mConfirmButton.setClickable(true);
                break;
            default:
                break;
        }
    }

    private void initPager() {
        // The four pages are interchangeable placeholders; the visible content is the activity's
        // views moved above.
        fragments = new ArrayList<>();
        fragments.add(new PlaceholderFragment());
        fragments.add(new PlaceholderFragment());
        fragments.add(new PlaceholderFragment());
        fragments.add(new PlaceholderFragment());

        // Set after the list is filled because GuidePagerAdapter reads fragments.
        mViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // One interpolator reused for all callbacks; each call resets start, end and fraction
            // before interpolating.
            ColorInterpolator colorInterpolator = new ColorInterpolator();

            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the current page's color toward the next one by the offset. With 4 colors
                // and position 3, the end index wraps to (3 + 1) % 4 = 0, so the lookup stays in
                // range on the last page.
                colorInterpolator.setStartColor(backgroundColors[position % backgroundColors.length])
                        .setEndColor(backgroundColors[(position + 1) % backgroundColors.length])
                        .setFraction(positionOffset);
                int backgroundColor = colorInterpolator.interpolate();
                mRootLayout.setBackgroundColor(backgroundColor);
                // setNavigationBarColor exists only from API 21; older devices get only the
                // background change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(backgroundColor);
                }
                // Runs after the color update on every scroll frame and depends on the edges
                // captured by captureViewBounds.
                layoutPageTransition(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {}
        });

        mIndicatorView.attachToPager(mViewPager, false);
        mIndicatorView.setCount(fragments.size());
    }

    // Remembers the laid-out horizontal bounds of the page views once layout has run
    private void captureViewBounds() {
        // Posting defers the reads until after the pending layout pass, when getLeft, getRight and
        // getWidth report real positions; read directly in onCreate they would all be 0.
        mIv4.post(new Runnable() {
            @Override
            public void run() {
                tv1Left = mTv1.getLeft();
                tv1Right = mTv1.getRight();
                tvT1Left = mTvT1.getLeft();
                tvT1Right = mTvT1.getRight();
                iv1Left = mIv1.getLeft();
                iv1Right = mIv1.getRight();
                tv2Left = mTv2.getLeft();
                tv2Right = mTv2.getRight();
                tvT2Left = mTvT2.getLeft();
                tvT2Right = mTvT2.getRight();
                iv2Left = mIv2.getLeft();
                iv2Right = mIv2.getRight();
                tv3Left = mTv3.getLeft();
                tv3Right = mTv3.getRight();
                tvT3Left = mTvT3.getLeft();
                tvT3Right = mTvT3.getRight();
                iv3Left = mIv3.getLeft();
                iv3Right = mIv3.getRight();
                tv4Left = mTv4.getLeft();
                tv4Right = mTv4.getRight();
                tvT4Left = mTvT4.getLeft();
                tvT4Right = mTvT4.getRight();
                iv4Left = mIv4.getLeft();
                iv4Right = mIv4.getRight();
                pagerWidth = mViewPager.getWidth();
            }
        });
    }

    @OnClick(R.id.tv_confirm)
    void onConfirmButtonClick() {
        // Stores the version code as a string under "guide" and sets "guide_shown" before finish()
        // closes the activity.
        PreferenceUtil.putString(this, "guide", String.valueOf(AppUtils.getVersionCode(this)));
        PreferenceUtil.putBoolean(this, "guide_shown", true);
        finish();
    }

    /**
     * The back key does nothing here, so in this code the guide closes through the confirm
     * button's finish().
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order; the flag
        // hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        // This only queues the capture, so the edges and pagerWidth are still 0 when initPager
        // attaches the scroll listener.
        captureViewBounds();
        // Loaded before initPager so the listener has colors from its first callback.
        backgroundColors = getResources().getIntArray(R.array.array_guide_background_color);
        initPager();
        // Replaces the fourth page's first text with "v" followed by the version name.
        mTv4.setText("v" + AppUtils.getVersionName(this));
    }

    /**
     * getItem returns the same prebuilt fragment from the shared list each time instead of
     * creating one.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
