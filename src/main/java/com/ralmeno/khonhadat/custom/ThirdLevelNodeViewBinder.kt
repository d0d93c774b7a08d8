/*
 * Binds one row of the third level of a tree view whose rows can be checked, using the checkBox
 * view and the item_third_level layout. The type given at construction decides how bindView reads
 * the node's value: 0 reads it as a Team, and any other value reads it as an AllPackage. Both
 * branches cut the join date down to its date part and write a "[3]"-prefixed label into
 * node_name_view.
 */
package com.ralmeno.khonhadat.custom

import android.view.View
import android.widget.TextView
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.model.AllPackage
import com.ralmeno.khonhadat.model.Team
import java.text.ParseException
import java.text.SimpleDateFormat
import me.texy.treeview.TreeNode
import me.texy.treeview.base.CheckableNodeViewBinder

/**
 * type is fixed per binder, so every node bound by one instance must hold the value class that
 * matches it. A mismatch throws ClassCastException, which the ParseException handlers do not
 * catch.
 */
class ThirdLevelNodeViewBinder(itemView: View, val type: Int) : CheckableNodeViewBinder(itemView) {
    override fun getCheckableViewId(): Int {
        return R.id.checkBox
    }

    override fun getLayoutId(): Int {
        return R.layout.item_third_level
    }

    override fun bindView(treeNode: TreeNode) {
        if (type == 0) {
            val team = treeNode.value as Team
            try {
                // The input starts as yyyy-MM-ddTHH:mm:ss; any milliseconds after it are ignored.
                // The output keeps only the year-month-day part and drops the time.
                val inputParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val outputFormatter = SimpleDateFormat("yyyy-MM-dd")
                val date = inputParser.parse(team.joinDate)
                val joinDateS = outputFormatter.format(date)
                val nodeNameTextView = itemView.findViewById<TextView>(R.id.node_name_view)
                // For example, username "an", fullname "An Le" and joinDate "2020-05-01T10:00:00"
                // give "[3] an/An Le/2020-05-01". If parsing fails, the label is left unchanged.
                nodeNameTextView.text = "[3] " + team.username + "/" + team.fullname + "/" + joinDateS
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        } else {
            val ap = treeNode.value as AllPackage
            try {
                val inputParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val outputFormatter = SimpleDateFormat("yyyy-MM-dd")
                val date = inputParser.parse(ap.joinDate)
                val joinDateS = outputFormatter.format(date)

                val nodeNameTextView = itemView.findViewById<TextView>(R.id.node_name_view)
                // For example, packageId 7, position 2, username "an", joinDate
                // "2020-05-01T10:00:00" and authorLevel 3 give "[3] ID: 7 - P: 2 an / 2020-05-01 /
                // [3]".
                nodeNameTextView.text = "[3] ID: "+ap.packageId+" - P: "+ap.position+" "+ ap.username + " / " + joinDateS + " / ["+ap.authorLevel + "]"
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }
}
