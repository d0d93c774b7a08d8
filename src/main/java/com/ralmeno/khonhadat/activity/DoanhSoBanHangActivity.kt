/*
 * Fetches the user's sales network and draws it as an expandable tree of up to three tiers. initUI
 * disables pull-to-refresh and sends one request. The swipe layout's spinner then serves only as a
 * loading indicator, turned on in startRequest and off in getResponse or getError. getResponse
 * groups members by level and links each one under its upline. It then builds TreeNode objects
 * from those links and adds the resulting TreeView to the container.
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
import com.ralmeno.khonhadat.model.NetworkSale
import com.ralmeno.khonhadat.network.ApiClient

import java.nio.charset.Charset

import kotlinx.android.synthetic.main.activity_doanh_so_ban_hang.*

import me.texy.treeview.TreeNode
import me.texy.treeview.TreeView
import me.texy.treeview.base.BaseNodeViewFactory

class DoanhSoBanHangActivity : BaseActivity() {
    private var treeView: TreeView? = null
    private var root: TreeNode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doanh_so_ban_hang)

        initUI()
    }

    private fun initUI() {
        if (MyAppication.instance?.userLogin != null && !MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this)
                .load(MyAppication.instance?.userLogin?.avatar)
                .into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        }

        imvBack.setOnClickListener {
            onBackPressed()
        }

        // Pulling is disabled, but isRefreshing is still set from code so the spinner shows while
        // the request runs.
        mSwipeRefreshLayout.isEnabled = false

        val service = ApiClient.getApiService(this)
        // This throws if no user is logged in, because the token is force-unwrapped.
        makeApiRequest(service.getNetworkSales(MyAppication.instance?.userLogin?.token!!), true)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            val networkSale = Gson().fromJson(data, NetworkSale::class.java)
            // The title is set to the username before any data checks, so it appears even when the
            // network is empty.
            tvTitle.text = MyAppication.instance?.userLogin?.username
            // A null or empty package list skips tree building, and the container stays empty.
            if (!networkSale?.allPackages.isNullOrEmpty()) {
                // Only levels 1 to 3 are used, and members at any other level are dropped.
                val level1 = networkSale.allPackages?.filter { it.level == 1 }
                val level2 = networkSale.allPackages?.filter { it.level == 2 }
                val level3 = networkSale.allPackages?.filter { it.level == 3 }
                // attach each member to the subteam of its upline one level above
                level2?.forEach { it2 ->
                    it2.subteam.addAll(level3?.filter { it.uplinePosition == it2.position }!!)
                }

                // A member attaches by matching uplinePosition to a position one tier up. For
                // example, a level-2 member at position 5 collects the level-3 members whose
                // uplinePosition is 5. A member whose upline is missing from the tier above is
                // never placed in the tree.
                level1?.forEach { it1 ->
                    it1.subteam.addAll(level2?.filter { it.uplinePosition == it1.position }!!)
                }

                root = TreeNode.root()
                level1?.forEach { l1 ->
                    val lv1 = TreeNode(l1)
                    // Node depths 0 to 2 are set by hand to match tiers 1 to 3.
                    lv1.level = 0
                    l1.subteam.forEach { l2 ->
                        val lv2 = TreeNode(l2)
                        lv2.level = 1
                        l2.subteam.forEach { l3 ->
                            val lv3 = TreeNode(l3)
                            lv3.level = 2
                            lv2.addChild(lv3)
                        }
                        lv1.addChild(lv2)
                    }
                    root?.addChild(lv1)
                }

                val nodeViewFactory: BaseNodeViewFactory =
                    MyNodeViewFactory(1)
                treeView = TreeView(
                    root!!,
                    this, nodeViewFactory
                )
                // Every successful response adds a new tree view to the container.
                container.addView(treeView?.getView())
            }
        } catch (e: Exception) {
        }

        // The spinner is stopped here even when parsing threw, because the catch above swallows
        // the exception without any message.
        mSwipeRefreshLayout.isRefreshing = false
        layout_error.visibility = View.GONE
    }

    fun AssetManager.fileAsString(subdirectory: String, filename: String): String {
        return open("$subdirectory/$filename")
            .use { String(it.readBytes(), Charset.defaultCharset()) }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)

        // The error panel shows the server's message as given, with no special case for particular
        // codes.
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage

        mSwipeRefreshLayout.isRefreshing = false
    }
}
