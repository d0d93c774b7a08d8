/*
 * Shows an AlertDialog whose title, message and button labels come from the bundle that
 * newInstance builds, and passes button taps to an optional MFDialogFragmentListener. A null or
 * empty text is left out, so an empty positive or negative label means that button is not added.
 * The caller must set the listener after creating the fragment; it is kept only in a field.
 * onStart runs after onCreateDialog and recolours both buttons.
 */
package com.ralmeno.khonhadat.custom

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class MFDialogFragment : DialogFragment() {

    var mFDialogFragmentListener: MFDialogFragmentListener? = null

    interface MFDialogFragmentListener {
        fun positiveClick()
        fun negativeClick()
    }

    /**
     * Has the same effect as assigning mFDialogFragmentListener directly.
     */
    fun setESDialogFragmentListener(listener: MFDialogFragmentListener) {
        mFDialogFragmentListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        val positive = arguments?.getString("positive")
        val negative = arguments?.getString("negative")
        val alertDialogBuilder = activity?.let {
            AlertDialog.Builder(it)
        }
        if (!title.isNullOrEmpty()) {
            alertDialogBuilder?.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            alertDialogBuilder?.setMessage(message)
        }
        if (!positive.isNullOrEmpty()) {
            // The lambda reads the listener when the button is tapped, so a listener set after the
            // dialog is shown still receives the tap.
            alertDialogBuilder?.setPositiveButton(positive) { _, _ -> mFDialogFragmentListener?.positiveClick() }
        }
        if (!negative.isNullOrEmpty()) {
            alertDialogBuilder?.setNegativeButton(negative) { _, _ -> mFDialogFragmentListener?.negativeClick() }
        }
        // The !! throws if the fragment has no activity when the dialog is created.
        return alertDialogBuilder!!.create()
    }

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#3d0c0c"))
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#3d0c0c"))
    }

    companion object {
        fun newInstance(title: String, message: String,
                        positive: String, negative: String): MFDialogFragment {
            val mFDialogFragment = MFDialogFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("positive", positive)
            bundle.putString("negative", negative)
            mFDialogFragment.arguments = bundle
            return mFDialogFragment
        }
    }
}
