// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat library), which no
// reachable registry serves. A FragmentActivity that can take a Toolbar as its action bar; the
// toolbar then shows the activity's title.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    public AppCompatActivity() {
    }

    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar == null) {
            mActionBar = null;
            return;
        }
        mActionBar = new ActionBar(toolbar);
        toolbar.setTitle(getTitle());
    }

    public ActionBar getSupportActionBar() {
        return mActionBar;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mActionBar != null) {
            mActionBar.getToolbar().setTitle(title);
        }
    }
}
