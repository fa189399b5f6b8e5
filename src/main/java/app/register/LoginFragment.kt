/*
 * Drives a login screen that offers email and password, guest, Facebook and Google sign-in, and
 * prefills it from stored login history. Each click in onClick checks its input, disables the
 * pressed button, shows a LoadingDialog and passes a parameter map to the presenter with a result
 * tag. onSuccueesData then routes each reply by that tag. Email and guest replies go through the
 * handler, which waits for both the result and a 1000 ms delay message before it saves the token
 * and history, fires events and closes the activity; Facebook and Google replies finish at once on
 * the UI thread. dismissDialog undoes the busy state after success, failure or pause.
 */
package app.register

import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.google.gson.JsonObject
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UserbindEmailActivity
import util.AccountHelper
import util.ActivityStack
import util.AssetImageLoader
import util.ErrorReporter
import util.PasswordEncoder
import util.SpStorage
import util.ToastUtil
import login.AppConfig
import dialog.LoadingDialog
import token.LoginCacheUtil
import token.TokenKeys

/**
 * onClick, dismissDialog and the handler read the lateinit views that baseInit assigns, so they
 * rely on baseInit having run first.
 */
class LoginFragment : CommonFragment<CommonPresenter>(){

    lateinit var tvRegister: LinearLayout
    lateinit var tvLogin: LinearLayout
    lateinit var tvFreePlay: ImageView
    lateinit var ivFbLoginNew: ImageView
    lateinit var ivForgetPsw: ImageView
    lateinit var ivEmailClear: ImageView
    lateinit var flEmailMore: ImageView
    lateinit var etEmail: EditText
    lateinit var etPassword: EditText
    lateinit var ivPasswordEye: ImageView
    lateinit var loginGp: ImageView
    lateinit var loginLogo: ImageView
    lateinit var closeView: CardView
    lateinit var llEmail: LinearLayout
    lateinit var fbLine: LinearLayout
    lateinit var tvFreePlayLine: LinearLayout
    lateinit var googleLine: LinearLayout
    lateinit var history_list: LinearLayout
    /**
     * Credentials of the current attempt. onClick sets them for email login, and the handler may
     * overwrite them before writing them to the account history.
     */
    var email: String = ""
    var password: String = ""
    /**
     * LOGIN_TYPES entry saved with the account. It keeps its previous value when account_type is
     * not 1, 2 or 3.
     */
    var loginType: String = ""

    // Message 2 carries the login result, message 0 marks the end of the minimum loading delay;
    // the login is finished only once both have arrived.
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The null check keeps only the first result of an attempt. onSuccueesData clears
            // loginBean just before sending, so each new email or guest result is accepted.
            if (msg.what == 2 && loginBean == null) {
                loginBean = msg.obj as LoginBean
            }
            if (msg.what == 0) {
                delayPassed = true
            }
            // Example: a result at 300 ms is stored and stops here; the delay message at 1000 ms
            // sets delayPassed, both conditions hold and the login completes. A result at 1500 ms
            // finds delayPassed already true and completes at once.
            if (!delayPassed || loginBean == null) {
                return
            }
            dismissDialog()
            if (loginBean != null) {
                when {
                    // Type 1 keeps the email and password typed in onClick. Types 2 and 3 replace
                    // them with the username and a fixed marker, so the history entry still gets
                    // values.
                    loginBean!!.account_type == 1 -> {
                        loginType = AppConfig.LOGIN_TYPES[0]
                    }
                    loginBean!!.account_type == 2 -> {
                        loginType = AppConfig.LOGIN_TYPES[2]
                        password = "facebook"
                        email = loginBean!!.username.toString()
                    }
                    loginBean!!.account_type == 3 -> {
                        loginType = AppConfig.LOGIN_TYPES[1]
                        password = "tourist"
                        email = loginBean!!.username.toString()
                    }
                }
                // Order: token first, then the history entry with the encoded password, the
                // analytics event, and then either the bind screen or the listener.
                SPGameSdk.GAME_SDK.tokenLogic.saveLoginToken(context, loginBean!!.login_token, loginBean!!)
                if (historyManager != null) {
                    historyManager!!.saveAccount(context, email, PasswordEncoder.encode(password), loginType, loginBean!!.username)
                }
                SPGameEvent.SPEVENT.afLogin(loginType)
                // A guest with no bound email sees the bind warning first, which then reports this login.
                val warnGuest = loginBean!!.account_type == 2 && TextUtils.isEmpty(loginBean!!.bind_email) &&
                        "Y" != SpStorage.getInstance().getString("setting_file", "unbindIgnore", context)
                if (warnGuest) {
                    IntentTool.setStringIntent(context!!, UserbindEmailActivity::class.java, "W")
                } else if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                    SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean!!.uuid, loginBean!!.login_code)
                }
                SPGameSdk.GAME_SDK.loadData()
                SPGameSdk.GAME_SDK.showFloatView()
                ActivityStack.getInstance().finishActivity(activity)
                if (!warnGuest) SPGameSdk.GAME_SDK.openNotice(context)
                SPGameSdk.GAME_SDK.bindCode()
            }
        }
    }

    // True once the minimum loading delay after a login request has passed
    var delayPassed = false

    lateinit var loginData: JsonObject
    /**
     * Result of the current email or guest attempt, shared between onSuccueesData and the handler.
     * Null means none has arrived yet.
     */
    var loginBean: LoginBean? = null
    var loginHelper: LoginCacheUtil? = null
    /**
     * Account history store, created in baseInit. Each success writes to it, and deleting a
     * history row removes from it.
     */
    var historyManager: AppConfig? = null
    var historyVisible: Boolean = false
    var passwordVisible = false
    /**
     * Whether the history list is shown. Clicks on fl_email_more toggle it.
     */
    var historyOpen: Boolean = false
    /**
     * Dialog of the request in progress. dismissDialog dismisses it and sets it back to null.
     */
    var loadingDialog: LoadingDialog? = null



    override fun getLayoutViewId(): Int {
        return R.layout.login_activity
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    /**
     * Binds every view, creates both helpers and registers this fragment as the click listener for
     * the ten clickable views.
     */
    override fun baseInit() {
        etEmail = rootView.findViewById(R.id.et_email)
        etPassword = rootView.findViewById(R.id.et_password)
        tvLogin = rootView.findViewById(R.id.tv_login)
        tvRegister = rootView.findViewById(R.id.tv_register)
        tvFreePlay = rootView.findViewById(R.id.tv_freePlay)
        ivFbLoginNew = rootView.findViewById(R.id.iv_fb_login_new)
        ivForgetPsw = rootView.findViewById(R.id.iv_forget_psw)
        ivEmailClear = rootView.findViewById(R.id.iv_email_clear)
        flEmailMore = rootView.findViewById(R.id.fl_email_more)
        ivPasswordEye = rootView.findViewById(R.id.iv_password_eye)
        loginGp = rootView.findViewById(R.id.login_gp)
        loginLogo = rootView.findViewById(R.id.login_logo)
        closeView = rootView.findViewById(R.id.close_view)
        llEmail = rootView.findViewById(R.id.ll_email)
        fbLine = rootView.findViewById(R.id.fb_line)
        tvFreePlayLine = rootView.findViewById(R.id.tv_freePlay_line)
        googleLine = rootView.findViewById(R.id.google_line)
        history_list = rootView.findViewById(R.id.history_list)
        loginHelper = LoginCacheUtil()
        historyManager = AppConfig()

        setListener(tvLogin)
        setListener(tvRegister)
        setListener(tvFreePlay)
        setListener(ivFbLoginNew)
        setListener(ivForgetPsw)
        setListener(ivEmailClear)
        setListener(flEmailMore)
        setListener(ivPasswordEye)
        setListener(closeView)
        setListener(loginGp)

        // The more-accounts button starts hidden. It is shown only when the history holds at least
        // two entries.
        flEmailMore.visibility = View.GONE

        val loader = AssetImageLoader()
        // sdk_logo.png takes priority and icon_login_bg.jpg is the fallback. If neither loads, the
        // ImageView keeps whatever image the layout gave it.
        val bitmap = loader.loadBitmap(context, "sdk_logo.png")
        if (bitmap != null){
            loginLogo.setImageBitmap(bitmap)}
        else {
            val background = loader.loadBitmap(context,"icon_login_bg.jpg")
            if (background != null) {
                loginLogo.setImageBitmap(background)
            }
        }

        // A switch value of 0 hides that login row; any other value leaves it visible.
        if (SPGameSdk.GAME_SDK.tokenLogic.getFacebookSwitch(context) == 0) {
            fbLine.visibility = View.GONE
        }
        if (SPGameSdk.GAME_SDK.tokenLogic.getTouristSwitch(context) == 0) {
            tvFreePlayLine.visibility = View.GONE
        }
        if (SPGameSdk.GAME_SDK.tokenLogic.getGoogleSwitch(context) == 0) {
            googleLine.visibility = View.GONE
        }

        loginData = SPGameSdk.GAME_SDK.autoLoginLogic.getLoginHistory(context)

        // Fills only the email field, from the first entry of the loginData array, and each entry
        // must carry an "email" string. Example: three saved accounts make the clear and more
        // buttons visible and put the first email in the field.
        if (loginData.has("loginData")) {
            val accountLogs = loginData.getAsJsonArray("loginData")
            if (accountLogs != null && accountLogs.size() > 0) {
                ivEmailClear.visibility = View.VISIBLE
                if (accountLogs.size() > 1) {
                    flEmailMore.visibility = View.VISIBLE
                }
                historyVisible = false
                val jsonAccount = accountLogs[0].asJsonObject
                etEmail.setText(jsonAccount["email"].asString)
            }
        }

        // The clear button follows the email field. It is visible when the field is non-empty and
        // hidden when empty, including after setText(null).
        etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    ivEmailClear.visibility = View.VISIBLE
                } else {
                    ivEmailClear.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The eye button shows only while the password field has text.
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    ivPasswordEye.visibility = View.VISIBLE
                } else {
                    ivPasswordEye.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

    }

    /**
     * Forwards every result, whatever its request code, to loginHelper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (loginHelper != null) {
            loginHelper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            // Checks run in this order: empty email, invalid email, empty password, network. Each
            // one returns before the button is disabled or the dialog shown, so nothing needs
            // undoing.
            if (v.id == R.id.tv_login) {
                val map: MutableMap<String, Any> = HashMap()
                email = etEmail.text.toString()
                password= etPassword.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showStringRes(context, R.string.sp_error_email_empty)
                    return
                }
                if (!AccountHelper.isEmail(email)) {
                    ToastUtil.showStringRes(context, R.string.sp_error_email_invalid)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showStringRes(context, R.string.sp_error_password_empty)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                tvLogin.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(childFragmentManager, "loadDialog")
                delayPassed = false
                // Message 0 fires after 1000 ms. The handler completes the login only once this
                // and the result (message 2) have both arrived; a failed attempt's message 0 goes.
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0, 1000)
                // The password is sent encoded. The tag LoginResult routes the reply into the
                // handler path in onSuccueesData.
                map["username"] = email
                map["password"] = PasswordEncoder.encode(password)
                map["login_type"] = AppConfig.LOGIN_TYPES[0]
                presenter.login(map,"LoginResult")
            } else if (v.id == R.id.tv_freePlay) {
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                tvFreePlay.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.show(childFragmentManager, "loadDialog")
                delayPassed = false
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0, 1000)
                val map: MutableMap<String, Any> = HashMap()
                map["tourist"] = ""
                map["login_type"] = AppConfig.LOGIN_TYPES[2]
                presenter.login(map,"TouristResult")
            } else if (v.id == R.id.tv_register) {
                SPGameEvent.SPEVENT.gameOpenRegisterPage(context)
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openRegister",null)
            } else if (v.id == R.id.close_view) {
                history_list.visibility = View.GONE
            } else if (v.id == R.id.iv_forget_psw) {
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openForget", null)
            } else if (v.id == R.id.iv_email_clear) {
                etEmail.setText(null)
            } else if (v.id == R.id.fl_email_more) {
                // First click builds the list through loginHelper; the second empties and hides
                // it.
                if (!historyOpen) {
                    historyOpen = true
                    if (loginHelper != null) {
                        loginHelper!!.showHistory(context, etEmail, etPassword, llEmail, loginData, this, history_list)
                    }
                } else {
                    history_list.removeAllViews()
                    history_list.visibility = View.GONE // 隐藏弹窗
                    historyOpen = false
                }
            } else if (v.id == R.id.iv_fb_login_new) {
                // When the init config exists and fb_open is 0, a cached Facebook token and id go
                // straight to the presenter, with no network check or dialog, and an empty cache
                // shows a tip instead. Otherwise loginHelper runs the Facebook flow behind a
                // cancelable dialog.
                val config = SPGameSdk.GAME_SDK.tokenLogic.getInitBean(context)
                if (config != null && config.fb_open ==0) {
                    val fbMap = SPGameSdk.GAME_SDK.tokenLogic.getFacebookToken(context)
                    if (fbMap.isNotEmpty()) {
                        val map: MutableMap<String, Any> = HashMap()
                        map["facebook_token"] = fbMap[TokenKeys.FACEBOOK_TOKEN].toString()
                        map["facebook_id"] = fbMap[TokenKeys.FACEBOOK_ID].toString()
                        map["login_type"]= AppConfig.LOGIN_TYPES[1]
                        presenter.login(map,"facebookResult")
                    } else {
                        ToastUtil.showStringRes(context, R.string.fb_login_tips_open)
                    }
                } else {
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }
                    ivFbLoginNew.isEnabled = false
                    loadingDialog = LoadingDialog()
                    loadingDialog!!.setCancelable(true)
                    loadingDialog!!.show(childFragmentManager , "loadDialog")
                    if (loginHelper != null) {
                        loginHelper!!.facebookLogin(mActivity, presenter, this)
                    }
                }
            } else if (v.id == R.id.iv_password_eye) {
                // passwordVisible false means the password is masked. One click shows plain text
                // with the open-eye icon, and the next click masks it again.
                if (!passwordVisible) {
                    ivPasswordEye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ivPasswordEye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                    etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                etPassword.setSelection(etPassword.length()) // 移动光标到末尾
                passwordVisible = !passwordVisible
            } else if (v.id == R.id.sp_img_login_info_delete) {
                // The delete icon's tag must hold the account's JsonObject with an "email" field,
                // or the cast fails. The account is removed from the login history, the list is
                // rebuilt from the reloaded history, and then historyManager drops it too.
                val accountsObj = v.tag as JsonObject
                SPGameSdk.GAME_SDK.autoLoginLogic.removeAccount(context, accountsObj["email"].asString)
                loginData = SPGameSdk.GAME_SDK.autoLoginLogic.getLoginHistory(context)
                if (loginHelper != null) {
                    loginHelper!!.showHistory(context, etEmail, etPassword, llEmail, loginData, this, history_list)
                }
                if (loginData.getAsJsonArray("loginData").size() == 0) {
                    flEmailMore.visibility = View.GONE
                }
                // The email field is cleared only when it shows the deleted address.
                if (TextUtils.equals(accountsObj["email"].asString, etEmail.text.toString())) {
                    etEmail.setText(null)
                }
                if (historyManager != null) {
                    historyManager!!.removeAccount(context, accountsObj["email"].asString)
                }
                historyVisible = true
            } else if (v.id == R.id.login_gp) {
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                loginGp.isEnabled = false
                loadingDialog = LoadingDialog()
                loadingDialog!!.setCancelable(true)
                loadingDialog!!.show(childFragmentManager ,"loadDialog")
                // setPresenter runs first, so loginHelper holds a presenter when googleLogin
                // starts.
                loginHelper!!.setPresenter(presenter)
                loginHelper!!.googleLogin(activity)
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, type: String?) {
        super.onSuccueesData(code, msg, data, type)
        // Only code 200 with a known type counts as success. A 200 reply with any other type does
        // nothing.
        when (code) {
            200 -> {
                val msgs = Message()
                // This local shadows the field, hence the this.loginBean assignments below.
                val loginBean = data as LoginBean
                when (type) {
                    "LoginResult" -> {
                        // Clearing the field first lets the handler accept this result even when
                        // an earlier one was stored.
                        this.loginBean = null
                        msgs.obj = loginBean
                        msgs.what = 2
                        handler.sendMessage(msgs)
                    }
                    "TouristResult" -> {
                        this.loginBean  = null
                        msgs.obj = loginBean
                        msgs.what = 2
                        handler.sendMessage(msgs)
                    }
                    "facebookResult" -> {
                        // Facebook and Google replies bypass the handler and its delay, and finish
                        // directly on the UI thread.
                        activity!!.runOnUiThread{
                            finishFacebookLogin(this, loginBean)
                        }
                    }
                    "googleResult" -> {
                        requireActivity().runOnUiThread{
                            finishGoogleLogin(this, loginBean)
                        }
                    }
                }
            }
            // Code 300041 formats its message with services_account from the init bean, while
            // other codes use the message for that code. Both branches report the error, dismiss
            // the dialog and tell the listener the login failed.
            300041 -> {
                val cType = CodeType.COMMON_TYPE.getCodeType(code)
                val msgId = CodeType.COMMON_TYPE.getStringId(code)
                ErrorReporter.report(cType)
                dismissDialog()
                ToastUtil.showMessage(context, String.format(getString(msgId), SPGameSdk.GAME_SDK.tokenLogic.getInitBean(context).services_account))
                SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
            }
            else -> {
                ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
                dismissDialog()
                ToastUtil.showCodeMessage(context, code)
                SPGameSdk.GAME_SDK.getiLoginListener().loginFail()
            }
        }
    }

    /**
     * Resets the busy state that each login click sets: it dismisses the dialog and re-enables all
     * four login buttons, whichever one was pressed.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
        if (tvFreePlay != null) {
            tvFreePlay.isEnabled = true
        }
        if (tvLogin != null) {
          tvLogin.isEnabled = true
        }
        if (loginGp != null) {
            loginGp.isEnabled = true
        }
        if (ivFbLoginNew != null) {
            ivFbLoginNew.isEnabled = true
        }
        loadingDialog = null
    }

    /**
     * Shows the server message and resets the busy state. The login listener is not notified here,
     * unlike the error codes in onSuccueesData.
     */
    override fun failData(code: Int, msg: String?, type: String?) {
        super.failData(code, msg, type)
        ToastUtil.showMessage(context, msg)
        dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler == null) {
            return
        }
        // Drops the queued messages so none reach the handler after destruction.
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun openNetUpdateData() {

    }

    override fun onPause() {
        super.onPause()
        // Pausing closes the dialog and cancels the pending delay; onResume queues it again, so a
        // result that arrives meanwhile still completes the login.
        dismissDialog()
        if (handler == null) {
            return
        }
        delayPending = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Set by onPause when a delay message was still queued; read by onResume.
     */
    var delayPending = false

    override fun onResume() {
        super.onResume()
        // Queues a fresh 1000 ms rather than the time left. Example: paused 400 ms after a click,
        // the login completes no sooner than 1000 ms after resume, not 600 ms.
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }


    /**
     * Completes a Google login with LOGIN_TYPES[3], saving the username as both email and name,
     * with "google" as the password marker. Unlike the handler path, it skips the delay, bind
     * warning, float view and bindCode, and calls loginSuccess after finishing the activity.
     */
    private fun finishGoogleLogin(fragment: LoginFragment, loginBean: LoginBean) {
        fragment.loginType = AppConfig.LOGIN_TYPES[3]
        SPGameSdk.GAME_SDK.tokenLogic.saveLoginToken(fragment.context, loginBean.login_token, loginBean)
        if (fragment.historyManager != null) {
            fragment.historyManager!!.saveAccount(fragment.context, loginBean.username, "google", fragment.loginType, loginBean.username)
        }
        SPGameEvent.SPEVENT.afLogin("google")
        ActivityStack.getInstance().finishActivity(fragment.activity)
        SPGameSdk.GAME_SDK.openNotice(fragment.context)
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean.uuid, loginBean.login_code)
        }

        SPGameSdk.GAME_SDK.loadData()
    }



    /**
     * Completes a Facebook login the same way as the Google path, but with LOGIN_TYPES[1] and
     * "facebook" as the password marker and event name. It does not dismiss the dialog itself; the
     * activity is finished instead.
     */
    private fun finishFacebookLogin(fragment: LoginFragment, loginBean: LoginBean) {
        fragment.loginType = AppConfig.LOGIN_TYPES[1]
        SPGameSdk.GAME_SDK.tokenLogic.saveLoginToken(fragment.context, loginBean.login_token, loginBean)
        if (fragment.historyManager != null) {
            fragment.historyManager!!.saveAccount(fragment.context, loginBean.username, "facebook", fragment.loginType, loginBean.username)
        }
        SPGameEvent.SPEVENT.afLogin("facebook")
        ActivityStack.getInstance().finishActivity(fragment.activity)
        SPGameSdk.GAME_SDK.openNotice(fragment.context)
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(loginBean.uuid, loginBean.login_code)
        }
        SPGameSdk.GAME_SDK.loadData()
    }

}
