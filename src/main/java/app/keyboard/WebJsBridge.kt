/*
 * Exposes native actions to JavaScript in a WebView: each @JavascriptInterface method can be
 * called from page script, and those taking a dsbridge CompletionHandler answer later instead of
 * returning a value. Link and window methods hand off to Android intents or the activity stack.
 * getUserInfo and getUserToken read the SDK's config and token state and return it to the page as
 * a string.
 */
package app.keyboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.webkit.JavascriptInterface

import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.http.HttpConfig
import com.zaldenia.sdk.common.http.WebSignUtil
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.common.util.SystemUtil
import com.zaldenia.sdk.model.listener.IEmailBindResult
import com.zaldenia.sdk.model.web.ServiceWebActivity

import util.ActivityStack
import util.AccountHelper

import notify.NotifyParamHelper

import java.util.HashMap

import wendu.dsbridge.CompletionHandler

class WebJsBridge(
    val context: Context,
    val activity: Activity,
    val handler: Handler
) {

    /**
     * 打开facebook粉丝页
     */
    @JavascriptInterface
    fun openFBFans(url: String) {
        // Whatever URL the page passes is handed to ACTION_VIEW, so the system chooses which app
        // opens it; openFBGroup does the same with its own argument.
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
    }

    /**
     * 打开facebook游戏群
     */
    @JavascriptInterface
    fun openFBGroup(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity.startActivity(intent)
    }

    /**
     * 打开客服
     */
    @JavascriptInterface
    fun openService() {
        IntentTool.setIntent(activity, ServiceWebActivity::class.java)
    }

    @JavascriptInterface
    fun bindEmail(json: Any, completionHandler: CompletionHandler<String>) {
        // The result reaches the page later through EmailBindCallback, as "YES" or "NO", rather
        // than as a return value of this method.
        SPGameSdk.GAME_SDK.openEmailBind(activity, EmailBindCallback(completionHandler))
    }

    @JavascriptInterface
    fun closeWindow(json: Any) {
        ActivityStack.getInstance().finishActivity(activity)
    }

    @JavascriptInterface
    fun getLang(json: Any): String {
        return SystemUtil.getLocaleLanguage(activity)
    }

    @JavascriptInterface
    fun getUserInfo(json: Any): String {
        // Values are gathered into a map and serialized with the SDK's Gson instance, so the page
        // receives one JSON object whose keys are the strings set below.
        val userInfo: MutableMap<String, Any> = HashMap()
        val manager: ConfigManager = ConfigManager.CONFIG_MANAGER
        userInfo["app_id"] = manager.sdkParam.getmAppID()
        userInfo["game_id"] = manager.sdkParam.gameId
        userInfo["login_code"] =
            SPGameSdk.GAME_SDK.tokenLogic.getLoginCode(context)
        userInfo["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUuid(context)
        userInfo["username"] = AccountHelper.getUserName(context)
        userInfo["account_type"] = SPGameSdk.GAME_SDK.tokenLogic.getLoginType(context)
        //官网链接
        userInfo["official_web_url"] = SPGameSdk.GAME_SDK.tokenLogic.getOfficialWebUrl(context)
        //官网开关
        userInfo["official_open"] = SPGameSdk.GAME_SDK.tokenLogic.getOfficialOpen(context)
        //传递消息参数
        userInfo["pnotify_param"] = NotifyParamHelper.getNotifyParam("")
        return HttpConfig.HttpConfig.gson.toJson(userInfo)
    }

    /**
     * 获取用户token
     */
    @JavascriptInterface
    fun getUserToken(json: Any): String {
        // Both tokens are read with the application context rather than the bridge's context. The
        // current time in milliseconds is added before WebSignUtil builds the returned string from
        // the page's json and this map.
        val userInfo = HashMap<String, Any>()
        userInfo["login_token"] = SPGameSdk.GAME_SDK.tokenLogic
            .getLoginToken(SPGameSdk.GAME_SDK.application.applicationContext)
        userInfo["access_token"] = SPGameSdk.GAME_SDK.tokenLogic
            .getAccessToken(SPGameSdk.GAME_SDK.application.applicationContext)
        userInfo["time"] = System.currentTimeMillis()
        return WebSignUtil.getSignWebData(json, userInfo)
    }

    /**
     * Adapts the SDK's email-bind result to dsbridge: each outcome completes the pending
     * JavaScript call with a fixed string.
     */
    class EmailBindCallback constructor(private val completionHandler: CompletionHandler<String>) :
        IEmailBindResult {
        override fun resultBindEmailFail() {
            completionHandler.complete("NO")
        }

        override fun resultBindEmailSuccess() {
            completionHandler.complete("YES")
        }

    }

}
