package com.beeme.titaho

import androidx.fragment.app.Fragment

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Base of the main pager's pages. Requests run as in BaseActivity, but they belong to the page's
 * view: they, and the bus subscriptions that pages add to disposables, are dropped in
 * onDestroyView, so a late answer or event never reaches a page without a view.
 */
open class BaseFragment : Fragment() {

    protected val disposables = CompositeDisposable()

    /**
     * startRequest runs for every request; showLoading adds the host activity's blocking loader.
     */
    fun makeApiRequest(observable: Observable<Response<ResponseBody>>, showLoading: Boolean) {
        val url = requestUrl(observable)
        val host = activity as BaseActivity
        if (showLoading) {
            host.showBlockingLoader()
        }
        startRequest(url)
        disposables.add(subscribeApi(observable, {
            if (showLoading) {
                host.hideBlockingLoader()
            }
        }, { data, _ ->
            getResponse(url, data)
        }, { errorMessage, code ->
            getError(url, errorMessage, code)
        }))
    }

    open fun startRequest(url: String) {
    }

    /**
     * data is the whole response body.
     */
    open fun getResponse(url: String, data: String) {
    }

    /**
     * code is the HTTP status of a non-2xx reply, or -1 when no reply came.
     */
    open fun getError(url: String, errorMessage: String, code: Int) {
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
