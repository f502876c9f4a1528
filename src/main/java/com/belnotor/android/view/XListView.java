package com.belnotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotor.android.R;
import com.belnotor.android.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is a plain view whose
 * height follows the pull; released past its full height it starts a refresh. The footer loads the
 * next page when tapped or when the list is scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** The header grows by the pull distance divided by this, so it feels heavier than the list. */
    private static final float PULL_RATIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        void onStartPullDown();
    }

    private IXListViewListener mListener;
    private View mHeader;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mFooter;
    private View mFooterContent;
    private TextView mFooterHint;
    private View mFooterProgress;
    private int mHeaderFullHeight;
    private int mTouchSlop;
    private boolean mEnablePull = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mPulling;
    private float mDownY;
    private int mLastFirst = -1;
    private int mLastCount = -1;
    private long mLastUpdate = System.currentTimeMillis();

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context ctx) {
        mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        mHeaderFullHeight = ScreenUtil.dip2px(60);
        mHeader = inflate(ctx, R.layout.xlistview_header, null);
        // A list measures a header of height 0 as wrap_content, so the pull sets the height of its
        // content instead.
        mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
        mHeaderContent.getLayoutParams().height = 0;
        mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
        // Added first, so it stays above any header the caller adds.
        addHeaderView(mHeader, null, false);

        mFooter = inflate(ctx, R.layout.xlistview_footer, null);
        mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint);
        mFooterProgress = mFooter.findViewById(R.id.xlistview_footer_progress);
        mFooter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullLoadEnable(false);
        calculateTime();
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after every header the caller added.
        if (getFooterViewsCount() == 0) {
            addFooterView(mFooter, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullEnable(boolean enable) {
        mEnablePull = enable;
        if (!enable) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * Shows or hides the footer. Callers turn it on again after a page arrives, so this also ends
     * a running load.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
        stopLoadMore();
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mLastUpdate = System.currentTimeMillis();
        }
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        mFooterProgress.setVisibility(GONE);
    }

    /** Refreshes the "last updated" label from the time the last refresh finished. */
    public void calculateTime() {
        long minutes = (System.currentTimeMillis() - mLastUpdate) / 60000;
        if (minutes < 1) {
            mHeaderTime.setText(R.string.xlistview_time_just_now);
        } else if (minutes < 60) {
            mHeaderTime.setText(getContext().getString(R.string.xlistview_time_minutes, minutes));
        } else if (minutes < 24 * 60) {
            mHeaderTime.setText(getContext().getString(R.string.xlistview_time_hours, minutes / 60));
        } else {
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mLastUpdate));
            mHeaderTime.setText(getContext().getString(R.string.xlistview_time_date, date));
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mLoading) {
            return;
        }
        mLoading = true;
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        mFooterProgress.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderContent.getLayoutParams().height = Math.max(height, 0);
        mHeaderContent.requestLayout();
        if (!mRefreshing) {
            mHeaderHint.setText(height >= mHeaderFullHeight ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                if (!mPulling && mEnablePull && !mRefreshing && dy > mTouchSlop && isAtTop()) {
                    // The gesture becomes a pull: the rows and the list itself stop tracking it.
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (mListener != null) {
                        mListener.onStartPullDown();
                    }
                }
                if (mPulling) {
                    setHeaderHeight((int) (dy / PULL_RATIO));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (mHeaderContent.getLayoutParams().height >= mHeaderFullHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderFullHeight);
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a real scroll of a list away from its top loads by itself: a list that fits on
        // screen waits for a tap on the footer, and a relayout in place (say after a failed page)
        // does not start another load.
        boolean moved = firstVisibleItem != mLastFirst || visibleItemCount != mLastCount;
        mLastFirst = firstVisibleItem;
        mLastCount = visibleItemCount;
        if (moved && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
