// Stand-in for the pull-to-refresh library module: wraps a refreshable view; a pull (see setRefreshing) calls the refresh listener.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    // the spinner shown at the end while a refresh runs
    private final ProgressBar mLoadingView;
    private Mode mMode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView = new ProgressBar(context);
        mLoadingView.setVisibility(GONE);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** A pull from the end: calls the refresh listener unless pulling is disabled or a refresh is still running. */
    public void setRefreshing() {
        if (mMode != Mode.DISABLED && !mRefreshing && mOnRefreshListener != null) {
            mRefreshing = true;
            mLoadingView.setVisibility(VISIBLE);
            mOnRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mLoadingView.setVisibility(GONE);
    }
}
