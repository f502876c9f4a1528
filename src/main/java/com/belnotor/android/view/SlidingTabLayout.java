/*
 * Builds a horizontally scrolling row of tabs for a ViewPager and keeps the highlighted tab in
 * step with the pager. setViewPager rebuilds the strip from the pager's adapter, wires each tab's
 * click to setCurrentItem, and registers a page listener that calls select; select also runs once
 * for the current page. select recolours the tabs, scrolls the chosen one toward the centre and
 * invalidates, and dispatchDraw then paints the underline beneath the tab at mSelected.
 * setDistributeEvenly has to be called before setViewPager, because the flag is read only while
 * the tabs are added.
 */
package com.belnotor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnotor.android.R;
import com.belnotor.android.util.ScreenUtil;

/**
 * Tab strip for a ViewPager: one TextView per page titled by the adapter's getPageTitle. Tapping a
 * tab selects its page; the selected tab is coloured and underlined and follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private LinearLayout mStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    /**
     * Index of the tab the underline is drawn under; it is 0 until select first runs.
     */
    private int mSelected;
    private Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;

    public SlidingTabLayout(Context context) {
        super(context);
        initView(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context ctx) {
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to this view's width when the tabs are narrower, which
        // the weighted tabs need in order to share the space.
        setFillViewport(true);
        mStrip = new LinearLayout(ctx);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(getResources().getColor(R.color.orange));
        mIndicatorHeight = ScreenUtil.dip2px(3);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter gives an empty strip instead of failing on getCount.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(ScreenUtil.dip2px(16), 0, ScreenUtil.dip2px(16), 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width equally among the tabs; otherwise each tab is
            // as wide as its text plus 16dp of padding on each side.
            mStrip.addView(tab, mDistributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            TextView tab = (TextView) mStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(i == position ? R.color.orange : R.color.text_dark));
        }
        View tab = mStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a 100px tab at left 400 in a 300px view scrolls to 400 - (300 -
            // 100) / 2 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mStrip.getChildAt(mSelected);
        if (tab != null) {
            // Tab positions are relative to the strip, so the strip's offset is added; the bar
            // fills the bottom mIndicatorHeight pixels.
            int left = mStrip.getLeft() + tab.getLeft();
            canvas.drawRect(left, getHeight() - mIndicatorHeight, left + tab.getWidth(), getHeight(), mIndicatorPaint);
        }
    }
}
