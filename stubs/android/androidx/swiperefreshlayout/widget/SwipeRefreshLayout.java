// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout (AndroidX SwipeRefreshLayout
// library), which no reachable registry serves. It holds one content view; pulling down from the
// content's top past a distance shows a spinner and calls the OnRefreshListener, and setRefreshing
// shows or hides the spinner.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends ViewGroup {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int SPINNER_SIZE_DP = 40;
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final ProgressBar mSpinner;
    private final int mTouchSlop;
    private final float mDensity;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        mSpinner = new ProgressBar(context);
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(GONE);
        addView(mSpinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // The spinner is hidden at once here, while the library animates it away when refreshing
        // ends.
        mSpinner.setTranslationY(0);
        mSpinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mSpinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int spinner = MeasureSpec.makeMeasureSpec((int) (SPINNER_SIZE_DP * mDensity), MeasureSpec.EXACTLY);
        mSpinner.measure(spinner, spinner);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                    getPaddingTop() + target.getMeasuredHeight());
        }
        int left = (getMeasuredWidth() - mSpinner.getMeasuredWidth()) / 2;
        int top = getPaddingTop() + (int) (16 * mDensity);
        mSpinner.layout(left, top, left + mSpinner.getMeasuredWidth(), top + mSpinner.getMeasuredHeight());
    }

    private boolean canPull() {
        View target = getTarget();
        return isEnabled() && !mRefreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Pulls are caught here only by intercepting touches while the content cannot scroll up.
        // The library also takes part in nested scrolling, which this stub does not.
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        float overscroll = (ev.getY() - mInitialY - mTouchSlop) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    mSpinner.setVisibility(overscroll > 0 ? VISIBLE : GONE);
                    mSpinner.setTranslationY(Math.min(overscroll, TRIGGER_DISTANCE_DP * mDensity) - TRIGGER_DISTANCE_DP * mDensity / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = mBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && overscroll > TRIGGER_DISTANCE_DP * mDensity;
                mBeingDragged = false;
                setRefreshing(trigger);
                if (trigger && mListener != null) {
                    mListener.onRefresh();
                }
                return false;
        }
        return true;
    }
}
