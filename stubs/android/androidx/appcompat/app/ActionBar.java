// Stand-in for androidx.appcompat.app.ActionBar (AndroidX AppCompat library), which no reachable
// registry serves: the action bar that AppCompatActivity.setSupportActionBar makes of a Toolbar.
package androidx.appcompat.app;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

public class ActionBar {
    private final Toolbar mToolbar;
    private boolean mShowHome;

    ActionBar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    /** Shows the theme's up arrow as the toolbar's navigation icon, or takes it away. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        Drawable upIndicator = null;
        if (showHomeAsUp) {
            TypedArray a = mToolbar.getContext().obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
            upIndicator = a.getDrawable(0);
            a.recycle();
        }
        mToolbar.setNavigationIcon(upIndicator);
    }

    /**
     * The home area shows the bar's logo or icon; a Toolbar-made bar has neither unless one is set,
     * so, as in the real library, the flag only takes effect for one set later.
     */
    public void setDisplayShowHomeEnabled(boolean showHome) {
        mShowHome = showHome;
    }

    Toolbar getToolbar() {
        return mToolbar;
    }
}
