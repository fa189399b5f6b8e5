/*
 * Shows the user agreement page in a WebView. On setup it asks the presenter for the policy. When
 * the reply arrives in onSuccueesData with code 200, it reads a "url" string from the JSON and
 * loads that page; any other code is reported and shown as a toast. The chrome client is attached
 * before the request is made and drives the progress bar while the page loads.
 */
package com.zaldenia.sdk.model.login

import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import util.ActivityStack
import util.ErrorReporter
import util.ToastUtil

class AgreementActivity :CommonActivity<CommonPresenter>() {

    lateinit var backButton :ImageView
    lateinit var webView :WebView
    private lateinit var progressBar: ProgressBar

    override fun getLayoutViewId(): Int {
       return R.layout.layout_agree
    }

    override fun baseInit() {
        backButton = findViewById(R.id.fl_back)
        webView  = findViewById(R.id.tv_content)
        progressBar = findViewById(R.id.loadProgressBar)
        // Attached before the policy request, so the progress of the page loaded later reaches the
        // bar.
        webView.webChromeClient = chromeClient
        setListener(backButton)
        // The reply comes back asynchronously in onSuccueesData, and nothing is loaded into the
        // WebView until then.
        presenter.userPolicy()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
         if (v != null) {
            when (v.id) {
                R.id.fl_back -> {
                  ActivityStack.getInstance().finishActivity(this)
                }
            }
        }
    }

    override fun subscribeEvent(`object`: Any?) {
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        if (code == 200) {
            // On success the data must be a JsonObject holding a string "url"; a different type
            // makes this cast throw.
            val obj: JsonObject = data as JsonObject
            if (webView != null) {
                webView.settings.javaScriptEnabled = true     //设置webview支持javascript脚本
                webView.settings.useWideViewPort = true // 设置webview推荐使用的窗口，设置为true
                webView.settings.loadWithOverviewMode = true // 设置webview加载的页面的模式，也设置为true
                webView.setBackgroundColor(Color.TRANSPARENT) // 设置背景色 透明
                webView.background.alpha = 0 // 设置填充透明度 范围：0-255
                webView.loadUrl(obj.get("url").asString) // 加载需要显示的网页
            }
        } else {
            ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
            ToastUtil.showCodeMessage(this, code)
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    var chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress == 100) {
                progressBar.visibility = View.GONE //加载完毕进度条消失
            } else {
                // A bar hidden by an earlier load's 100 is shown again.
                if (View.VISIBLE != progressBar.visibility) {
                    progressBar.visibility = View.VISIBLE //开始加载时进度条出现
                }
                progressBar.progress = newProgress //随网页加载进度更新进度条百分比
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
