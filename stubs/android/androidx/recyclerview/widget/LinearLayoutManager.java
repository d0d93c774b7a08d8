// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView library),
// which no reachable registry serves. It tells its RecyclerView to lay the items out one after
// another, vertically or horizontally, optionally from the end.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }
}
