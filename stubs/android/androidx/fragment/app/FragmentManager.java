// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment library), which no reachable
// registry serves. It keeps the fragments of an activity (or of a parent fragment), runs their
// transactions and moves each fragment to the state of its host.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExecScheduled;
    int mState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            Fragment f = mFragments.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            Fragment f = mFragments.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    // ---- transactions ----

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        if (!mExecScheduled) {
            mExecScheduled = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mExecScheduled = false;
                    execPending();
                }
            });
        }
    }

    void execPending() {
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
        }
    }

    void addFragment(Fragment f) {
        if (f.mFragmentManager != null && f.mFragmentManager != this) {
            throw new IllegalStateException("Fragment " + f + " is already added to another FragmentManager");
        }
        f.mFragmentManager = this;
        f.mRemoved = false;
        // Adding a fragment that is already in the list is ignored here, unlike AndroidX, which
        // throws IllegalStateException.
        if (!mFragments.contains(f)) {
            mFragments.add(f);
        }
        moveToExpectedState(f);
    }

    void removeFragment(Fragment f) {
        f.mRemoved = true;
        moveToExpectedState(f);
        mFragments.remove(f);
        f.mFragmentManager = null;
    }

    void setDetached(Fragment f, boolean detached) {
        f.mDetached = detached;
        moveToExpectedState(f);
    }

    // ---- states ----

    /** Moves this manager (and so every fragment in it) to a host state. */
    void moveTo(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mFragments)) {
            moveToExpectedState(f);
        }
    }

    void moveToExpectedState(Fragment f) {
        int target = mState;
        if (f.mRemoved) {
            target = Fragment.INITIALIZING;
        } else if (f.mDetached) {
            target = Math.min(target, Fragment.CREATED);
        }
        moveToState(f, target);
    }

    void moveToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttachAndCreate(mHost, this);
                    break;
                case Fragment.CREATED:
                    if (f.mView == null) {
                        ViewGroup container = null;
                        if (f.mContainerId != 0) {
                            View found = mParent != null ? mParent.requireView().findViewById(f.mContainerId)
                                    : mHost.findViewById(f.mContainerId);
                            if (!(found instanceof ViewGroup)) {
                                throw new IllegalArgumentException("No view found for id 0x"
                                        + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                            }
                            container = (ViewGroup) found;
                        }
                        f.performCreateView(container, true);
                    }
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                case Fragment.STARTED:
                    f.performResume();
                    break;
                default:
                    return;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.performDestroyAndDetach();
                    break;
                default:
                    return;
            }
        }
    }
}
