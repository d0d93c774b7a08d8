/*
 * Loads the logged-in user's team from the API and shows it as a three-level expandable tree.
 * initUI shows the avatar and sends the request, and startRequest turns on the refresh spinner.
 * getResponse then links members by investLevel and uplineId, builds TreeNode objects and adds the
 * resulting TreeView to the container. getError shows the error layout instead. The swipe layout
 * serves only as a loading indicator that these callbacks switch on and off.
 */
package com.ralmeno.khonhadat.activity

import android.content.res.AssetManager
import android.os.Bundle
import android.view.View
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.MyNodeViewFactory
import com.ralmeno.khonhadat.model.TeamMember
import com.ralmeno.khonhadat.network.ApiClient
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.android.synthetic.main.activity_team_member.*
import me.texy.treeview.TreeNode
import me.texy.treeview.TreeView

class TeamMembersActivity : BaseActivity() {
    private var treeView: TreeView? = null
    private var root: TreeNode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_member)

        initUI()
    }

    private fun initUI() {
        // With no login or an empty avatar URL, the view is hidden and given the bundled ic_user
        // drawable.
        if (MyAppication.getInstance()?.userLogin != null && !MyAppication.getInstance()?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.getInstance()?.userLogin?.avatar).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        }

        imvBack.setOnClickListener { onBackPressed() }

        // The pull gesture is disabled, but isRefreshing can still be set from code to show
        // progress.
        mSwipeRefreshLayout.isEnabled = false
        val apiService = ApiClient.getApiService(this)
        // The !! throws if no user is logged in or the token is null, and this call passes true
        // where the splash requests pass false.
        makeApiRequest(apiService.getTeamMembers(MyAppication.getInstance()?.userLogin?.token!!), true)
    }

    private fun getSelectedNodes(): String? {
        val builder = StringBuilder("You have selected: ")
        val selectedNodes = treeView!!.selectedNodes
        for (i in selectedNodes.indices) {
            // The loop stops after five names, so for 7 selected nodes the result is five values
            // each followed by a comma and then "...and 2 more."
            if (i >= 5) {
                builder.append("...and ").append(selectedNodes.size - 5).append(" more.")
                break
            }
            val node = selectedNodes[i]
            builder.append(node.value.toString() + ",")
        }
        return builder.toString()
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            val teamMember = Gson().fromJson(data, TeamMember::class.java)
            tvTitle.text = teamMember?.username
            // Only investLevel 1, 2 and 3 are read, so members with any other level never appear
            // in the tree.
            val L1 = teamMember.teams?.filter { it.investLevel == 1 }
            val L2 = teamMember.teams?.filter { it.investLevel == 2 }
            val L3 = teamMember.teams?.filter { it.investLevel == 3 }

            // Each level-3 member is appended to the subteam of the level-2 member whose id equals
            // its uplineId, and a member with no such upline is dropped.
            L2?.forEach { level2 ->
                level2.subteam.addAll(L3?.filter { it.uplineId == level2.id }!!)
            }

            L1?.forEach { level1 ->
                level1.subteam.addAll(L2?.filter { it.uplineId == level1.id }!!)
            }

            // define root
            root = TreeNode.root()

            // Tree node levels 0, 1 and 2 follow investLevel 1, 2 and 3, and each level-1 member
            // becomes a direct child of the root.
            L1?.forEach { l1 ->
                val firstNode = TreeNode(l1)
                firstNode.level = 0
                l1.subteam.forEach { l2 ->

                    val secondNode = TreeNode(l2)
                    secondNode.level = 1

                    l2.subteam.forEach { l3 ->
                        val thirdNode = TreeNode(l3)
                        thirdNode.level = 2

                        secondNode.addChild(thirdNode)
                    }

                    firstNode.addChild(secondNode)
                }
                root?.addChild(firstNode)
            }

            // set custom tree view
            treeView = TreeView(root!!, this, MyNodeViewFactory(0))

            container.addView(treeView?.view)
        } catch (e: Exception) {
        }
        // These lines run after the try, so the spinner stops and the error layout is hidden even
        // when parsing failed and no tree was added.
        mSwipeRefreshLayout.isRefreshing = false
        layout_error.visibility = View.GONE
    }


    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Shows the error text from the failed request in the error layout and stops the spinner.
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        mSwipeRefreshLayout.isRefreshing = false
    }

    // File loading from assets
    @Throws(IOException::class)
    fun AssetManager.fileAsString(subdirectory: String, filename: String): String {
        // Declared as an AssetManager extension inside this class, so it can be called only from
        // here. It reads the whole asset into memory, decodes it with the platform default
        // charset, and use closes the stream even if reading throws.
        val inputStream = open("$subdirectory/$filename")
        return inputStream.use { stream -> String(stream.readBytes(), Charset.defaultCharset()) }
    }
}
