// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library), which no
// reachable registry serves. It records operations and runs them on its FragmentManager, after the
// current message (commit) or at once (commitNow).
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int ADD = 1, REMOVE = 3, ATTACH = 6, DETACH = 7;

    private static final class Op {
        final int cmd;
        final Fragment fragment;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return doAddOp(0, fragment, tag, ADD);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, null, ADD);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAddOp(containerViewId, fragment, tag, ADD);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(REMOVE, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(ATTACH, fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(DETACH, fragment));
        return this;
    }

    public int commit() {
        markCommitted();
        mManager.enqueue(this);
        return -1;
    }

    /**
     * No saved-state check exists here, so commit and commitAllowingStateLoss act the same, unlike
     * AndroidX, where commit throws IllegalStateException after the host's state is saved.
     */
    public int commitAllowingStateLoss() {
        return commit();
    }

    public void commitNow() {
        markCommitted();
        run();
    }

    public void commitNowAllowingStateLoss() {
        commitNow();
    }

    private FragmentTransaction doAddOp(int containerViewId, Fragment fragment, String tag, int cmd) {
        if (tag != null && fragment.mTag != null && !tag.equals(fragment.mTag)) {
            throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + fragment.mTag + " now " + tag);
        }
        if (tag != null) {
            fragment.mTag = tag;
        }
        // A fragment already tied to another container id silently takes the new one here, unlike
        // AndroidX, which throws IllegalStateException.
        if (containerViewId != 0) {
            fragment.mContainerId = fragment.mFragmentId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void markCommitted() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
    }

    void run() {
        for (Op op : mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case ADD:
                    mManager.addFragment(f);
                    break;
                case REMOVE:
                    mManager.removeFragment(f);
                    break;
                case ATTACH:
                    mManager.setDetached(f, false);
                    break;
                case DETACH:
                    mManager.setDetached(f, true);
                    break;
            }
        }
    }
}
