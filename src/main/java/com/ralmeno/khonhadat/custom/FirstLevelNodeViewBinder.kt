/*
 * Renders one row of a checkable tree. The constructor's type decides how the node's value is
 * read: 0 means a Team, and any other value means an AllPackage. bindView builds a label prefixed
 * "[1]" from that value's fields, with the join date shortened to yyyy-MM-dd. It also sets an
 * arrow image to minus when the node is expanded and plus when it is collapsed, and hides the
 * arrow when the node has no children. onNodeToggled changes only the arrow, so the label stays as
 * bindView last set it.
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

class FirstLevelNodeViewBinder(itemView: View, val type: Int) : CheckableNodeViewBinder(itemView) {

    override fun getCheckableViewId(): Int {
        return R.id.checkBox
    }

    override fun getLayoutId(): Int {
        return R.layout.item_first_level
    }

    override fun bindView(treeNode: TreeNode) {
        // The cast throws ClassCastException if the value is not a Team; only ParseException is
        // caught below.
        if (type == 0) {
            val team = treeNode.value as Team
            try {
                // joinDate must start as yyyy-MM-dd'T'HH:mm:ss; any milliseconds after it are
                // ignored. It is shown as yyyy-MM-dd, so the time part is dropped. The label is set
                // only when parsing succeeds.
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(team.joinDate)
                val newFormat = SimpleDateFormat("yyyy-MM-dd")
                // Both formats use the device's default time zone, so the shown day equals the
                // string's date part. For username "u1", fullname "Full Name" and joinDate
                // 2020-05-01T08:30:00, the label reads "[1] u1/Full Name/2020-05-01".
                itemView.findViewById<TextView>(R.id.node_name_view).text = "[1]" + " ${team.username}/${team.fullname}/${newFormat.format(date)}"
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        } else {
            val ap = treeNode.value as AllPackage
            try {
                // Same parse and reformat as the Team branch; with joinDate 2020-05-01T08:30:00
                // the label ends "/ 2020-05-01 / [authorLevel]".
                val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(ap.joinDate)
                val newFormat = SimpleDateFormat("yyyy-MM-dd")
                itemView.findViewById<TextView>(R.id.node_name_view).text = "[1]" + " ID: ${ap.packageId} - P: ${ap.position}" + " ${ap.username} / ${newFormat.format(date)} / [${ap.authorLevel}]"
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        if (treeNode.isExpanded) {
            itemView.findViewById<ImageView>(R.id.arrow_img)
                    .setImageResource(R.drawable.ic_minus)
        } else {
            itemView.findViewById<ImageView>(R.id.arrow_img)
                    .setImageResource(R.drawable.ic_add)
        }
        // INVISIBLE rather than GONE keeps the arrow's space in the row, so childless rows keep
        // the same spacing.
        itemView.findViewById<ImageView>(R.id.arrow_img).visibility = if (treeNode.hasChild()) View.VISIBLE else View.INVISIBLE
    }

    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
        if (expand) {
            itemView.findViewById<ImageView>(R.id.arrow_img)
                    .setImageResource(R.drawable.ic_minus)
        } else {
            itemView.findViewById<ImageView>(R.id.arrow_img)
                    .setImageResource(R.drawable.ic_add)
        }
    }

}
