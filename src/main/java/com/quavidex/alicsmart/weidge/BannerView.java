/*
 * A self-posting Runnable advances the pager and wraps back to the first page, while dispatchDraw
 * paints one dot per image over the pages. setList installs a fresh adapter over the given list
 * and restarts the timer. The adapter reads mList directly, so the list should not change size
 * later without another setList.
 */
package com.quavidex.alicsmart.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Banner carousel: one image per URL, turning every 3 s, with page dots at the bottom.
 */
public class BannerView extends ViewPager {
    private static final int INTERVAL = 3000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mList;
    private OnBannerItemClickListener mListener;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps back to the first page: with three images, page 2 moves to (2 + 1)
            // % 3 = 0.
            setCurrentItem((getCurrentItem() + 1) % mList.size());
            // Posting itself again keeps the loop going until removeCallbacks stops it.
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<String> list) {
        mList = list;
        setAdapter(new BannerAdapter());
        // Any pending turn is cancelled first, so repeated setList calls never run two loops at
        // once; a single image gets no timer.
        removeCallbacks(mTurn);
        if (list.size() > 1) {
            postDelayed(mTurn, INTERVAL);
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the posted Runnable does not keep running for a view that has left the
        // window.
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mList == null) {
            return;
        }
        // The canvas is scrolled with the pages, so the dots are drawn from getScrollX()
        float r = getHeight() / 40f;
        // Dots sit 3r apart, so the first is offset by half the span. A view 1080 wide and 400
        // high with three images gives r = 10 and dots at 510, 540 and 570 (plus scrollX), at y =
        // 370.
        float x = getScrollX() + getWidth() / 2f - (mList.size() - 1) * 1.5f * r;
        for (int i = 0; i < mList.size(); i++) {
            mPaint.setColor(i == getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * 3 * r, getHeight() - 3 * r, r, mPaint);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(mList.get(position), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(position);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerItemClickListener {
        void onClick(int position);
    }
}
