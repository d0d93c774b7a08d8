// Stand-in for androidx.core.view.ViewCompat (AndroidX Core library), which no reachable registry
// serves. On API 21 and later the real one hands this to the View, as here.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }
}
