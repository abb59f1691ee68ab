/*
 * Full-screen screen that rebuilds the location database, with Back disabled. An AsyncTask clears
 * the saved cities, steps a progress bar from 1 to 100, then copies the database through
 * StorageUtils. On success it fades in a confirm button that leads to HomeActivity; on failure it
 * shows a toast and closes. onDestroy cancels the task if it is still running.
 */
package dorvidor.app.pureweather.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.StorageUtils;
import dorvidor.app.pureweather.util.ThemeUtil;

/**
 * 数据库更新界面
 */
public class DatabaseUpdateActivity extends AppCompatActivity {
    private ImageView updateIcon;
    private ImageView successIcon;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView confirmButton;
    private TextView tipText;
    private DatabaseUpdateTask updateTask;

    public static void start(Context context) {
        Intent intent = new Intent(context, DatabaseUpdateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Back does nothing; the screen is left only through confirm or the failure path.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to apply to the views; 8 is the value used
        // when no skin is stored.
        setTheme(ThemeUtil.getThemeResId(PreferenceUtil.getInt(this, "current_skin", 8)));
        super.onCreate(savedInstanceState);
        // 全屏
        Window window = this.getWindow();
        // The fullscreen flag is set before setContentView.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_database_update);
        bindViews();
        // 启动更新
        updateTask = new DatabaseUpdateTask();
        updateTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the sleep, and the loop's isCancelled check ends doInBackground.
        // A cancelled AsyncTask receives onCancelled instead of onPostExecute.
        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancel(true);
        }
    }

    private void bindViews() {
        int primaryColor = AppUtils.getPrimaryColor(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressBar.getProgressDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        updateIcon = (ImageView) findViewById(R.id.iv_update);
        successIcon = (ImageView) findViewById(R.id.iv_update_success);

        confirmButton = (TextView) findViewById(R.id.bt_confirm);
        // Below Lollipop the button background is tinted by hand with the primary color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            confirmButton.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        progressText = (TextView) findViewById(R.id.tv_progress_desc);
        tipText = (TextView) findViewById(R.id.tv_tip);
    }

    private void showSuccess() {
        progressText.setText(R.string.tip_database_update_success);
        // One fade-in instance drives the success icon, tip and button together. The second,
        // fade-out instance has fillAfter, so the update icon stays at zero alpha after it ends.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        successIcon.setVisibility(View.VISIBLE);
        successIcon.startAnimation(animation);
        tipText.setVisibility(View.VISIBLE);
        tipText.startAnimation(animation);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.startAnimation(animation);
        confirmButton.setClickable(true);
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        updateIcon.startAnimation(animation);
    }

    public void confirm(View view) {
        // finish() removes this screen so Back from HomeActivity does not return here.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    class DatabaseUpdateTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The saved cities and the area_selected flag are cleared before the progress loop and
            // the copy.
            CityCache.getInstance(DatabaseUpdateActivity.this).reset();
            PreferenceUtil.putBoolean(DatabaseUpdateActivity.this, "area_selected", false);
            // 假装进度
            for (int i = 1; i <= 100; i++) {
                // The loop takes about 3.5 s (100 steps of 35 ms) and checks for cancellation at
                // each step, returning false when cancelled.
                if(isCancelled()) return false;
                SystemClock.sleep(35);
                publishProgress(i);
            }
            // 更新数据库
            return StorageUtils.copyLocationDb(DatabaseUpdateActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The database version is written as 2 before the result is checked.
            PreferenceUtil.putInt(DatabaseUpdateActivity.this, "current_location_db_version", 2);
            if (success) showSuccess();
            else {
                Toast.makeText(DatabaseUpdateActivity.this, R.string.tip_database_update_fail,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] runs from 1 to 100 and drives both the bar and the formatted text.
            progressBar.setProgress(values[0]);
            progressText.setText(String.format(getString(R.string.tip_database_updating), values[0]));
        }
    }
}
