/*
 * Shows the signed-in account, its email binding state and the SDK version, and routes taps to
 * logout, email binding or password change, account deletion and a hidden settings screen. Each
 * time the screen returns, onResume reads the login type and bound email from the token logic,
 * which fills the labels and sets the emailBound flag that the bind button checks later. Logout
 * goes through startLogout, which shows a loading dialog, makes a server call through the
 * presenter and sends a one-second delayed message to delayHandler. That message makes
 * performLogout clear the local login state. A login type 2 account with no bound email first sees
 * a tips dialog, and the ReportCallback answers from that dialog either continue or abandon the
 * logout.
 */
package com.zaldenia.sdk.model.user

import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.bind.UserbindEmailActivity

import app.bind.activity.BindEmailActivity
import app.ui.LogoutDialogFragment
import app.ui.ReportCallback

import util.ActivityStack
import util.SpStorage
import util.TimeUtil
import util.ToastUtil

import session.SessionCleaner

import dialog.LoadingDialog

/**
 * Also acts as the ReportCallback for LogoutDialogFragment, so onSuccess, onFailure and onCancel
 * below are the dialog's answers.
 */
class UserActivity : CommonActivity<CommonPresenter>(), ReportCallback {

    /**
     * Set by startLogout; dismissDialog closes it only while it is visible.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Kept so onConfigurationChanged can replace a visible tips dialog and onFailure can close it.
     */
    var logoutTipsDialog: LogoutDialogFragment? = null

    /**
     * Hidden while the logout tips dialog is open or the activity is paused; onResume and onCancel
     * show it again.
     */
    lateinit var userContent: LinearLayout
    lateinit var fbCopy: LinearLayout
    lateinit var facebookAccountLayout: LinearLayout
    lateinit var emailAccountLayout: RelativeLayout

    lateinit var logoutAccountText: TextView
    lateinit var emailBindText: TextView
    lateinit var deleteUserText: TextView
    lateinit var versionNameText: TextView
    lateinit var accountNameText: TextView
    lateinit var bindStatusText: TextView
    lateinit var emailAccountText: TextView

    /**
     * Written only by onResume from the login type and bound email; the tv_email_bind click reads
     * it to choose between binding an email and changing the password.
     */
    var emailBound = false
    lateinit var backImage: ImageView

    var mode = 0

    // region Dev mode gesture
    var settingHitCount = 0
    /**
     * Time of the previous fb_copy tap in milliseconds; a gap over 2000 ms restarts
     * settingHitCount at 1.
     */
    var lastSettingHitTime = 0L
    // endregion


    override fun getLayoutViewId(): Any = R.layout.accountcenter_activity

    override fun createPresenter(): CommonPresenter = CommonPresenter(this, this)

    /**
     * Binds every lateinit view that onResume and onClick use, so neither may run before this.
     * Both account rows start gone, and onResume reveals the email row.
     */
    override fun baseInit() {

        userContent = findViewById(R.id.usr_content)
        fbCopy = findViewById(R.id.fb_copy)
        facebookAccountLayout = findViewById(R.id.accountCenter_facebook)
        emailAccountLayout = findViewById(R.id.accountCenter_email)

        logoutAccountText = findViewById(R.id.tv_logoutAccount)
        emailBindText = findViewById(R.id.tv_email_bind)
        deleteUserText = findViewById(R.id.tv_delete_user)

        versionNameText = findViewById(R.id.version_name)
        accountNameText = findViewById(R.id.tv_amountCenter)
        bindStatusText = findViewById(R.id.tv_bindStatus)
        emailAccountText = findViewById(R.id.tv_email_accout)
        backImage = findViewById(R.id.fl_back)


        setListener(logoutAccountText)
        setListener(backImage)
        setListener(emailBindText)
        setListener(fbCopy)
        setListener(deleteUserText)

        emailAccountLayout.visibility = View.GONE
        facebookAccountLayout.visibility = View.GONE

        // Prefixes the configured SDK version name with V, so 2.1.0 is shown as V2.1.0.
        versionNameText.text = "V" + ConfigManager.CONFIG_MANAGER.getSdkParam().versionName
    }

    /**
     * Besides the base dismissal, this re-enables the logout button that onClick disabled and
     * closes the loading dialog from startLogout if it is showing.
     */
    override fun dismissDialog() {
        super.dismissDialog()

        logoutAccountText?.isEnabled = true

        loadingDialog?.let { dialog ->
            if (dialog.isVisible) {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun failData(code: Int, msg: String?, action: String?) {
        super.failData(code, msg, action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 30006 must match the result code UserDeleteActivity sets after a 70025 deletion answer;
        // that path has already logged the SDK out, so this screen closes as well.
        if (requestCode == REQUEST_CODE_DELETE && resultCode == RESULT_CODE_LOGOUT) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) return

        when (v.id) {

            R.id.fb_copy -> {
                // Three quick taps open the settings screen when the debug flag is "1".
                if ("1" != SPGameSdk.GAME_SDK.getTokenLogic().getDebugFlag(this)) {
                    return
                }
                // Taps at 0, 1500 and 2800 ms give counts 1, 2 and 3 and open SettingDataAct; a
                // tap 2500 ms after the previous one sets the count back to 1.
                val now = System.currentTimeMillis()
                if (now - lastSettingHitTime > 2000) {
                    settingHitCount = 1
                } else {
                    settingHitCount++
                    if (settingHitCount >= 3) {
                        settingHitCount = 0
                        IntentTool.setIntent(this, SettingDataAct::class.java)
                    }
                }
                lastSettingHitTime = now
            }

            R.id.fl_back -> {
                ActivityStack.getInstance().finishActivity(this)
            }

            R.id.tv_logoutAccount -> {
                // When isNetWorkDialog returns false the logout starts at once, without disabling
                // the button or checking the guest case.
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                    startLogout()
                    return
                }

                // Disabled so repeated taps cannot start a second logout; dismissDialog, onFailure
                // and onCancel enable it again.
                logoutAccountText.isEnabled = false

                val logic = SPGameSdk.GAME_SDK

                // Login type 2 with no bound email opens the tips dialog instead of logging out,
                // and the dialog's callbacks decide what happens next.
                if (logic.getTokenLogic().getLoginType(this) == 2) {
                    if (android.text.TextUtils.isEmpty(logic.getTokenLogic().getBindEmail(this))) {
                        logoutTipsDialog = LogoutDialogFragment().also {
                            it.attachTips(this)
                            it.show(supportFragmentManager, "logoutTips")
                        }
                        // The content is hidden behind the dialog; onCancel makes it visible
                        // again.
                        userContent.visibility = View.GONE
                    } else {
                        startLogout()
                    }
                } else {
                    startLogout()
                }
            }

            // emailBound comes from the last onResume; the string Y is passed to the bind screen.
            R.id.tv_email_bind -> {
                if (!emailBound) {
                    IntentTool.setStringIntent(this, UserbindEmailActivity::class.java, "Y")
                } else {
                    IntentTool.setIntent(this, ChagePasswordActivity::class.java)
                }
            }

            R.id.tv_delete_user -> {
                // UserDeleteActivity writes delete_time after each deletion answer. A value of 0
                // means no answer has been stored, so the screen opens; otherwise it opens only
                // once TimeUtil.isIntervalElapsed accepts the stored time.
                val deleteTime = SpStorage.getInstance().getLong("delete_user", "delete_time", this)
                if (deleteTime == 0L || TimeUtil.isIntervalElapsed(deleteTime)) {
                    val intent = Intent(this, UserDeleteActivity::class.java)
                    // Started for a result so onActivityResult can close this screen when a
                    // deletion ends in a logout.
                    startActivityForResult(intent, REQUEST_CODE_DELETE)
                } else {
                    ToastUtil.showMessage(this, getString(R.string.sp_cancleAccount_Alert))
                }
            }
        }
    }

    /**
     * Two paths run side by side: presenter.logOut asks the server, while the message sent to
     * delayHandler runs performLogout after 1000 ms whether or not the server has answered.
     */
    fun startLogout() {
        loadingDialog = LoadingDialog().also {
            it.show(supportFragmentManager, "loadDialog")
        }
        delayHandler.sendEmptyMessageDelayed(0, 1000)
        presenter.logOut()
    }



    override fun subscribeEvent(event: Any?) {
    }

    /**
     * A visible tips dialog is dismissed and replaced by a new one attached to this activity, so
     * it is shown again under the new configuration; a hidden one is left alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        logoutTipsDialog?.let { dialog ->
            if (dialog.isVisible) {
                logoutTipsDialog?.dismiss()
                logoutTipsDialog = LogoutDialogFragment().also {
                    it.attachTips(this)
                    it.show(supportFragmentManager, "logoutTips")
                }
            }
        }
    }

    /**
     * Hides the content while the screen is not in front and reports the pause to the SDK logic;
     * onResume restores visibility.
     */
    override fun onPause() {
        super.onPause()
        userContent.visibility = View.INVISIBLE
        runOnUiThread {
            notifyLogoutState(this)
        }
    }

    /**
     * These helpers forward lifecycle events to the SDK logic; onStart, onPause and
     * onWindowFocusChanged each call one of them.
     */
    companion object {
        /**
         * Request code for UserDeleteActivity, checked in onActivityResult.
         */
        private const val REQUEST_CODE_DELETE = 30008
        private const val RESULT_CODE_LOGOUT = 30006

        fun refreshSdkLogin() {
            SPGameSdk.GAME_SDK.getSpGameSdkLogic().onWindowFocus(true)
        }

        fun notifyLoginStateChanged(activity: UserActivity) {
            SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityStart(activity)
        }

        fun notifyLogoutState(activity: UserActivity) {
            SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityPause(activity)
        }
    }

    /**
     * Rebuilds the account labels every time the screen returns, for example after an email is
     * bound on another screen, so emailBound follows the current token state.
     */
    override fun onResume() {
        super.onResume()

        userContent.visibility = View.VISIBLE

        accountNameText.text = SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(this)

        val logic = SPGameSdk.GAME_SDK

        // Type 1 shows the account name itself as the bound email and turns the button into change
        // password.
        if (logic.getTokenLogic().getLoginType(this) == 1) {
            bindStatusText.text = getString(R.string.sp_accountCenter_status_isBinding)
            emailAccountText.text = "(" + logic.getTokenLogic().getAccountName(this) + ")"
            emailBindText.text = getString(R.string.sp_changePassword_title)
            emailAccountLayout.visibility = View.VISIBLE
            emailBound = true

        } else if (logic.getTokenLogic().getLoginType(this) == 2) {
            // Without a bound email the account is labelled as a guest playing free, and the
            // button stays on bind.
            if (android.text.TextUtils.isEmpty(logic.getTokenLogic().getBindEmail(this))) {
                emailBound = false
                accountNameText.text = getString(R.string.sp_guest)
                bindStatusText.text = getString(R.string.sp_accountCenter_status_freePlaying)
            } else {
                emailBound = true
                accountNameText.text = logic.getTokenLogic().getBindEmail(this)
                emailAccountText.text = "(" + logic.getTokenLogic().getBindEmail(this) + ")"
                emailBindText.text = getString(R.string.sp_changePassword_title)
                bindStatusText.text = getString(R.string.sp_accountCenter_status_isBinding)
            }
            facebookAccountLayout.visibility = View.GONE
            emailAccountLayout.visibility = View.VISIBLE
        } else if (logic.getTokenLogic().getLoginType(this) == 3) {

            // Type 3 shows the bound email when one exists, otherwise a Facebook account label;
            // the facebook row stays hidden in both cases.
            bindStatusText.text = getString(R.string.sp_accountCenter_status_isBinding)
            facebookAccountLayout.visibility = View.GONE
            emailAccountLayout.visibility = View.VISIBLE

            if (!android.text.TextUtils.isEmpty(logic.getTokenLogic().getBindEmail(this))) {
                emailBound = true
                accountNameText.text = logic.getTokenLogic().getBindEmail(this)
                emailBindText.text = logic.getTokenLogic().getBindEmail(this)
                emailAccountText.text = "(" + logic.getTokenLogic().getBindEmail(this) + ")"
                emailBindText.text = getString(R.string.sp_changePassword_title)
            } else {
                accountNameText.text = "Facebook " + getString(R.string.sp_account)
                emailBound = false
            }

        } else {
            // Any other login type is handled like type 3 but is labelled as a Google account when
            // no email is bound.
            bindStatusText.text = getString(R.string.sp_accountCenter_status_isBinding)
            facebookAccountLayout.visibility = View.GONE
            emailAccountLayout.visibility = View.VISIBLE

            if (!android.text.TextUtils.isEmpty(logic.getTokenLogic().getBindEmail(this))) {
                emailBound = true
                accountNameText.text = logic.getTokenLogic().getBindEmail(this)
                emailBindText.text = logic.getTokenLogic().getBindEmail(this)
                emailAccountText.text = "(" + logic.getTokenLogic().getBindEmail(this) + ")"
                emailBindText.text = getString(R.string.sp_changePassword_title)
            } else {
                accountNameText.text = "Google " + getString(R.string.sp_account)
                emailBound = false
            }
        }
    }

    /**
     * Runs performLogout for any message it receives, and startLogout only sends what 0. Any
     * exception thrown here is dropped.
     */
    var delayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                performLogout()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * The tips dialog accepted logging out without binding, so the logout proceeds as it would for
     * any other account.
     */
    override fun onSuccess() {
        startLogout()
    }

    /**
     * When no email is bound, the guest is sent to supplement one instead of being logged out.
     */
    override fun onFailure() {
        if (android.text.TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getBindEmail(this))) {
            IntentTool.setIntent(this, BindEmailActivity::class.java)
        }
        // Runs in both cases. userContent is not restored here; it becomes visible on the next
        // onResume.
        logoutAccountText?.isEnabled = true
        logoutTipsDialog?.dismiss()
    }

    /**
     * The dialog closed without a choice, so this re-enables logout and shows the content that
     * onClick hid.
     */
    override fun onCancel() {
        logoutAccountText?.isEnabled = true
        userContent.visibility = View.VISIBLE
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, action: String?) {
        super.onSuccueesData(code, msg, data, action)

        // Only the logout answer clears the session; performLogout clears the local login state
        // separately.
        if (action == "logOutResult") {
            SessionCleaner.clear()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reports focus as true whatever hasFocus is.
        runOnUiThread { refreshSdkLogin() }
    }

    override fun onStart() {
        super.onStart()
        runOnUiThread { notifyLoginStateChanged(this) }
    }

    /**
     * Clears login state in this order: the Facebook session, auto-login, token, login flag and
     * role data. It then calls the game's login listener, reloads SDK data, closes the float view
     * and finishes this screen. An exception at any step silently skips the steps after it.
     */
    fun performLogout() {
        try {
            LoginManager.getInstance().logOut()
            val logic = SPGameSdk.GAME_SDK
            logic.getAutoLoginLogic().clearAutoLogin(this)
            logic.getTokenLogic().clearToken(this)
            logic.setLogin(false)
            logic.roleInfo = null
            logic.roleBean = null
            logic.getiLoginListener()?.logOut()

            logic.loadData()
            logic.closeFloatView()
            ActivityStack.getInstance().finishActivity(this)
        } catch (ignored: Exception) {
        }
    }
}
