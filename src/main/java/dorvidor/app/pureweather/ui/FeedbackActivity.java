/*
 * Shows a web feedback form in a WebView, with a progress bar tinted in the accent color. Link
 * clicks stay inside the WebView, downloads go to an external handler via ACTION_VIEW, and Back
 * steps through page history before closing the screen.
 */
package dorvidor.app.pureweather.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.AppUtils;

/**
 * 反馈界面
 */
public class FeedbackActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public int getLayoutId() { return R.layout.activity_feedback; }

    @Override
    public int getNavigationMode() { return 0; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.activity_title_feedback);
        bindViews();

        progressBar.getProgressDrawable().setColorFilter(AppUtils.getAccentColor(this), PorterDuff.Mode.SRC_IN);

        webView.loadUrl("http://form.mikecrm.com/PR1NH6");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled, and LOAD_NO_CACHE makes every load fetch from the network instead
        // of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); // 在当前页面加载该链接
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides at 100 and reappears with the new value on any later page load.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Download links open through an ACTION_VIEW intent for the URL instead of being
                // handled inside the WebView.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only when there is no earlier page does the
        // default handling close the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
