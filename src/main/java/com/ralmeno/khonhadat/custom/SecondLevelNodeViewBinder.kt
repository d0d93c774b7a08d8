/*
 * Renders a second-level row of the checkable tree in the same way as the first level, using the
 * item_second_level layout and a "[2]" label prefix. The type passed in decides how the node's
 * value is read: 0 means a Team, and any other value means an AllPackage. The label joins that
 * value's fields with the join date reduced to yyyy-MM-dd. An arrow image shows minus when the
 * node is expanded and plus when it is collapsed, and it is hidden for childless nodes.
 * onNodeToggled updates only that arrow.
 */
package com.ralmeno.khonhadat.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.model.AllPackage
import com.ralmeno.khonhadat.model.Team

import java.text.ParseException
import java.text.SimpleDateFormat

import me.texy.treeview.TreeNode
import me.texy.treeview.base.CheckableNodeViewBinder

class SecondLevelNodeViewBinder(itemView: View, val type: Int) : CheckableNodeViewBinder(itemView) {

    override fun getCheckableViewId(): Int {
        return R.id.checkBox
    }

    override fun getLayoutId(): Int {
        return R.layout.item_second_level
    }

    override fun bindView(treeNode: TreeNode) {
        if (type == 0) {
            // The cast throws ClassCastException if the value is not a Team; only ParseException
            // is caught.
            val team = treeNode.value as Team
            try {
                // joinDate must start as yyyy-MM-dd'T'HH:mm:ss, with or without milliseconds, and
                // is shown as yyyy-MM-dd. On ParseException the label is not set.
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(team.joinDate)
                val newFormat = SimpleDateFormat("yyyy-MM-dd")
                // Parse and format share the default time zone, so the day is kept; for username
                // "u1", fullname "Full Name" and joinDate 2020-05-01T08:30:00 the label is "[2]
                // u1/Full Name/2020-05-01".
                itemView.findViewById<TextView>(R.id.node_name_view).text = "[2]" + " ${team.username}/${team.fullname}/${newFormat.format(date)}"
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        } else {
            val ap = treeNode.value as AllPackage
            try {
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(ap.joinDate)
                val newFormat = SimpleDateFormat("yyyy-MM-dd")
                // For packageId 7, position 3 and joinDate 2020-05-01T08:30:00, the label starts
                // "[2] ID: 7 - P: 3" and the date shows as 2020-05-01.
                itemView.findViewById<TextView>(R.id.node_name_view).text = "[2]" + " ID: ${ap.packageId} - P: ${ap.position}" + " ${ap.username} / ${newFormat.format(date)} / [${ap.authorLevel}]"
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        if (treeNode.isExpanded) {
            itemView.findViewById<ImageView>(R.id.arrow_img).setImageResource(R.drawable.ic_minus)
        } else {
            itemView.findViewById<ImageView>(R.id.arrow_img).setImageResource(R.drawable.ic_add)
        }
        // INVISIBLE keeps the arrow's space, so rows with and without children keep the same
        // spacing.
        itemView.findViewById<ImageView>(R.id.arrow_img).visibility = if (treeNode.hasChild()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The library calls this when the node expands or collapses; it redraws only the arrow, not
     * the label.
     */
    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
        if (expand) {
            itemView.findViewById<ImageView>(R.id.arrow_img).setImageResource(R.drawable.ic_minus)
        } else {
            itemView.findViewById<ImageView>(R.id.arrow_img).setImageResource(R.drawable.ic_add)
        }
    }

}
