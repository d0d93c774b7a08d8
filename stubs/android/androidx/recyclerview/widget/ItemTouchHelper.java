// Stand-in for androidx.recyclerview.widget.ItemTouchHelper (AndroidX RecyclerView library), which
// no reachable registry serves. It does drag-to-reorder: a long press lifts an item, the item then
// follows the finger in the directions its Callback allows, and each time it lies over another item
// the Callback's onMove is asked to move it there. (Swipe-to-dismiss is not done: the app's Callback
// turns it off.)
package androidx.recyclerview.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    private static final int ACTION_STATE_SWIPE = 1;
    private static final int ACTION_STATE_DRAG = 2;
    private static final int DIRECTION_FLAG_COUNT = 8;
    private static final int ACTION_MODE_DRAG_MASK = 0xff << (DIRECTION_FLAG_COUNT * ACTION_STATE_DRAG);

    public abstract static class Callback {
        public Callback() {
        }

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(0, swipeFlags | dragFlags) | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        private static int makeFlag(int actionState, int directions) {
            return directions << (actionState * DIRECTION_FLAG_COUNT);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        /**
         * The library's helper calls onSwiped after an item is swiped away, when
         * isItemViewSwipeEnabled and the item's swipe flags allow it; this stub never handles
         * swipes, so onSwiped is never called and isItemViewSwipeEnabled is never read.
         */
        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }
    }

    private final Callback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView mRecyclerView;
    private RecyclerView.ViewHolder mPressed;
    private RecyclerView.ViewHolder mSelected;
    private int mDragFlags;
    private float mInitialX, mInitialY;
    private int mStartLeft, mStartTop;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.mItemTouchHelper = null;
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.mItemTouchHelper = this;
        }
    }

    private void startDrag() {
        RecyclerView.ViewHolder holder = mPressed;
        mPressed = null;
        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        int flags = mCallback.getMovementFlags(mRecyclerView, holder);
        mDragFlags = (flags & ACTION_MODE_DRAG_MASK) >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT);
        if (mDragFlags == 0) {
            return;
        }
        mSelected = holder;
        mStartLeft = holder.itemView.getLeft();
        mStartTop = holder.itemView.getTop();
        holder.itemView.setTranslationZ(8 * mRecyclerView.getResources().getDisplayMetrics().density);
        if (mRecyclerView.getParent() != null) {
            mRecyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
        return handle(rv, ev);
    }

    boolean onTouchEvent(RecyclerView rv, MotionEvent ev) {
        return handle(rv, ev);
    }

    private boolean handle(RecyclerView rv, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSelected == null) {
                    mInitialX = ev.getX();
                    mInitialY = ev.getY();
                    mHandler.removeCallbacks(mLongPress);
                    mPressed = rv.findHolderUnder(ev.getX(), ev.getY(), null);
                    if (mPressed != null && mCallback.isLongPressDragEnabled()) {
                        mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelected != null) {
                    drag(rv, ev);
                } else if (Math.hypot(ev.getX() - mInitialX, ev.getY() - mInitialY)
                        > ViewConfiguration.get(rv.getContext()).getScaledTouchSlop()) {
                    mHandler.removeCallbacks(mLongPress);
                    mPressed = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPress);
                mPressed = null;
                if (mSelected != null) {
                    endDrag();
                    return true;
                }
                break;
        }
        return mSelected != null;
    }

    /**
     * Unlike the library's helper, dragging an item near the list's edge does not scroll the list
     * here.
     */
    private void drag(RecyclerView rv, MotionEvent ev) {
        float dx = ev.getX() - mInitialX;
        float dy = ev.getY() - mInitialY;
        if ((mDragFlags & (LEFT | START)) == 0) dx = Math.max(0, dx);
        if ((mDragFlags & (RIGHT | END)) == 0) dx = Math.min(0, dx);
        if ((mDragFlags & UP) == 0) dy = Math.max(0, dy);
        if ((mDragFlags & DOWN) == 0) dy = Math.min(0, dy);
        View view = mSelected.itemView;
        view.setTranslationX(mStartLeft + dx - view.getLeft());
        view.setTranslationY(mStartTop + dy - view.getTop());
        // Until the last move is laid out, the items still stand where they were: wait for it.
        if (!rv.isLayoutRequested()) {
            float cx = mStartLeft + dx + view.getWidth() / 2f - rv.getScrollX();
            float cy = mStartTop + dy + view.getHeight() / 2f - rv.getScrollY();
            RecyclerView.ViewHolder target = rv.findHolderUnder(cx, cy, mSelected);
            if (target != null) {
                // The return value of onMove is ignored here; the library's helper calls the
                // Callback's onMoved only when onMove returns true.
                mCallback.onMove(rv, mSelected, target);
            }
        }
    }

    /**
     * The item snaps back to its laid-out place with no animation, while the library's helper
     * animates it back.
     */
    private void endDrag() {
        View view = mSelected.itemView;
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setTranslationZ(0);
        mSelected = null;
    }
}
