/*
 * Shows a paged list of projects with a large header card for the first result, a category filter
 * popup, pull-to-refresh and a login avatar. initUI wires every listener and then requests page 1.
 * getProjectCategoryList picks the endpoint from type and url, and the startRequest, getResponse
 * and getError overrides update the loading, error and empty views. Paging state lives in
 * pagenumber, isLoadmore and lsProjects, which refresh and a category change reset together before
 * a new first-page request. getResponse turns isLoadmore on only after a full page, and either
 * scroll listener turns it off before asking for more, so each full page allows one
 * scroll-triggered request.
 */
package com.ralmeno.khonhadat.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beeme.titaho.BaseActivity
import com.beeme.titaho.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.activity.DetailProjectActivity
import com.ralmeno.khonhadat.activity.LoginActivity
import com.ralmeno.khonhadat.activity.MemberActivity
import com.ralmeno.khonhadat.adapter.ProjectAdapter
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.LoginEventsBus
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.Project
import com.ralmeno.khonhadat.model.UserLogin
import com.ralmeno.khonhadat.network.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_project.*
import kotlinx.android.synthetic.main.fragment_project.view.*

class ProjectFragment : BaseFragment() {
    private var rootView:View?=null
    // Item taken out of the first page to fill the header card; tapping layoutProject0 opens it,
    // and until it is set the tap does nothing.
    var project0:Project?=null
    // Index into the parallel list_project_category_name and list_project_category_url arrays; 0
    // selects getProjectCategoryList, any other value selects getProjectList with url.
    var type:Int=0

    // Passed to ProjectAdapter, and each change here is followed by notifyDataSetChanged. On page
    // 1 it holds the response minus its first item.
    val lsProjects:ArrayList<Project> = ArrayList()
    // 1-based page to request; reset to 1 by refresh and by a category change, and incremented by
    // the scroll listeners.
    var pagenumber=1
    val pagesize=10

    // True only while the last response was a full page and no further page has been requested
    // since.
    var isLoadmore=false

    // Category URL for getProjectList, read from list_project_category_url when a different
    // category is chosen.
    var url= ""

    companion object {
        fun newInstance(): ProjectFragment {
            return ProjectFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_project, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // requireView() is used here and in the later callbacks, so they all need the fragment's
        // view to exist.
        requireView().mRecyclerViewProject.layoutManager=LinearLayoutManager(activity as BaseActivity)
        ViewCompat.setNestedScrollingEnabled(requireView().mRecyclerViewProject, false)
        requireView().mRecyclerViewProject.adapter=
            ProjectAdapter(activity as BaseActivity,lsProjects,object :CustomAdapterListener{
                // position indexes lsProjects, which on page 1 no longer holds the header project,
                // so position 0 is the response's second item.
                override fun clickItem(position: Int) {
                    val intent = Intent(activity as BaseActivity,DetailProjectActivity::class.java)
                    intent.putExtra(DetailProjectActivity.PROJECT_DETAIL_TAG,lsProjects[position].url)
                    startActivity(intent)
                }
            })
        requireView().imvAvatar.setOnClickListener {
            // Without a logged-in user the avatar opens login, otherwise the member screen.
            if(MyAppication.getInstance()?.userLogin==null){
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            }
            else {
                val intent = Intent(activity, MemberActivity::class.java)
                startActivity(intent)
            }
        }
        // The avatar follows login events, and an error on the stream falls back to the default
        // icon through doOnNext(null). The subscription is kept in disposables.
        disposables.add(LoginEventsBus.getInstance().loginEventObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userLogin ->
                doOnNext(userLogin)
            }, { throwable ->
                doOnNext(null)
            }))

        requireView().mRecyclerViewProject.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : "+ isLoadmore)
                // Clearing isLoadmore first blocks repeated bottom events until getResponse sees
                // another full page; pagenumber is raised before the request so it asks for the
                // next page.
                if(isLoadmore) {
                    isLoadmore=false
                    pagenumber++
                    requireView().layoutLoading.visibility=View.VISIBLE
                    getProjectCategoryList(false)
                }
            }
        })


        requireView().layoutProject0.setOnClickListener {
            project0?.let {project->
                val intent = Intent(activity as BaseActivity,DetailProjectActivity::class.java)
                intent.putExtra(DetailProjectActivity.PROJECT_DETAIL_TAG,project.url)
                startActivity(intent)
            }

        }


        requireView().scrollView.getViewTreeObserver()
            .addOnScrollChangedListener {
                // diff is zero only when the last child's bottom lines up exactly with the visible
                // bottom. A scroll change that lands there while a full page came last increments
                // pagenumber and requests the next page; isLoadmore stays false until it answers.
                val view: View = scrollView.getChildAt(scrollView.childCount - 1)
                val diff: Int = view.bottom - (scrollView.height + scrollView
                    .scrollY)
                if (diff == 0 && isLoadmore) {
                    Utils.Log("scroll end: ")
                    isLoadmore=false
                    pagenumber++
                    requireView().layoutLoading.visibility=View.VISIBLE
                    getProjectCategoryList(false)
                }
        }

        // Refresh resets paging and empties the list before requesting page 1, so the header is
        // rebuilt from the new first item.
        requireView().mSwipeRefreshLayout.setOnRefreshListener {
            pagenumber=1
            isLoadmore=false
            lsProjects.clear()
            requireView().mRecyclerViewProject.adapter?.notifyDataSetChanged()
            getProjectCategoryList(true)
        }

        // Collapse threshold in px, scaled from screen width: on a 1080 px wide screen it is 1080
        // * 150 / 222 ≈ 729.7, so tvType shows once the app bar has moved more than that.
        val height = (resources.displayMetrics.widthPixels * 150f / 222f);
        requireView().appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (Math.abs(verticalOffset) > height) { //collapsed
                requireView().tvType.visibility = View.VISIBLE
            } else { //expanded
                requireView().tvType.visibility = View.GONE
            }
        })

        requireView().imvFillter.setOnClickListener{
            callPopupFilter()
        }

        // Retries with the current pagenumber and type; after a failed page 3 request pagenumber
        // is still 3, so page 3 is requested again.
        btnRetry.setOnClickListener {
            getProjectCategoryList(true)
        }

        getProjectCategoryList(true)

    }

    private fun callPopupFilter() {
        val popupView = LayoutInflater.from(activity as BaseActivity).inflate(R.layout.popup_project_categories, null)
        val width: Int = (resources.displayMetrics.widthPixels * 2 / 3)
        // One 40 dp row per category name plus 15 px: with 5 names and 40 dp = 120 px, the popup
        // is 615 px tall.
        var height: Int = Utils.convertDpIntoPx(activity as BaseActivity, 40) * resources.getStringArray(R.array.list_project_category_name).size+15
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.isTouchable=true
        popupWindow.isFocusable=true

        val rcvCategories: RecyclerView = popupView.findViewById(R.id.mRecyclerViewCategory)
        rcvCategories.layoutManager = LinearLayoutManager(activity as BaseActivity)
        ViewCompat.setNestedScrollingEnabled(rcvCategories, false)
        rcvCategories.adapter =
            ProjectCategoryAdapter(activity as BaseActivity,resources.getStringArray(R.array.list_project_category_name),object :CustomAdapterListener{
                override fun clickItem(position: Int) {
                    popupWindow.dismiss()
                    // Picking the current category only closes the popup. Otherwise paging is
                    // reset and the name and URL are read from the two arrays at the same index,
                    // so the arrays must stay in matching order.
                    if(position==type)
                        return
                    type=position
                    pagenumber=1
                    isLoadmore=false
                    lsProjects.clear()
                    requireView().mRecyclerViewProject.adapter?.notifyDataSetChanged()
                    requireView().tvType.text=resources.getStringArray(R.array.list_project_category_name)[position]
                    url= resources.getStringArray(R.array.list_project_category_url)[position]
                    getProjectCategoryList(true)
                }
            })

        popupWindow.showAsDropDown(requireView().imvFillter)
    }

    // showLoading is passed on to makeApiRequest; first-page requests pass true, and
    // scroll-triggered ones pass false and show layoutLoading instead.
    fun getProjectCategoryList(showLoading: Boolean){
        if(type==0){
            makeApiRequest( ApiClient.getApiService(activity as BaseActivity).getProjectCategoryList(pagenumber,pagesize),showLoading)
        }
        else{
            makeApiRequest( ApiClient.getApiService(activity as BaseActivity).getProjectList(url,pagenumber,pagesize),showLoading)
        }
    }

    fun doOnNext(userLogin: UserLogin?) {
        Utils.Log("User login: "+userLogin)

        // Glide is given the activity, so with no activity attached the avatar update is skipped.
        if(activity!=null){
            if(userLogin==null || userLogin.avatar.isNullOrEmpty())
                Glide.with(activity as BaseActivity)
                    .load(R.drawable.ic_user)
                    .into(requireView().imvAvatar)
            else{
                Glide.with(activity as BaseActivity)
                    .load(userLogin.avatar)
                    .into(requireView().imvAvatar)
            }


        }

    }

    // Turns the refresh spinner on and hides the empty message while a request runs.
    override fun startRequest(url: String) {
        super.startRequest(url)
        requireView().mSwipeRefreshLayout.isRefreshing=true
        requireView().tvNoDta.visibility=View.GONE
    }
    // Parses data as a JSON array of Project and appends it; on page 1 the first item fills the
    // header and moves into project0. A parse failure is only logged and leaves isLoadmore
    // unchanged.
    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        requireView().layoutLoading.visibility=View.GONE
        requireView().layout_error.visibility=View.GONE
        requireView().mSwipeRefreshLayout.isRefreshing=false

        try {
            var myType = object : TypeToken<List<Project>>() {}.type
            var responseModel: List<Project> = Gson().fromJson<List<Project>>(data, myType)
            // Example: a first page of 10 items adds 10 and sets isLoadmore true; item 0 then
            // moves to project0, leaving 9 in the list.
            lsProjects.addAll(responseModel)
            // A full page means another may follow.
            isLoadmore = responseModel.size >= pagesize
            // Only the first page fills the header.
            if(responseModel.isNotEmpty() && pagenumber==1){
                Glide.with(activity as BaseActivity)
                    .load(responseModel[0].image?.firstOrNull())
                    .into(requireView().imvNews1)
                requireView().tvName1.text=responseModel[0].name
                if(!responseModel[0].categoryName.isNullOrEmpty())
                    requireView().tvCategoryName.text=responseModel[0].categoryName
                if(!responseModel[0].area.isNullOrEmpty())
                    requireView().tvDienTich.text=responseModel[0].area
                if(!responseModel[0].address.isNullOrEmpty())
                    requireView().tvViTri.text=responseModel[0].address
                if(responseModel[0].price!=null)
                    requireView().tvGia.text=responseModel[0].price


                // This load replaces the one above and uses requestOptions; with no images it
                // loads no-pic.jpg under the prefix returned by stringFromJNI().
                if(responseModel[0].image.isNullOrEmpty()) {
                    Glide.with(activity as BaseActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load(MyAppication.getInstance()?.stringFromJNI()+"Content/images/no-pic.jpg")
                        .into(requireView().imvNews1)
                }else{
                    val imageUrl = responseModel[0].image?.get(0)
                    Glide.with(activity as BaseActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load(imageUrl)
                        .into(requireView().imvNews1)
                }

                // Removing the header item keeps it from also appearing as the first row.
                if(pagenumber==1) {
                    project0 = lsProjects[0]
                    lsProjects.removeAt(0)
                }
            }

            requireView().mRecyclerViewProject.adapter?.notifyDataSetChanged()
        }catch (ex:Exception){
            Utils.Log("project fragment ex: "+ex.message)
        }

        // Runs after both success and parse failure, so tvNoDta reflects whatever lsProjects
        // holds.
        if(lsProjects.isEmpty())
            requireView().tvNoDta.visibility=View.VISIBLE
        else
            requireView().tvNoDta.visibility=View.GONE
    }
    // Shows the error layout with errorMessage, which title_load_data_error replaces for code 500,
    // and clears every loading indicator. Paging state is untouched, so btnRetry requests the same
    // page.
    override fun getError(
        url: String,
        errorMessage: String,
        code: Int
    ) {
        super.getError(url, errorMessage, code)
        requireView().layout_error.visibility=View.VISIBLE
        requireView().tvErrorMessage.text=errorMessage
        if(code==500){
            requireView().tvErrorMessage.text=getString(R.string.title_load_data_error)
        }
        requireView().layoutLoading.visibility=View.GONE
        requireView().tvNoDta.visibility=View.GONE
        requireView().mSwipeRefreshLayout.isRefreshing=false
    }



    // Placeholder and error image for the header loads in getResponse.
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)
}
