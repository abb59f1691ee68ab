/*
 * Finds the text colour the system uses for notification titles. getTextColor picks one of two
 * strategies: for an AppCompatActivity it inflates the default notification layout and reads its
 * title TextView, and otherwise it renders a notification with a known title and searches for that
 * text. When android.R.id.title is absent, both fall back to a depth-first walk with visitViews.
 * Any exception yields Color.DKGRAY, and a null context yields 0.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取标题字体颜色辅助类
 */
public class TitleColorHelper {

    /**
     * Assigned from inside the visitor in resolveTitleTextColor, because an anonymous class cannot
     * assign a local variable; it keeps the last matching view's colour and keeps its previous
     * value, 0 at first, when nothing matches.
     */
    private int cachedTextColor;
    private Context context;

    public TitleColorHelper(Context context) {
        this.context = context;
    }

    /**
     * 尝试解析LayoutId,找到TextView R.id.title. 然后得到标题的颜色
     */
    private int resolveLayoutTextColor(Context context) {
        // Inflating the layout id of a freshly built notification gives the default template with
        // no title text set, so the title can only be found by id or guessed by text size.
        int layoutId = new NotificationCompat.Builder(context).build().contentView.getLayoutId();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        TextView titleView = (TextView) root.findViewById(android.R.id.title);
        if (titleView == null) {
            final List<TextView> views = new ArrayList<>();
            visitViews(root, new ViewVisitor() {
                @Override
                public void onVisit(View view) {
                    if (view instanceof TextView) {
                        views.add((TextView) view);
                    }
                }
            });
            // 找到最大字体的TextView
            float maxTextSize = Integer.MIN_VALUE;
            int index = 0;
            for (int i = 0, size = views.size(); i < size; i++) {
                TextView textView = views.get(i);
                float textSize = textView.getTextSize();
                if (textSize > maxTextSize) {
                    maxTextSize = textSize;
                    index = i;
                }
            }
            return views.get(index).getCurrentTextColor();
        }
        return titleView.getCurrentTextColor();
    }

    interface ViewVisitor {
        void onVisit(View view);
    }

    /**
     * Pre-order depth-first walk: each parent is visited before its children, and children are
     * visited in index order.
     */
    private void visitViews(View root, ViewVisitor visitor) {
        if (root == null || visitor == null) {
            return;
        }
        visitor.onVisit(root);
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                visitViews(viewGroup.getChildAt(i), visitor);
            }
        }
    }

    /**
     * 生成带固定标题文字的通知视图, 找到显示该文字的TextView并得到其颜色
     */
    private int resolveTitleTextColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("THIS_IS_TITLE");
        // apply() inflates the RemoteViews with the title text filled in; the FrameLayout only
        // serves as the parent for layout parameters.
        ViewGroup root = (ViewGroup) builder.build().contentView.apply(context, new FrameLayout(context));
        TextView titleView = (TextView) root.findViewById(android.R.id.title);
        if (titleView == null) {
            visitViews(root, new ViewVisitor() {
                @Override
                public void onVisit(View view) {
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        // Matching by text rather than by id finds the title even on templates
                        // where it uses another id.
                        if ("THIS_IS_TITLE".equals(textView.getText().toString())) {
                            cachedTextColor = textView.getCurrentTextColor();
                        }
                    }
                }
            });
            return cachedTextColor;
        } else {
            return titleView.getCurrentTextColor();
        }
    }

    public int getTextColor() {
        if (context == null) {
            return 0;
        }
        // Returned unchanged when either resolver throws.
        int color = Color.DKGRAY;
        try {
            if (context instanceof AppCompatActivity) {
                color = resolveLayoutTextColor(context);
            } else {
                color = resolveTitleTextColor(context);
            }
            return color;
        } catch (Exception e) {
            return color;
        }
    }
}
