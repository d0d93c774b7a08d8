// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment library), which no reachable
// registry serves. Its FragmentManager drives it through the real callback order from the host
// activity's own lifecycle; it keeps its arguments and view and starts activities for its host.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    int mFragmentId;
    int mContainerId;
    String mTag;
    boolean mRemoved;
    boolean mDetached;
    boolean mCalled;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public View getView() {
        return mView;
    }

    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            if (mHost == null) {
                throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
            }
            mChildFragmentManager = new FragmentManager(mHost, this);
            mChildFragmentManager.moveTo(mState);
        }
        return mChildFragmentManager;
    }

    public void startActivity(Intent intent) {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mFragmentId != 0 ? " id=0x" + Integer.toHexString(mFragmentId) : "")
                + (mTag != null ? " tag=" + mTag : "") + "}";
    }

    // ---- driven by FragmentManager ----

    /** The inflater handed to onCreateView; DialogFragment makes its dialog here. */
    LayoutInflater performGetLayoutInflater(Bundle savedInstanceState) {
        return mHost.getLayoutInflater();
    }

    private void check(String callback) {
        if (!mCalled) {
            // Throws IllegalStateException here, unlike AndroidX, which reports a missing super
            // call with its SuperNotCalledException.
            throw new IllegalStateException("Fragment " + this + " did not call through to super." + callback + "()");
        }
    }

    void performAttachAndCreate(FragmentActivity host, FragmentManager manager) {
        mHost = host;
        mFragmentManager = manager;
        mCalled = false;
        onAttach(host);
        check("onAttach");
        mCalled = false;
        // Every callback gets null as saved state here, and nothing is saved or restored, unlike
        // AndroidX, which passes the saved Bundle after the fragment is recreated.
        onCreate(null);
        check("onCreate");
        mState = CREATED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(CREATED);
        }
    }

    /** Makes the view; a fragment from a layout tag gets its parent as container but is not added to it. */
    void performCreateView(ViewGroup container, boolean addToContainer) {
        LayoutInflater inflater = performGetLayoutInflater(null);
        mView = onCreateView(inflater, container, null);
        if (mView != null) {
            if (addToContainer && container != null) {
                container.addView(mView);
            }
            onViewCreated(mView, null);
        }
    }

    void performActivityCreated() {
        mCalled = false;
        onActivityCreated(null);
        check("onActivityCreated");
        mState = ACTIVITY_CREATED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(ACTIVITY_CREATED);
        }
    }

    void performStart() {
        mCalled = false;
        onStart();
        check("onStart");
        mState = STARTED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(STARTED);
        }
    }

    void performResume() {
        mCalled = false;
        onResume();
        check("onResume");
        mState = RESUMED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(RESUMED);
        }
    }

    void performPause() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(STARTED);
        }
        mCalled = false;
        onPause();
        check("onPause");
        mState = STARTED;
    }

    void performStop() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(ACTIVITY_CREATED);
        }
        mCalled = false;
        onStop();
        check("onStop");
        mState = ACTIVITY_CREATED;
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(CREATED);
        }
        mCalled = false;
        onDestroyView();
        check("onDestroyView");
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        mState = CREATED;
    }

    void performDestroyAndDetach() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveTo(INITIALIZING);
        }
        mCalled = false;
        onDestroy();
        check("onDestroy");
        mCalled = false;
        onDetach();
        check("onDetach");
        mState = INITIALIZING;
        mHost = null;
        mChildFragmentManager = null;
    }
}
