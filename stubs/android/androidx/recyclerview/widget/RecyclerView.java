// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView library), which no
// reachable registry serves. A non-recycling list: it creates and binds one item view per adapter
// position, lays them out in a line or grid per its LayoutManager, keeps them in step with the
// adapter's notify calls, scrolls by drag and tells its OnScrollListeners.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<RecyclerView> mObservers = new ArrayList<>();

        public Adapter() {
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(mObservers)) {
                rv.onDataSetChanged();
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (RecyclerView rv : new ArrayList<>(mObservers)) {
                rv.onItemMoved(fromPosition, toPosition);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (RecyclerView rv : new ArrayList<>(mObservers)) {
                rv.onItemRemoved(position);
            }
        }

        @SuppressWarnings("unchecked")
        final void bind(ViewHolder holder, int position) {
            holder.mPosition = position;
            onBindViewHolder((VH) holder, position);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class LayoutManager {
        int mOrientation = VERTICAL;
        int mSpanCount = 1;
        boolean mReverseLayout;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private Adapter<?> mAdapter;
    private LayoutManager mLayout;
    /** The holder at each adapter position, in order. */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    ItemTouchHelper mItemTouchHelper;
    private int mContentMain;
    private boolean mDispatchScrollAfterLayout;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private float mInitialX, mInitialY, mLastX, mLastY;
    private boolean mDragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        onDataSetChanged();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservers.remove(this);
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.mObservers.add(this);
        }
        onDataSetChanged();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    // ---- item views ----

    private ViewHolder createHolder(int position) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder holder = mAdapter.onCreateViewHolder(this, type);
        if (holder.itemView.getParent() != null) {
            throw new IllegalStateException("ViewHolder views must not be attached when created.");
        }
        holder.mItemViewType = type;
        return holder;
    }

    /** Brings the item views in line with the adapter: same-type views are bound again, others made. */
    void onDataSetChanged() {
        if (mAdapter == null || mLayout == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        while (mHolders.size() > count) {
            ViewHolder gone = mHolders.remove(mHolders.size() - 1);
            gone.mPosition = NO_POSITION;
            removeView(gone.itemView);
        }
        // Every adapter position gets its own holder, created and bound here whether it is on
        // screen or not, and no holder is ever recycled. The library creates and binds holders
        // only for the positions it shows, and reuses them as they scroll away.
        for (int i = 0; i < count; i++) {
            ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
            if (holder == null || holder.mItemViewType != mAdapter.getItemViewType(i)) {
                ViewHolder made = createHolder(i);
                if (holder != null) {
                    holder.mPosition = NO_POSITION;
                    removeView(holder.itemView);
                    mHolders.set(i, made);
                } else {
                    mHolders.add(made);
                }
                addView(made.itemView);
                holder = made;
            }
            mAdapter.bind(holder, i);
        }
        itemsChanged();
    }

    void onItemMoved(int from, int to) {
        if (mLayout == null || from < 0 || from >= mHolders.size() || to < 0 || to >= mHolders.size()) {
            return;
        }
        // The move here, and the removal in onItemRemoved, take effect at the next layout with no
        // animation. The library by default animates such changes with its item animator.
        mHolders.add(to, mHolders.remove(from));
        renumber();
        itemsChanged();
    }

    void onItemRemoved(int position) {
        if (mLayout == null || position < 0 || position >= mHolders.size()) {
            return;
        }
        ViewHolder gone = mHolders.remove(position);
        gone.mPosition = NO_POSITION;
        removeView(gone.itemView);
        renumber();
        itemsChanged();
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) {
            mHolders.get(i).mPosition = i;
        }
    }

    private void itemsChanged() {
        mDispatchScrollAfterLayout = true;
        requestLayout();
        invalidate();
    }

    /** The holder whose view lies under (x, y) in this view's coordinates, skipping one. */
    ViewHolder findHolderUnder(float x, float y, ViewHolder skip) {
        float cx = x + getScrollX();
        float cy = y + getScrollY();
        for (ViewHolder holder : mHolders) {
            View v = holder.itemView;
            if (holder != skip && cx >= v.getLeft() && cx < v.getRight() && cy >= v.getTop() && cy < v.getBottom()) {
                return holder;
            }
        }
        return null;
    }

    // ---- measure and layout ----

    private boolean isVertical() {
        return mLayout == null || mLayout.mOrientation == VERTICAL;
    }

    /** Child spec along the scrolling axis, as the real LayoutManager.getChildMeasureSpec does it. */
    private static int scrollingChildSpec(int parentSize, int parentMode, int padding, int childDimension) {
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (childDimension == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, parentSize - padding), parentMode);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private ViewHolder holderAt(int layoutIndex) {
        // With reverseLayout the last adapter item is placed first at the top, and scrolling
        // starts at the top. The library's reverse layout instead starts from the bottom edge,
        // with item 0 there.
        return mHolders.get(mLayout.mReverseLayout ? mHolders.size() - 1 - layoutIndex : layoutIndex);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int span = mLayout == null ? 1 : Math.max(1, mLayout.mSpanCount);
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int cellSpec = span == 1 ? MeasureSpec.makeMeasureSpec(crossAvail, crossMode)
                : MeasureSpec.makeMeasureSpec(crossAvail / span, crossMode == MeasureSpec.UNSPECIFIED ? crossMode : MeasureSpec.EXACTLY);
        int mainAvail = Math.max(0, MeasureSpec.getSize(mainSpec) - mainPad);
        int mainMode = MeasureSpec.getMode(mainSpec);

        int contentMain = 0, contentCross = 0, rowMain = 0, rowCross = 0;
        int n = mLayout == null ? 0 : mHolders.size();
        for (int i = 0; i < n; i++) {
            View child = holderAt(i).itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int crossMargins = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int mainMargins = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int crossChildSpec = getChildMeasureSpec(cellSpec, crossMargins, vertical ? lp.width : lp.height);
            int mainChildSpec = scrollingChildSpec(mainAvail, mainMode, mainMargins, vertical ? lp.height : lp.width);
            if (child.getVisibility() != GONE) {
                if (vertical) {
                    child.measure(crossChildSpec, mainChildSpec);
                } else {
                    child.measure(mainChildSpec, crossChildSpec);
                }
                rowMain = Math.max(rowMain, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainMargins);
                rowCross += (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossMargins;
            }
            if (i % span == span - 1 || i == n - 1) {
                contentMain += rowMain;
                contentCross = Math.max(contentCross, rowCross);
                rowMain = 0;
                rowCross = 0;
            }
        }
        mContentMain = contentMain;
        int crossSize = resolveSize(contentCross + crossPad, crossSpec);
        int mainSize = resolveSize(contentMain + mainPad, mainSpec);
        if (vertical) {
            setMeasuredDimension(Math.max(crossSize, getSuggestedMinimumWidth()), Math.max(mainSize, getSuggestedMinimumHeight()));
        } else {
            setMeasuredDimension(Math.max(mainSize, getSuggestedMinimumWidth()), Math.max(crossSize, getSuggestedMinimumHeight()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout != null) {
            boolean vertical = isVertical();
            int span = Math.max(1, mLayout.mSpanCount);
            int crossAvail = vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
            // The integer division leaves any remainder of the cross space unused at the end of
            // each row. The library's grid spreads that remainder over its spans, so its cells can
            // differ by a pixel.
            int cell = crossAvail / span;
            int main = vertical ? getPaddingTop() : getPaddingLeft();
            int n = mHolders.size();
            for (int rowStart = 0; rowStart < n; rowStart += span) {
                int rowEnd = Math.min(n, rowStart + span);
                int rowMain = 0;
                int cross = vertical ? getPaddingLeft() : getPaddingTop();
                for (int i = rowStart; i < rowEnd; i++) {
                    View child = holderAt(i).itemView;
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    int cellStart = span == 1 ? cross : (vertical ? getPaddingLeft() : getPaddingTop()) + (i - rowStart) * cell;
                    int left, top;
                    if (vertical) {
                        left = cellStart + lp.leftMargin;
                        top = main + lp.topMargin;
                        rowMain = Math.max(rowMain, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                    } else {
                        left = main + lp.leftMargin;
                        top = cellStart + lp.topMargin;
                        rowMain = Math.max(rowMain, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                    }
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                }
                main += rowMain;
            }
        }
        scrollTo(getScrollX(), getScrollY());
        if (mDispatchScrollAfterLayout) {
            mDispatchScrollAfterLayout = false;
            for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
                listener.onScrolled(this, 0, 0);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- scrolling ----

    private int maxScroll() {
        int extent = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, mContentMain - extent);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (isVertical()) {
            super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
        } else {
            super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? mContentMain : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : mContentMain;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return isVertical() ? super.computeHorizontalScrollExtent() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        float d = isVertical() ? ev.getY() - mInitialY : ev.getX() - mInitialX;
        float other = isVertical() ? ev.getX() - mInitialX : ev.getY() - mInitialY;
        // Unlike the library, a drag starts here only when the move along the scroll axis is
        // larger than the move across it, and only when the content is longer than the view, so
        // that maxScroll() > 0.
        if (!mDragging && Math.abs(d) > mTouchSlop && Math.abs(d) > Math.abs(other)
                && mLayout != null && maxScroll() > 0) {
            mDragging = true;
            mLastX = ev.getX();
            mLastY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mItemTouchHelper != null && mItemTouchHelper.onInterceptTouchEvent(this, ev)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mItemTouchHelper != null && mItemTouchHelper.onTouchEvent(this, ev)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfNeeded(ev)) {
                    scrollBy((int) (mLastX - ev.getX()), (int) (mLastY - ev.getY()));
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                break;
            // Lifting the finger stops the scroll at once and goes straight back to
            // SCROLL_STATE_IDLE. There is no fling, so SCROLL_STATE_SETTLING is never set, while
            // the library flings after a fast release and reports SETTLING until the fling ends.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return true;
    }
}
