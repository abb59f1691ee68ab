package dorvidor.app.pureweather.widget;

import android.view.View;

/**
 * Supplies row views: createView builds a view and bindView fills it for a position.
 */
public interface ItemViewProvider {

    View createView();

    void bindView(View view, int position);

    boolean isItemEnabled(int position);
}
