package dorvidor.app.pureweather.widget;

import android.view.View;

/**
 * Supplies the pull-to-refresh header of a RefreshableView: createHeaderView builds it,
 * initRefreshHeights sets the header height of each state, and onRefreshStateChanged follows the
 * state.
 */
public interface ItemViewProvider {

    View createHeaderView();

    void onRefreshStateChanged(View header, int state);

    boolean initRefreshHeights(int position);
}
