/*
 * Drives a reset-password screen where the user enters an emailed verification code and a new
 * password, and is then logged in with them. baseInit binds the views, reads the email from the
 * arguments and starts a 60-second lockout on the resend button. onClick sends findPassword or
 * resetPassword requests through the presenter, and onSuccueesData routes each reply by its tag. A
 * successful reset starts a login tagged "ResetLoginResult". The login result and a one-second
 * delayed message are then joined in handler before the token and account are saved and the
 * hosting activity is finished.
 */
package app.register

import android.graphics.BitmapFactory
import android.os.CountDownTimer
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
import android.widget.TextView

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

import dialog.LoadingDialog

import util.ActivityStack
import util.ErrorReporter
import util.PasswordEncoder
import util.ToastUtil

import login.AppConfig

class ResetPasswordFragment : CommonFragment<CommonPresenter?>() {
    lateinit var resendCodeView: TextView
    lateinit var submitLayout: LinearLayout
    lateinit var exitButton: ImageView
    lateinit var passwordEyeView: ImageView
    lateinit var codeClearView: ImageView
    lateinit var passwordClearView: ImageView
    lateinit var codeInput: EditText
    lateinit var passwordInput: EditText
    /**
     * Toggled only by the eye button, and starts false, so the field begins masked.
     */
    var passwordVisible = false
    /**
     * Login result held by handler; it is cleared on each submit so a result from an earlier
     * attempt cannot complete a new one.
     */
    var loginBean:LoginBean? = null
    /**
     * Set true by the delayed what-0 message; handler finishes the login only once this flag and
     * loginBean are both set.
     */
    var delayPassed = false
    /**
     * Read from the arguments in baseInit and sent as the email or username in every request.
     */
    var email = ""

    /**
     * Shared by both requests: it is shown before each call and hidden in dismissDialog.
     */
    var loadingDialog = LoadingDialog()
    var counting = false
    /**
     * Counts 60 s in 1 s ticks; onFinish restores the resend label and re-enables the button. It
     * is started in baseInit and again after each successful resend.
     */
    var resendTimer: CountDownTimer =
        object : CountDownTimer(60 * 1000, 1000) {//倒计时
            override fun onTick(millisUntilFinished: Long) {//定时1000毫秒

                if (resendCodeView != null) {
                    resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                    // Integer division truncates, so 42,500 ms left is shown as "42s".
                    resendCodeView.setText((millisUntilFinished / 1000).toString() + "s")
                }
            }

            override fun onFinish() {
                counting = false
                if (resendCodeView != null) {
                    resendCodeView.text = getString(R.string.sp_inputBox_resendCode)
                    resendCodeView.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                    resendCodeView.isEnabled = true
                }
            }
        }

    override fun baseInit() {
        resendCodeView = rootView.findViewById(R.id.tv_code_resend)
        submitLayout = rootView.findViewById(R.id.tv_submit)
        exitButton = rootView.findViewById(R.id.fl_exit)
        passwordEyeView = rootView.findViewById(R.id.iv_password_eye)
        codeClearView = rootView.findViewById(R.id.iv_code_clear)
        passwordClearView = rootView.findViewById(R.id.iv_password_clear)
        codeInput = rootView.findViewById(R.id.et_code)
        passwordInput = rootView.findViewById(R.id.et_password)
        val bundle = arguments
        // Prefixing with "" turns a missing key into the text "null" rather than a null value; the
        // !! throws if the fragment has no arguments.
        email = "" + bundle!!.getString("emailKey")
        setListener(resendCodeView)
        setListener(submitLayout)
        setListener(exitButton)
        setListener(passwordEyeView)
        setListener(codeClearView)
        setListener(passwordClearView)

        // Locked until resendTimer's onFinish re-enables it 60 s later.
        resendCodeView.isEnabled = false
        counting = true
        resendTimer.start()

        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon shows only while the code field has text.
                if (s == null || s.isEmpty()) {
                    codeClearView.visibility = View.GONE
                } else {
                    codeClearView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The eye and the clear icon are shown and hidden together, following whether the
                // password field is empty.
                if (s == null || s.isEmpty()) {
                    passwordEyeView.visibility = View.GONE
                    passwordClearView.visibility = View.GONE
                } else {
                    passwordEyeView.visibility = View.VISIBLE
                    passwordClearView.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_reset_activity
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) return
        v.let {
            when (it.id) {
                R.id.iv_password_clear -> {
                    // Emptying the field fires the watcher above, which hides the eye and clear
                    // icons.
                    passwordInput.setText(null)
                }
                R.id.iv_code_clear -> {
                    codeInput.setText(null)
                }
                R.id.iv_password_eye -> {
                    if (!passwordVisible) {
                        passwordVisible = true
                        passwordEyeView.setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.sp_eye_open
                            )
                        )
                        // HideReturnsTransformationMethod shows the characters, while
                        // PasswordTransformationMethod masks them.
                        passwordInput.transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    } else {
                        passwordVisible = false
                        passwordEyeView.setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.sp_eye_close
                            )
                        )
                        passwordInput.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    passwordInput.setSelection(passwordInput.length())
                }
                R.id.tv_code_resend -> {
                    // When isNetWorkDialog returns false, no request is sent and the button is
                    // left as it was.
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }
                    // Disabled while the request is outstanding; dismissDialog re-enables it when
                    // the reply arrives.
                    resendCodeView.isEnabled = false
                    loadingDialog.show(childFragmentManager, "loadDialog")
                    val param: MutableMap<String, Any> = HashMap()
                    param["email"] = email
                    param["type"] = "1"
                    param["uuid"] = ""
                    presenter!!.findPassword(param)
                }
                R.id.tv_submit -> {
                    // Checks run in order and stop at the first failure, so an empty code is
                    // reported before an empty password.
                    if (TextUtils.isEmpty(codeInput.text.toString())) {
                        ToastUtil.showStringRes(context, R.string.sp_error_code_empty)
                        return
                    }
                    if (TextUtils.isEmpty(passwordInput.text.toString())) {
                        ToastUtil.showStringRes(context, R.string.sp_error_password_empty)
                        return
                    }
                    // Passwords need at least 6 characters; for example, "abc12" (5 characters) is
                    // rejected here.
                    if (passwordInput.text.toString().length<6) {
                        ToastUtil.showStringRes(context, R.string.error_password_l)
                        return
                    }
                    if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                        return
                    }
                    loadingDialog.show(childFragmentManager, "loadDialog")
                    // Clearing both join flags before the new delayed message starts a fresh join
                    // in handler.
                    loginBean=null
                    delayPassed = false
                    submitLayout.isEnabled = false
                    handler.removeMessages(0)
                    // what 0 arrives about 1 s later and sets delayPassed, so a fast login reply
                    // still waits until then before the screen closes.
                    handler.sendEmptyMessageDelayed(0,1000);
                    val param: MutableMap<String, Any> = HashMap()
                    param["username"] = email
                    param["verify_code"] = codeInput.text.toString()
                    // The password is sent encoded; the same encoding is reused for the follow-up
                    // login and the saved account.
                    param["password"] = PasswordEncoder.encode(passwordInput.text.toString())
                    presenter!!.resetPassword(param)
                }
                R.id.fl_exit -> {
                    (SPGameSdk.GAME_SDK.getiFragmentListener())?.closeFragment("closeReseet")
                }
            }
        }

    }

    override fun openNetUpdateData() {}

    /**
     * Replies are routed by tag; a null or unknown tag is ignored.
     */
    override fun onSuccueesData(code: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, msg, data, tag)
        if (tag != null) {
            when (tag) {
                "findPasswordResult" -> {
                    dismissDialog()
                    if (code == 200) {
                        ToastUtil.showMessage(context, msg)
                        // Restarts the 60 s countdown for the newly sent code and locks resend again.
                        counting = true
                        resendCodeView.isEnabled = false
                        resendTimer?.start()
                    } else {
                        if(resendCodeView != null) resendCodeView?.isEnabled=true
                        // Failures are both reported and shown to the user as a toast for the
                        // error code.
                        ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
                        ToastUtil.showCodeMessage(context, code)
                    }
                }
                "resetPasswordResult" -> {
                    // On success the loading dialog stays up, and the same email and new password
                    // are used to log in; the reply comes back under "ResetLoginResult".
                    if (code == 200) {

                        val params: MutableMap<String, Any> = HashMap()
                        params["username"] = email
                        params["password"] = PasswordEncoder.encode(passwordInput.text.toString())
                        // Uses the first entry of AppConfig.loginTypes, the same value later
                        // stored by saveAccount in handler.
                        params["login_type"] = AppConfig.LOGIN_TYPES[0]
                        presenter!!.login(params, "ResetLoginResult")
                    } else {
                        dismissDialog()
                        ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
                        ToastUtil.showCodeMessage(context, code)
                    }
                }
                "ResetLoginResult" -> {
                    if (code == 200) {
                        // Wraps the login data as what 1 and passes it to handler directly, so it
                        // is processed at once instead of being queued.
                        val msgObj = Message()
                        msgObj.obj = data
                        msgObj.what = 1
                        handler.handleMessage(msgObj)
                    } else {
                        dismissDialog()
                        ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
                        ToastUtil.showCodeMessage(context, code)
                    }
                }
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,context)
    }

    /**
     * Cancels the countdown and drops any queued handler messages of both kinds.
     */
    override fun onDestroy() {
        super.onDestroy()
        resendTimer?.cancel()
        if(handler == null) return
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    /**
     * Pausing closes the dialog and discards a pending what-0 message; onResume queues it again,
     * so handler still finishes the login.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        if(handler == null) return
        delayPending = handler.hasMessages(0)
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    var delayPending = false

    override fun onResume() {
        super.onResume()
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * Runs on every failure and after a resend reply; it re-enables submit, and resend unless the
     * countdown runs, and dismisses the dialog, so the next request can show it again.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        submitLayout?.isEnabled = true
        if (!counting) resendCodeView?.isEnabled = true
        loadingDialog.dismiss()
    }

    /**
     * Transport failures for any tag end here: the message is shown as a toast and the buttons are
     * unlocked.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.showMessage(context, msg)
        dismissDialog()
    }

    // Finishes the login only after both the 1 s delay (what 0) and the login result (what 1) have arrived
    var handler: Handler =
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0){
                delayPassed = true
            }
            // Only the first login result per submit is kept; later what-1 messages do not replace
            // it.
            if (msg.what ==1 && loginBean == null){
                loginBean = msg.obj as LoginBean
            }
            // Whichever of the two messages arrives second passes both checks. For example, a
            // login at 0.4 s waits for the delay at 1 s, while a login at 1.5 s completes at once.
            if (!delayPassed) return
            if (loginBean == null) return
            val gameSdk = SPGameSdk.GAME_SDK
            // Saves the token and the account with the encoded password before notifying the
            // listener, then finishes the hosting activity and runs the follow-up SDK calls.
            gameSdk.tokenLogic.saveLoginToken(context,loginBean?.login_token,loginBean)
            gameSdk.autoLoginLogic.saveAccount(context,email, PasswordEncoder.encode(passwordInput.text.toString()),AppConfig.LOGIN_TYPES[0],loginBean?.username)
            SPGameEvent.SPEVENT.afLogin("forget")
            // The listener is told of the success only when one has been set.
            if (gameSdk.getiLoginListener() != null) gameSdk.getiLoginListener().loginSuccess(loginBean?.uuid,loginBean?.login_code)
            gameSdk.loadData()
            ActivityStack.getInstance().finishActivity(activity)
            gameSdk.showFloatView()
            gameSdk.openNotice(context)
            gameSdk.bindCode()
        }
    }
}
