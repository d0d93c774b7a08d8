package com.beeme.titaho

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.ralmeno.khonhadat.custom.LoadingDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Call
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream

/**
 * Base of every screen: runs the API calls and hands their results to startRequest, getResponse
 * and getError on the main thread, and picks a photo from the camera or the gallery for
 * chooseImagePath.
 */
open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    // Requests still running; they are dropped when the screen is destroyed.
    private val disposables = CompositeDisposable()
    private var blockingLoader: LoadingDialog? = null
    private var blockingLoaderCount = 0

    /**
     * startRequest runs for every request. showLoading only adds the blocking loader, which stays
     * up until this request has answered or failed.
     */
    fun makeApiRequest(observable: Observable<Response<ResponseBody>>, showLoading: Boolean) {
        val url = requestUrl(observable)
        if (showLoading) {
            showBlockingLoader()
        }
        startRequest(url)
        disposables.add(subscribeApi(observable, {
            if (showLoading) {
                hideBlockingLoader()
            }
        }, { data, msgContent ->
            getResponse(url, data, msgContent)
        }, { errorMessage, code ->
            getError(url, errorMessage, code)
        }))
    }

    open fun startRequest(url: String) {
    }

    /**
     * data is the whole response body; msgContent is its "msg" field, or "" when it has none.
     */
    open fun getResponse(url: String, data: String, msgContent: String) {
    }

    /**
     * code is the HTTP status of a non-2xx reply, or -1 when no reply came.
     */
    open fun getError(url: String, errorMessage: String, code: Int) {
    }

    override fun onClick(v: View) {
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun hideVK() {
        val view = currentFocus ?: window.decorView
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The loader covers the whole content and swallows its clicks. Overlapping requests share it.
     */
    internal fun showBlockingLoader() {
        if (blockingLoader == null) {
            val loader = LoadingDialog(this)
            addContentView(loader, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
            blockingLoader = loader
        }
        blockingLoaderCount++
        blockingLoader?.visibility = View.VISIBLE
    }

    internal fun hideBlockingLoader() {
        blockingLoaderCount--
        if (blockingLoaderCount <= 0) {
            blockingLoaderCount = 0
            blockingLoader?.visibility = View.GONE
        }
    }

    fun choosePhotoFromCamera() {
        // The manifest declares CAMERA, so the camera app may only be started once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_CODE)
        } else {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE)
        }
    }

    fun choosePhotoFromGallery() {
        // GET_CONTENT grants read access to the picked picture, so no storage permission is asked.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    /**
     * path is a local file (in the cache folder) holding the picked picture.
     */
    open fun chooseImagePath(path: String) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_CODE && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Without EXTRA_OUTPUT the camera app returns the picture as a bitmap in "data".
            val bitmap = data.extras?.get("data") as Bitmap? ?: return
            val file = newImageFile()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            chooseImagePath(file.absolutePath)
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            val uri: Uri = data.data ?: return
            val file = newImageFile()
            val input = contentResolver.openInputStream(uri) ?: return
            input.use { inp -> FileOutputStream(file).use { inp.copyTo(it) } }
            chooseImagePath(file.absolutePath)
        }
    }

    private fun newImageFile(): File {
        return File(cacheDir, "image_${System.currentTimeMillis()}.jpg")
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        // Clear of the codes the screens use themselves (102-105, 121, 123, 12412).
        private const val CAMERA_REQUEST_CODE = 2001
        private const val GALLERY_REQUEST_CODE = 2002
        private const val CAMERA_PERMISSION_CODE = 2003
    }
}

/**
 * The full URL of the request, query included, read from the call the Retrofit adapter's
 * observable holds, so that startRequest knows it before the request is sent.
 */
internal fun requestUrl(observable: Observable<Response<ResponseBody>>): String {
    val field = observable.javaClass.getDeclaredField("originalCall")
    field.isAccessible = true
    return (field.get(observable) as Call<*>).request().url().toString()
}

/**
 * Subscribes off the main thread, where the body is read once, and answers on the main thread.
 * A 2xx reply goes to onResponse with the body and its "msg". A non-2xx reply goes to onError with
 * that "msg" (else the HTTP message) and the HTTP code, a failed transport with its message and -1.
 * onDone runs once, after either, or when the request is dropped.
 */
internal fun subscribeApi(observable: Observable<Response<ResponseBody>>, onDone: () -> Unit,
                          onResponse: (String, String) -> Unit, onError: (String, Int) -> Unit): Disposable {
    return observable.subscribeOn(Schedulers.io())
        .map { response ->
            val body = (if (response.isSuccessful) response.body() else response.errorBody())?.string() ?: ""
            ApiReply(response.isSuccessful, response.code(), body, response.message())
        }
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { onDone() }
        .subscribe({ reply ->
            val msg = msgOf(reply.body)
            if (reply.successful) {
                onResponse(reply.body, msg)
            } else {
                onError(if (msg.isNotEmpty()) msg else reply.message, reply.code)
            }
        }, { t ->
            onError(t.message ?: t.toString(), -1)
        })
}

private class ApiReply(val successful: Boolean, val code: Int, val body: String, val message: String)

private fun msgOf(body: String): String {
    val json = try { JSONTokener(body).nextValue() } catch (e: Exception) { null }
    return if (json is JSONObject) json.optString("msg") else ""
}
