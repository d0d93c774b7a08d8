// Stand-in for com.google.android.material.appbar.AppBarLayout (Material Components), which no
// reachable registry serves. A vertical LinearLayout that tells its OnOffsetChangedListeners how far
// it has been scrolled up: 0 when fully shown, down to minus its height when scrolled out, here
// taken from the scroll of the views that hold it.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final ArrayList<OnOffsetChangedListener> mListeners = new ArrayList<>();
    private Integer mLastOffset;
    private final ViewTreeObserver.OnScrollChangedListener mScrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            dispatchOffset(false);
        }
    };

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChanged);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        dispatchOffset(true);
    }

    private void dispatchOffset(boolean always) {
        int scrolled = 0;
        for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
            scrolled += ((View) p).getScrollY();
        }
        // Unlike Material's AppBarLayout, which moves through its CoordinatorLayout behaviour and
        // scrolls only children that have scroll flags, this offset is the summed scrollY of all
        // ancestors clamped to the full height, and scroll flags are ignored.
        int offset = -Math.max(0, Math.min(scrolled, getHeight()));
        if (!always && mLastOffset != null && mLastOffset == offset) {
            return;
        }
        mLastOffset = offset;
        for (OnOffsetChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onOffsetChanged(this, offset);
        }
    }
}
