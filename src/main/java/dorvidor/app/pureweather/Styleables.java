package dorvidor.app.pureweather;

/**
 * 自定义控件读取的属性组. CustomView 的下标与 res/values/attrs.xml 中属性的声明顺序一致
 */
public final class Styleables {
    public static final class ViewStyleables {
        public static final int[] CustomView = R.styleable.CustomView;
    }
}
