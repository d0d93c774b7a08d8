/*
 * Shows a list of guides and a sectioned list of categories, filling both from lists cached on the
 * application object. It requests from the server only the lists whose cache is empty. Every reply
 * arrives in getResponse, which tells replies apart by URL suffix, refreshes the cache and the
 * matching list, and treats any other URL as the reply to the email subscribe form. startRequest
 * and getError drive the refresh spinner and the error panel. Every step looks views up through
 * requireView, so these calls must run while the view exists.
 */
package com.ralmeno.khonhadat.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beeme.titaho.BaseActivity
import com.beeme.titaho.BaseFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.activity.DangTinRaoVatActivity
import com.ralmeno.khonhadat.activity.DetailGuideActivity
import com.ralmeno.khonhadat.activity.NewsActivity
import com.ralmeno.khonhadat.activity.NewsCategoryActivity
import com.ralmeno.khonhadat.adapter.GuideAdapter
import com.ralmeno.khonhadat.adapter.MoreSectionAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.model.ArticleCategory
import com.ralmeno.khonhadat.model.Guide
import com.ralmeno.khonhadat.model.MoreCategory
import com.ralmeno.khonhadat.network.ApiClient
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.json.JSONObject

class MoreFragment : BaseFragment() {

    private var rootView: View? = null
    /**
     * Created in initUI and filled in initData with one section per cached category. It is
     * attached to mRecyclerView only by initData.
     */
    private var sectionAdapter: SectionedRecyclerViewAdapter? = null
    /**
     * GuideAdapter is given this list. It is refilled in place rather than replaced, and
     * notifyDataSetChanged is then called.
     */
    val lsGuides: ArrayList<Guide> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_more, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {

        // A new adapter is made each time the view is built, so initData adds sections to an empty
        // adapter.
        sectionAdapter = SectionedRecyclerViewAdapter()

        // Copies the cached guides in place of any a former view held. It throws if the
        // application instance or its guide list is null.
        lsGuides.clear()
        lsGuides.addAll(MyAppication.instance?.lsGuides!!)

        // The swipe gesture is turned off, but setRefreshing still shows the spinner while a
        // request runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false

        //khởi tạo new
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewQuyDinh).layoutManager =
            LinearLayoutManager(getActivity())
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById<RecyclerView>(R.id.mRecyclerViewQuyDinh), false
        )
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewQuyDinh).adapter =
            GuideAdapter(getActivity() as BaseActivity, lsGuides, object : CustomAdapterListener {
                // position indexes lsGuides, so it must match the list the adapter is showing.
                override fun clickItem(position: Int) {
                    val intent = Intent(getActivity(), DetailGuideActivity::class.java)
                    intent.putExtra(DetailGuideActivity.DETAIL_NEW_TAG, lsGuides[position].body)
                    intent.putExtra(DetailGuideActivity.DETAIL_TITLE_TAG, lsGuides[position].subject)
                    startActivity(intent)
                }
            })

        // When the category cache is empty, the sections are built later, from the category-list
        // reply. Otherwise they are built now. The !! throws if the application instance or its
        // category list is null.
        if (MyAppication.instance?.lsMoreCategories?.isEmpty()!!) {
            makeApiRequest(ApiClient.getApiService(getActivity() as BaseActivity).getArticleCategoryAll(), true)
        } else {
            initData()
        }

        //get guide
        if (MyAppication.instance?.lsGuides?.isEmpty()!!) {
            // Until the guide reply arrives, the guide list shows the empty copy made above.
            makeApiRequest(ApiClient.getApiService(getActivity() as BaseActivity).getGuideList(), true)
        }

        //event click dang tin
        requireView().findViewById<LinearLayout>(R.id.layoutDangTin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(getActivity(), DangTinRaoVatActivity::class.java)
                startActivity(intent)
            }
        })

        //subscribe
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // The address is checked after trimming, so surrounding spaces alone do not make
                // it invalid.
                var email = requireView().findViewById<EditText>(R.id.edEmail).text.toString()

                if (!Utils.isValidEmail(email.trim())) {
                    requireView().findViewById<EditText>(R.id.edEmail).error = "Nhập email đúng định dạng"
                } else {
                    requireView().findViewById<EditText>(R.id.edEmail).error = null

                    // The reply to this request falls to the last branch of getResponse, which
                    // shows the server's message.
                    makeApiRequest(
                        ApiClient.getApiService(getActivity() as BaseActivity).subscribe(
                            requireView().findViewById<EditText>(R.id.edEmail).text.toString().trim()
                        ), true
                    )
                }
            }
        })

    }

    //start request
    public override fun startRequest(url: String) {
        super.startRequest(url)
        // The spinner is turned on for every request, and both getError and getResponse turn it
        // off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(true)
    }

    //get error
    public override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        requireView().findViewById<RelativeLayout>(R.id.layout_error).setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tvErrorMessage).setText(errorMessage)
        // A 500 code replaces the server's message with the generic load-error string. Any other
        // code shows errorMessage as given.
        if (code == 500) {
            requireView().findViewById<TextView>(R.id.tvErrorMessage).setText(getString(R.string.title_load_data_error))
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
    }

    //get respone
    public override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        requireView().findViewById<RelativeLayout>(R.id.layout_error).setVisibility(View.GONE)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)

        try {
            // The URL suffix picks the branch. A URL ending "api/guide-list" fills the guides, one
            // ending "category-list" fills the categories, and any other URL, such as the
            // subscribe call, is read as a status reply.
            if (url.endsWith("api/guide-list")) {
                val listType = object : TypeToken<List<Guide>>() {}.type
                val list: List<Guide> = Gson().fromJson(data, listType)

                // The cache is replaced as well as the local list, so a view built later from the
                // cache shows the same guides without a new request.
                MyAppication.instance?.lsGuides?.clear()
                MyAppication.instance?.lsGuides?.addAll(list)

                //khởi tạo lại new
                lsGuides.clear()
                lsGuides.addAll(list)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewQuyDinh).adapter?.notifyDataSetChanged()
            } else if (url.endsWith("category-list")) {
                val listType = object : TypeToken<List<MoreCategory>>() {}.type
                val list: List<MoreCategory> = Gson().fromJson(data, listType)

                // Appended without clearing first. initUI sends this request only when the
                // category cache is empty.
                MyAppication.instance?.lsMoreCategories?.addAll(list)
                initData()
            } else {
                // Expects an int "status" and a string "msg". A missing key throws JSONException,
                // which the handler below catches, so no dialog is shown.
                val status = JSONObject(data).getInt("status")
                val message = JSONObject(data).getString("msg")

                val dialog = MFDialogFragment.newInstance(
                    getString(R.string.title_thong_bao),
                    message,
                    getString(R.string.title_close),
                    ""
                )
                dialog.show(childFragmentManager, "dialog")

                // Only status 0 clears the field. Any other status keeps the typed address so it
                // can be corrected.
                if (status == 0) {
                    //clear text
                    requireView().findViewById<EditText>(R.id.edEmail).setText("")
                }
            }
        } catch (ex: Exception) {
            // Any exception in these branches, whether from JSON parsing or a failed view lookup,
            // is logged here and not rethrown.
            Utils.Log("project fragment ex: " + ex.message)
        }

    }

    private fun initData() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(getActivity())
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerView), false)

        // Each section gets its position in the cache along with its category. When the
        // application instance or its list is null, nothing is added.
        for ((index, item) in MyAppication.instance?.lsMoreCategories?.withIndex() ?: emptyList()) {
            sectionAdapter?.addSection(
                MoreSectionAdapter(
                    getActivity() as BaseActivity, index, item,
                    object : MoreSectionAdapter.MoreSectionListener {
                        override fun clickHeader(moreCategory: MoreCategory) {
                            val intent = Intent(getActivity(), NewsActivity::class.java)
                            intent.putExtra(NewsActivity.NEWS_ID_TAG, moreCategory.id)
                            intent.putExtra(NewsActivity.NEWS_NAME_TAG, moreCategory.name)
                            startActivity(intent)
                        }

                        override fun clickItem(articleCategory: ArticleCategory) {
                            val intent = Intent(getActivity(), NewsCategoryActivity::class.java)
                            intent.putExtra(NewsCategoryActivity.CATEGORY_NEWS_ID_TAG, articleCategory.id)
                            intent.putExtra(NewsCategoryActivity.CATEGORY_NEWS_NAME_TAG, articleCategory.name)
                            startActivity(intent)
                        }

                    })
            )
        }


        // The adapter is attached after all the sections have been added, so the list first draws
        // with every section present.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = sectionAdapter
    }

    companion object {

        fun newInstance(): MoreFragment {
            return MoreFragment()
        }
    }
}
