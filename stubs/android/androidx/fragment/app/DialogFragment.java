// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment library), which no reachable
// registry serves. It makes its dialog before its view, puts the view in the dialog, shows the
// dialog while started and removes itself from its manager when the dialog is dismissed.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private Dialog mDialog;
    private boolean mViewDestroyed;
    private boolean mDismissed = true;

    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        if (mFragmentManager != null) {
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            dismiss();
        }
    }

    @Override
    LayoutInflater performGetLayoutInflater(Bundle savedInstanceState) {
        mViewDestroyed = false;
        mDialog = onCreateDialog(savedInstanceState);
        return mDialog.getLayoutInflater();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDialog == null) {
            return;
        }
        if (getView() != null) {
            mDialog.setContentView(getView());
        }
        mDialog.setOwnerActivity(getActivity());
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            // An undismissed dialog torn down with its view never reaches onDismiss here, unlike
            // AndroidX, which calls onDismiss when the fragment was not already dismissed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
