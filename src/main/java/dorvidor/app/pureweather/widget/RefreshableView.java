/*
 * Wraps the layout's own children in a vertical LinearLayout and inserts a header from an
 * ItemViewProvider at index 0 with height zero. Touches are intercepted only when the last child
 * cannot scroll up and the finger has moved down past the touch slop. onTouchEvent then grows the
 * header by half the drag and switches between the pulling and arrived states. Releasing in the
 * arrived state expands the header to the refreshing height and ignores touches until
 * finishRefresh collapses it. setRefreshableHelper must run before beginRefresh, finishRefresh or
 * setRefreshState, because it creates the header and sets helper.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器: 顶部是 ItemViewProvider 提供的头部, 下面是布局中的内容.
 * 内容滚到顶部后继续下拉会拉出头部, 拉过 "到达" 高度后松手进入刷新状态 (STATE_REFRESHING = 36).
 * 每次状态变化都交给 helper.onRefreshStateChanged(头部, 状态)
 */
public class RefreshableView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_ARRIVED = 2;
    public static final int STATE_REFRESHING = 36;

    private ItemViewProvider helper;
    private View header;
    /**
     * Measured with no size limit before the header is attached, so it holds the header's natural
     * height, readable through getOriginRefreshHeight.
     */
    private int originRefreshHeight;
    private int normalHeight;
    private int refreshingHeight;
    private int arrivedHeight;
    private int state = STATE_NORMAL;
    private float downY;
    private final int touchSlop;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 创建头部, 量出其原始高度, 再由 helper.initRefreshHeights 设定各状态的高度
     */
    public void setRefreshableHelper(ItemViewProvider helper) {
        this.helper = helper;
        header = helper.createHeaderView();
        // Both specs are UNSPECIFIED, so the header reports its full natural height even though it
        // is added with height 0 just below.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        originRefreshHeight = header.getMeasuredHeight();
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // normalHeight is read right after this call, so heights stored through the setters during
        // it decide the starting header height; otherwise the header starts at 0.
        helper.initRefreshHeights(0);
        setHeaderHeight(normalHeight);
    }

    public int getOriginRefreshHeight() {
        return originRefreshHeight;
    }

    public void setRefreshNormalHeight(int height) {
        normalHeight = height;
    }

    public void setRefreshingHeight(int height) {
        refreshingHeight = height;
    }

    public void setRefreshArrivedStateHeight(int height) {
        arrivedHeight = height;
    }

    /**
     * 展开头部到刷新高度
     */
    public void beginRefresh() {
        setHeaderHeight(refreshingHeight);
    }

    public void setRefreshState(int state) {
        this.state = state;
        helper.onRefreshStateChanged(header, state);
    }

    /**
     * 收起头部, 回到普通状态
     */
    public void finishRefresh() {
        setHeaderHeight(normalHeight);
        setRefreshState(STATE_NORMAL);
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        // The clamp at 0 matters when pulled is negative after an upward drag: the header
        // collapses instead of getting a negative height, which LayoutParams would read as
        // MATCH_PARENT or WRAP_CONTENT.
        params.height = Math.max(height, 0);
        header.setLayoutParams(params);
    }

    /**
     * 内容已在顶部 (不能再向上滚) 且手指向下移动时接管触摸
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches go straight to the content, so the header cannot be dragged
        // again until finishRefresh.
        if (helper == null || state == STATE_REFRESHING) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The header sits at index 0, so the last child is the content whose scroll
                // position decides whether a pull may start.
                View content = getChildAt(getChildCount() - 1);
                return event.getY() - downY > touchSlop && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper == null || state == STATE_REFRESHING) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // downY comes from the ACTION_DOWN seen here or in onInterceptTouchEvent, and
                // halving damps the drag: a 120 px drag gives pulled 60, and with arrivedHeight 50
                // the state becomes ARRIVED.
                int pulled = (int) ((event.getY() - downY) / 2);
                setHeaderHeight(normalHeight + pulled);
                int newState = pulled >= arrivedHeight ? STATE_ARRIVED : STATE_PULLING;
                // Only a real change notifies the helper, so further moves within the same state
                // make no callback.
                if (newState != state) setRefreshState(newState);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a release: only the arrived state starts a refresh, and any
                // other state collapses back to normalHeight.
                if (state == STATE_ARRIVED) {
                    beginRefresh();
                    setRefreshState(STATE_REFRESHING);
                } else {
                    finishRefresh();
                }
                return true;
        }
        return false;
    }
}
