// Stand-in for com.rd.PageIndicatorView (PageIndicatorView library), which no reachable registry
// serves. A row of dots, one per page of its ViewPager, the current page's dot highlighted; it
// follows the pager's page changes and its adapter's count.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private static final int RADIUS_DP = 6;
    private static final int PADDING_DP = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mSpacing;
    private final int mSelectedColor = Color.WHITE;
    private final int mUnselectedColor = Color.parseColor("#33ffffff");
    private ViewPager mViewPager;
    private PagerAdapter mObservedAdapter;
    private int mCount;
    private int mSelection;
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFromPager();
        }
    };
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The highlight jumps to the new dot without animation, unlike the library, which
            // animates the change according to its animation type.
            mSelection = position;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to View: this stub reads none of its own XML attributes, whereas
     * the library reads its colors, radius, padding, count and pager from them.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = (int) (RADIUS_DP * density);
        mSpacing = (int) (PADDING_DP * density);
    }

    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(mPageListener);
        }
        updateFromPager();
    }

    private void updateFromPager() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        if (adapter != mObservedAdapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
            }
            mObservedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(mAdapterObserver);
            }
        }
        mCount = adapter != null ? adapter.getCount() : 0;
        mSelection = mViewPager != null ? Math.min(mViewPager.getCurrentItem(), Math.max(0, mCount - 1)) : 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mCount == 0 ? 0 : mCount * 2 * mRadius + (mCount - 1) * mSpacing;
        width += getPaddingLeft() + getPaddingRight();
        int height = 2 * mRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = mCount == 0 ? 0 : mCount * 2 * mRadius + (mCount - 1) * mSpacing;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? mSelectedColor : mUnselectedColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
