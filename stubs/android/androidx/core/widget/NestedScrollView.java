// Stand-in for androidx.core.widget.NestedScrollView (AndroidX Core library), which no reachable
// registry serves. The platform ScrollView does its work (vertical scrolling of one child,
// fullScroll, nested scrolling since API 21).
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
