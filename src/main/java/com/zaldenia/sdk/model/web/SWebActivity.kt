/*
 * Hosts a WebView that loads the url from the "bundle" extra and answers the page's file-upload
 * requests by opening the system content picker. Two request codes route the picker result in
 * onActivityResult: code 1 answers the single-Uri callback in filePathCallback, and code 2 answers
 * the array callback that onShowFileChooser passes to launchImageChooser. Each callback is stored
 * before its picker starts and read back when the result arrives, so only one pick can be pending
 * per code. refreshHandler and onResume share refreshPending: a message sets it and the next
 * resume clears it.
 */
package com.zaldenia.sdk.model.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

import java.io.File
import java.io.IOException

class SWebActivity : CommonActivity<CommonPresenter>() {
    //标志位，收到 Handler 消息时置位
    var refreshPending = false
    /**
     * Pending single-Uri callback for request code 1; it is cleared when a cancelled or empty
     * result is delivered.
     */
    var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Pending array callback for request code 2; it is cleared after every result, so each new
     * request starts without a leftover callback.
     */
    var filePathsCallback: ValueCallback<Array<Uri>>? = null


    /**
     * Built during activity construction on the main thread, so its messages are handled there;
     * any message, whatever its content, only sets refreshPending.
     */
    var refreshHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            refreshPending = true
        }
    }

    /**
     * onActivityResult tells the two callback kinds apart by these values, so they must stay
     * distinct.
     */
    val fileChooserRequestCode = 1
    val filesChooserRequestCode = 2

    override fun getLayoutViewId(): Any {
        return R.layout.web
    }

    @SuppressLint("JavascriptInterface")
    override fun baseInit() {
        val webView: WebView = findViewById(R.id.common_web)
        // Installed before loadUrl, so file-chooser requests from the first page reach this
        // client.
        webView.webChromeClient = chromeClient
        webView.settings.javaScriptEnabled = true
        // A missing bundle or url key leaves the WebView blank instead of failing.
        val url = intent.getBundleExtra("bundle")?.getString("url")
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    var chromeClient = object : WebChromeClient() {
        // Not an override of WebChromeClient; it opens the picker only when called directly, and
        // it shares request code 1 with fileBrowser and fileChooser.
        fun imageChooser(callback: ValueCallback<Uri>) {
            filePathCallback = callback
            val i = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

        }

        // Returning true tells the WebView the callback will be answered, which happens in
        // onActivityResult under code 2; fileChooserParams is not read, so the picker always
        // offers images.
        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            launchImageChooser(filePathCallback)
            return true
        }

        fun fileBrowser(callback: ValueCallback<Uri>, acceptType: String?) {
            filePathCallback = callback
            val i = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
            }
            startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode)
        }

        fun fileChooser(callback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
            filePathCallback = callback
            val i = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
            startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Example: the user backs out of the picker, resultCode is RESULT_CANCELED, result becomes
        // null, and filePathCallback receives null and is cleared.
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) return
            var result: Uri? = if (null == intent || Activity.RESULT_OK != resultCode) null else intent.data
            if (null == result) {
                filePathCallback?.onReceiveValue(result)
                filePathCallback = null
                return
            }
            try {
                val fileUri = intent!!.data
                // The decoded bitmap is discarded; an IOException from opening the Uri goes to the
                // catch, which passes nothing to the callback.
                MediaStore.Images.Media.getBitmap(this.contentResolver, fileUri)
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                //获取选择图片的索引
                val actualImageCursor: Cursor = managedQuery(fileUri, proj, null, null, null)
                val actualImageColumnIndex = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                actualImageCursor.moveToFirst()
                val imagePath = actualImageCursor.getString(actualImageColumnIndex)
                result = Uri.fromFile(File(imagePath))
                filePathCallback?.onReceiveValue(result)
            } catch (e: IOException) {

            }
        } else if (requestCode == filesChooserRequestCode) {
            if (filePathsCallback == null) return
            // Only intent.data is read, so the callback gets at most one Uri even if several were
            // picked.
            var result: Uri? = if (null == intent || Activity.RESULT_OK != resultCode) null else intent.data
            if (result != null) {
                filePathsCallback!!.onReceiveValue(arrayOf(result))
            } else {
                // On a cancel, or when no data Uri came back, the WebView receives an empty array
                // rather than a missing answer.
                filePathsCallback!!.onReceiveValue(arrayOf())
            }
            filePathsCallback = null
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, extra: String?) {
        super.onSuccueesData(code, msg, data, extra)
        // Both the adsRecord branch and the default branch do nothing.
        when (extra) {
            "adsRecord" -> {}
            else -> {

            }
        }
    }

    override fun subscribeEvent(event: Any?) {

    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, null)
    }


    /**
     * Builds the chooser by hand with ACTION_CHOOSER and EXTRA_INTENT, as Intent.createChooser
     * would; if the callback is null, the result step returns early.
     */
    fun launchImageChooser(callback: ValueCallback<Array<Uri>>?) {
        filePathsCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        val chooser = Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, i)
            putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        }
        startActivityForResult(chooser, filesChooserRequestCode)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    public override fun onResume() {
        super.onResume()
        //这里没有做自动刷新页面，只重置标志位
        if (refreshPending) {
            refreshPending = false

        }
    }


    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
    }


}
