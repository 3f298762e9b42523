/*
 * Builds one TextView tab per adapter page in a horizontal strip and paints a colored underline
 * under the current pager position. setPagerWidth must come before setViewPager, because every tab
 * is laid out with mPagerWidth and the underline and centering math use it too. onPageScrolled and
 * onPageSelected store mPosition and mOffset, and dispatchDraw turns them into the underline's
 * left edge.
 */
package com.quavidex.alicsmart.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidex.alicsmart.R;

/**
 * Tab strip over a ViewPager: one fixed-width tab per page title and an underline that follows
 * the pages. The host stays the pager's listener and forwards the page callbacks here.
 */
public class ViewPagerTabs extends HorizontalScrollView {
    private final LinearLayout mStrip;
    private final Paint mPaint = new Paint();
    private ViewPager mViewPager;
    private int mPagerWidth;
    private int mPosition;
    private float mOffset;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        // The strip wraps its width so it can grow wider than this view and scroll.
        // setFillViewport stretches it when the tabs are narrower.
        addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mPaint.setColor(getResources().getColor(R.color.color_pink));
    }

    public void setPagerWidth(int width) {
        mPagerWidth = width;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i for the click listener, which moves the pager to this tab's page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mStrip.addView(tab, new LinearLayout.LayoutParams(mPagerWidth, LayoutParams.MATCH_PARENT));
        }
        // Colors the tabs and places the underline for the page already showing, without waiting
        // for a pager callback.
        onPageSelected(viewPager.getCurrentItem());
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    /**
     * The host calls this from its own pager listener. The centering scroll below works like this:
     * with tabs 200 wide, a strip 500 wide and position 3, it scrolls to 600 - 150 = 450, so tab 3
     * (600 to 800) has its middle, 700, at the view's middle, 450 + 250.
     */
    public void onPageSelected(int position) {
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            ((TextView) mStrip.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.color_pink : R.color.gray));
        }
        // Keep the selected tab in the middle when the tabs are wider than the strip
        smoothScrollTo(position * mPagerWidth - (getWidth() - mPagerWidth) / 2, 0);
        mPosition = position;
        // A zero offset snaps the underline onto the selected tab even if no scroll callback
        // follows.
        mOffset = 0;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The left edge is (page + fraction) times the tab width. For position 1, offset 0.5 and
        // width 200 it is 300, halfway between tabs 1 and 2. The bar covers the bottom sixteenth
        // of the height and is drawn after the children, so it lies over them.
        float left = (mPosition + mOffset) * mPagerWidth;
        canvas.drawRect(left, getHeight() - getHeight() / 16f, left + mPagerWidth, getHeight(), mPaint);
    }
}
