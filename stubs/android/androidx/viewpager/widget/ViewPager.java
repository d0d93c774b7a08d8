// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager library), which no reachable
// registry serves. Its pages come from its PagerAdapter and sit side by side, each the pager's
// size; the pager scrolls to show the current one, keeps offscreenPageLimit pages either side, and
// follows a horizontal drag to the next or previous page.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private float mInitialX, mInitialY, mLastX;
    private boolean mDragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                l.onPageSelected(item);
            }
        }
        // Unlike AndroidX, which animates to the new page once the pager has been laid out, this
        // stub jumps straight to it.
        scrollToCurrent();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    // ---- pages ----

    private void populate() {
        if (mAdapter == null) {
            return;
        }
        // AndroidX throws IllegalStateException when getCount changes without a
        // notifyDataSetChanged call; this stub does no such check.
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) {
            mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCurItem = mCurItem;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else {
                if (ii.position == mCurItem) {
                    newCurItem = newPos;
                }
                ii.position = newPos;
            }
        }
        mAdapter.finishUpdate(this);
        newCurItem = Math.max(0, Math.min(newCurItem, count - 1));
        boolean changed = newCurItem != mCurItem;
        mCurItem = newCurItem;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
                l.onPageSelected(mCurItem);
            }
        }
        scrollToCurrent();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent() {
        scrollTo(mCurItem * pageWidth(), 0);
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int ws = MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            if (ii != null && child.getVisibility() != GONE) {
                // There is no page margin here: AndroidX adds the gap set by setPageMargin between
                // pages and sizes each page by the adapter's getPageWidth.
                int left = getPaddingLeft() + ii.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (!mDragging) {
            scrollToCurrent();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        int position = l / width;
        int offsetPixels = l - position * width;
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    // ---- dragging ----

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mInitialX;
        float dy = ev.getY() - mInitialY;
        // AndroidX starts a drag only when the horizontal move is more than twice the vertical
        // one, and it first lets a child that can scroll horizontally take the gesture; here any
        // move past the slop that is more horizontal than vertical drags the pager.
        if (!mDragging && mAdapter != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (mDragging) {
                    int width = pageWidth();
                    int max = (mAdapter.getCount() - 1) * width;
                    // This reads only the first pointer's x, while AndroidX follows the active
                    // pointer through multi-touch.
                    int x = (int) Math.max(0, Math.min(max, getScrollX() + mLastX - ev.getX()));
                    mLastX = ev.getX();
                    scrollTo(x, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int width = pageWidth();
                    int shift = getScrollX() - mCurItem * width;
                    int target = mCurItem;
                    // AndroidX also uses fling velocity and distance to pick the target page; here
                    // only a shift of more than a third of the page turns it. For example, with a
                    // width of 900, scrolling 301 px past the current page moves to the next page,
                    // and 300 px stays put.
                    if (width > 0 && Math.abs(shift) > width / 3) {
                        target += shift > 0 ? 1 : -1;
                    }
                    // AndroidX stays in SETTLING while it animates to the page; here SETTLING and
                    // IDLE are reported one right after the other.
                    setScrollState(SCROLL_STATE_SETTLING);
                    setCurrentItem(target);
                    scrollToCurrent();
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        return true;
    }
}
