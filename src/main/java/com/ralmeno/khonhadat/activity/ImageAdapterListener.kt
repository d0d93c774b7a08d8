/*
 * Handles taps in the listing's image list: removing an image from activity.lsImages, or opening
 * PickImageDialogFragment so the activity takes a new photo from the camera or the gallery.
 */
package com.ralmeno.khonhadat.activity

import androidx.recyclerview.widget.RecyclerView
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.ImageDangTinAdapterListener
import com.ralmeno.khonhadat.fragment.PickImageDialogFragment

class ImageAdapterListener internal constructor(private val activity: EditTinRaoVatActivity) :
    ImageDangTinAdapterListener {
    override fun clickItem(position: Int) {
        // position must be a valid index in lsImages, otherwise removeAt throws.
        activity.lsImages.removeAt(position)
        val recyclerView = activity.findViewById<RecyclerView>(R.id.mRecyclerViewImages)
        // The whole list is rebound, since every image after the removed one shifts down one
        // position.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun clickAddImage() {
        val addPicDialog = PickImageDialogFragment.newInstance()
        addPicDialog.setPickImageListener(object : PickImageDialogFragment.PickImageListener {
            override fun chooseCamera() {
                activity.choosePhotoFromCamera()
            }

            override fun chooGallery() {
                activity.choosePhotoFromGallery()
            }
        })
        addPicDialog.show(activity.supportFragmentManager, "pick")
    }
}
