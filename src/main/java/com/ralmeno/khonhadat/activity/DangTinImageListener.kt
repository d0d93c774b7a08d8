/*
 * Handles taps from the image adapter on the posting screen. A tapped image is removed from the
 * activity's lsImages and the list is redrawn. The add button opens a dialog that forwards the
 * chosen source to the activity's camera or gallery picker.
 */
package com.ralmeno.khonhadat.activity

import androidx.recyclerview.widget.RecyclerView

import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.ImageDangTinAdapterListener
import com.ralmeno.khonhadat.fragment.PickImageDialogFragment

internal class DangTinImageListener(private val activity: DangTinRaoVatActivity) : ImageDangTinAdapterListener {

    override fun clickItem(position: Int) {
        // Position must be a valid index into lsImages; the whole adapter is refreshed because
        // later items shift down.
        activity.lsImages.removeAt(position)
        val recyclerView = activity.findViewById<RecyclerView>(R.id.mRecyclerViewImages)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun clickAddImage() {
        val pickImageDialog = PickImageDialogFragment.newInstance()
        pickImageDialog.setPickImageListener(object : PickImageDialogFragment.PickImageListener {
            override fun chooseCamera() {
                activity.choosePhotoFromCamera()
            }

            override fun chooGallery() {
                activity.choosePhotoFromGallery()
            }
        })
        pickImageDialog.show(activity.supportFragmentManager, "pick")
    }
}
