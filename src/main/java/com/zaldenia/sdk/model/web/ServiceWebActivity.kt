/*
 * Hosts a DWebView page with a WebJsBridge object exposed to its scripts, and answers the page's
 * file-upload requests through the system content picker. baseInit wires the chrome client and the
 * bridge before loading, taking the url from the "bundle" extra. The bridge is handed
 * refreshHandler, and any message posted there sets refreshPending, which the next onResume
 * clears. Picker results come back through onActivityResult, where request code 1 answers the
 * single-Uri filePathCallback and code 2 answers the array callback that onShowFileChooser stores
 * via launchImageChooser.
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

import app.keyboard.WebJsBridge

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

import java.io.File
import java.io.IOException

import wendu.dsbridge.DWebView

class ServiceWebActivity : CommonActivity<CommonPresenter>() {
    /**
     * Null until baseInit assigns it; every later use asserts it with !!.
     */
    var webView: DWebView? = null
    //标志位，收到 Handler 消息时置位
    var refreshPending = false
    /**
     * Pending single-Uri callback for code 1; it is cleared only when a null result is delivered.
     */
    var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Pending array callback for code 2; it is cleared after every result, selected or cancelled.
     */
    var filePathsCallback: ValueCallback<Array<Uri>>? = null


    /**
     * Handed to WebJsBridge in baseInit; whatever a message holds, handling it only sets
     * refreshPending on the main thread.
     */
    var refreshHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            refreshPending = true
        }
    }

    /**
     * Request codes that onActivityResult matches to pick which stored callback to answer.
     */
    val fileChooserRequestCode = 1
    val filesChooserRequestCode = 2

    override fun getLayoutViewId(): Any {
        return R.layout.web_service
    }

    @SuppressLint("JavascriptInterface")
    override fun baseInit() {
        webView = findViewById(R.id.common_web_service)
        val bundle = intent.getBundleExtra("bundle")

        // The chrome client and bridge are attached before loadUrl, so the first page can already
        // call the bridge and request files.
        webView!!.webChromeClient = chromeClient
        // A null namespace registers the bridge's methods without a namespace prefix.
        webView!!.addJavascriptObject(WebJsBridge(this, this, refreshHandler), null)
        if (bundle != null) {
            // A bundle without a url key throws here through !!, unlike the null check in
            // SWebActivity.
            val url = bundle.getString("url")!!
            webView!!.loadUrl(url)
        } else {
            // Opened with no bundle (the bridge's openService): the fixed service address.
            webView!!.loadUrl("www.baidu.com")
        }

    }

    var chromeClient = object : WebChromeClient() {
        // A plain method, not an override; it starts a code 1 image pick only when called
        // directly.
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

        // Returning true claims the request; the answer arrives in onActivityResult under code 2,
        // and because fileChooserParams is ignored, the picker offers images only.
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
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) return
            // A missing intent or any resultCode other than RESULT_OK yields null, which is passed
            // on and clears the callback.
            var result: Uri? = if (null == intent || Activity.RESULT_OK != resultCode) null else intent.data
            if (null == result) {
                filePathCallback?.onReceiveValue(result)
                filePathCallback = null
                return
            }
            try {
                val fileUri = intent!!.data
                // The bitmap is decoded and dropped; an IOException here skips delivery and leaves
                // filePathCallback set.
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
            // Same null rule as code 1; one picked item is wrapped as a one-element array.
            var result: Uri? = if (null == intent || Activity.RESULT_OK != resultCode) null else intent.data
            if (result != null) {
                filePathsCallback!!.onReceiveValue(arrayOf(result))
            } else {
                // An empty array tells the page that nothing was picked.
                filePathsCallback!!.onReceiveValue(arrayOf())
            }
            filePathsCallback = null
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, extra: String?) {
        super.onSuccueesData(code, msg, data, extra)
        // Neither the adsRecord branch nor the default branch acts on the data.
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
     * Stores the callback before starting the picker, so onActivityResult can find it under code
     * 2; a null callback makes that result step return early.
     */
    private fun launchImageChooser(callback: ValueCallback<Array<Uri>>?) {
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
