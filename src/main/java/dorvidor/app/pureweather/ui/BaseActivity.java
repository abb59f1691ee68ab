/*
 * Common setup for the app's toolbar screens: a subclass supplies a layout id and may override
 * getMenuId and getNavigationMode, and onCreate applies the saved skin, sets the layout, binds
 * views and installs the toolbar as the action bar. A subclass's onCreate must call super first,
 * since toolbar, rootView and the support action bar exist only after it.
 */
package dorvidor.app.pureweather.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.ThemeUtil;

/**
 * 带工具栏的页面基类: 应用皮肤, 设置布局, 绑定控件, 工具栏和菜单
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected View rootView;

    /**
     * The layout must contain a view with id toolbar, because onCreate casts it and installs it as
     * the support action bar.
     */
    public abstract int getLayoutId();

    /**
     * 0 表示没有菜单
     */
    public int getMenuId() {
        return 0;
    }

    /**
     * 0 表示二级页面: 工具栏显示返回箭头
     */
    public int getNavigationMode() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 皮肤必须在 super.onCreate 之前设置, 默认皮肤为 8
        setTheme(ThemeUtil.getThemeResId(PreferenceUtil.getInt(this, "current_skin", 8)));
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The content root, which HomeActivity uses as the parent view for its snackbars.
        rootView = findViewById(android.R.id.content);
        // Bound after setContentView, so the annotated views exist when ButterKnife looks them up.
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getNavigationMode() == 0) {
            // Any non-zero mode leaves the arrow off; clicks on the arrow arrive as
            // android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
            // Returning true makes the inflated menu show.
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back, returning to the previous screen rather than to a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
