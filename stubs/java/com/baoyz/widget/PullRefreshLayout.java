// Replacement for the pull-to-refresh layout (library not served): pulling its one child down at the top past a threshold calls OnRefreshListener.onRefresh().
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

    public static final int STYLE_SMARTISAN = 4;

    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (96 * getResources().getDisplayMetrics().density);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    // Every style looks the same here: the child moves down while pulled and while refreshing.
    public void setRefreshStyle(int style) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Only shifts the child down by half the threshold, with no indicator or animation, unlike
        // the library, which draws a refresh indicator while refreshing.
        getChildAt(0).setTranslationY(refreshing ? threshold / 2 : 0);
    }

    private boolean canPull() {
        return !refreshing && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - startY > touchSlop && canPull();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pulled = event.getY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (canPull()) {
                    getChildAt(0).setTranslationY(Math.max(0, pulled / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (canPull()) {
                    boolean refresh = event.getActionMasked() == MotionEvent.ACTION_UP && pulled > threshold;
                    setRefreshing(refresh);
                    if (refresh && listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
