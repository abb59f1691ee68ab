/*
 * Launches the app as a home screen would and follows every activity it starts, giving each about
 * six seconds of real time while the main looper is advanced. It then prints the visible texts of
 * the last activity and renders its window into a PNG. The 720×1280 size matches the configured
 * 360dp×640dp screen at xhdpi, where one dp is two pixels.
 */
package dorvidor.app.pureweather;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动应用 (README 的启动命令): 像桌面启动器那样打开清单里的 MAIN/LAUNCHER 页面, 替身服务器在运行,
 * 跟随应用打开的页面, 稍等片刻后打印屏幕上的文字并把截图存到 target/start-screen.png. 不是测试, 不做断言
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity, the same entry a launcher uses.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = open(launch);
        // 应用打开的页面 (地区库更新等) 像系统那样依次打开, 每个都等它稳定下来
        Intent next;
        // Each started intent is taken once and in order, so a chain of activities opens one after
        // another and top ends as the last one.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            top = open(next);
        }

        System.out.println("== " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        // EXACTLY specs force the decor view to the full screenshot size before layout and
        // drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws Exception {
        // setup() drives the activity through create, start, resume and visible, as a real launch
        // does.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // A fixed wait, not a real condition: the Callable only reports that six real seconds have
        // passed, and idleUntil keeps advancing the looper until then.
        final long settled = System.currentTimeMillis() + 6000;
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        return activity;
    }

    private static void printTexts(View view) {
        // Hidden or gone views and everything under them are skipped, so only text a user could
        // see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
