// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment library), which no
// reachable registry serves. It drives its fragments from its own lifecycle, makes the fragments of
// <fragment android:name=... android:id=...> layout tags, and routes activity results to the
// fragment that asked.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class FragmentActivity extends Activity {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    final FragmentManager mFragments = new FragmentManager(this, null);
    private final SparseArray<Fragment> mResultFragments = new SparseArray<>();
    private int mNextResultIndex;

    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.moveTo(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.execPending();
        mFragments.moveTo(Fragment.ACTIVITY_CREATED);
        mFragments.moveTo(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.execPending();
        mFragments.moveTo(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveTo(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveTo(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.moveTo(Fragment.INITIALIZING);
    }

    /** Makes the fragment of a {@code <fragment>} tag; other tags go to the platform. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String fname = attrs.getAttributeValue(ANDROID_NS, "name");
        if (fname == null) {
            fname = attrs.getAttributeValue(null, "class");
        }
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        // Throws when the tag has neither an id nor a tag, even if its parent has an id, unlike
        // AndroidX, which accepts the parent's id and looks the fragment up by it.
        if (id == View.NO_ID && tag == null) {
            throw new IllegalArgumentException(attrs.getPositionDescription()
                    + ": Must specify unique android:id, android:tag, or have a parent with an id for " + fname);
        }
        Fragment fragment = id != View.NO_ID ? mFragments.findFragmentById(id) : null;
        if (fragment == null && tag != null) {
            fragment = mFragments.findFragmentByTag(tag);
        }
        if (fragment == null) {
            try {
                fragment = (Fragment) Class.forName(fname, true, getClassLoader()).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to instantiate fragment " + fname, e);
            }
            fragment.mFragmentId = id;
            fragment.mContainerId = parent != null ? parent.getId() : 0;
            fragment.mTag = tag;
            fragment.mFragmentManager = mFragments;
            mFragments.mFragments.add(fragment);
            mFragments.moveToState(fragment, Fragment.CREATED);
        }
        if (fragment.mView == null) {
            fragment.performCreateView(parent instanceof ViewGroup ? (ViewGroup) parent : null, false);
        }
        if (fragment.mView == null) {
            throw new IllegalStateException("Fragment " + fname + " did not create a view.");
        }
        if (id != View.NO_ID) {
            fragment.mView.setId(id);
        }
        if (fragment.mView.getTag() == null) {
            fragment.mView.setTag(tag);
        }
        mFragments.moveToExpectedState(fragment);
        return fragment.mView;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        int index = mNextResultIndex++;
        mResultFragments.put(index, fragment);
        // The mask silently drops a requestCode's bits above the lower 16, unlike AndroidX, which
        // throws IllegalArgumentException for such codes.
        startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0) {
            Fragment fragment = mResultFragments.get(index);
            mResultFragments.remove(index);
            if (fragment != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
