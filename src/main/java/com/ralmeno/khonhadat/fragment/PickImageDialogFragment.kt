package com.ralmeno.khonhadat.fragment

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks where the picture comes from and hands the choice to the listener; the host activity then
 * opens the camera or the gallery.
 */
class PickImageDialogFragment : DialogFragment() {

    private var pickImageListener: PickImageListener? = null

    interface PickImageListener {
        fun chooseCamera()
        fun chooGallery()
    }

    fun setPickImageListener(listener: PickImageListener) {
        pickImageListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Item 0 is the camera, item 1 the gallery; picking one closes the dialog.
        return AlertDialog.Builder(activity)
            .setTitle("Chọn ảnh")
            .setItems(arrayOf("Chụp ảnh", "Chọn ảnh từ thư viện")) { _, which ->
                if (which == 0) {
                    pickImageListener?.chooseCamera()
                } else {
                    pickImageListener?.chooGallery()
                }
            }
            .create()
    }

    companion object {
        fun newInstance(): PickImageDialogFragment {
            return PickImageDialogFragment()
        }
    }
}
