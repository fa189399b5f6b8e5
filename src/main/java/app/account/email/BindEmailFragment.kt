/*
 * Lets the user finish binding an email address by entering a verification code and a password,
 * while a 60-second countdown controls when the code may be sent again. baseInit wires the views
 * and starts the countdown. onClick checks the input and sends requests through the presenter, and
 * the answers come back through onSuccueesData or failData. A bind answer is passed to the handler
 * as message 1, and message 0 is queued one second after submit; only when both have arrived does
 * the handler close the loading dialog and either save the login state or report the error code.
 * dismissDialog re-enables submit, and resend once the countdown ends. onPause and onDestroyView
 * drop any queued messages, and onResume queues a gate message that onPause dropped again.
 */
package app.account.email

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
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener

import util.ActivityStack
import util.ErrorReporter
import util.PasswordEncoder
import util.ToastUtil

import java.util.HashMap

import login.AppConfig

import dialog.LoadingDialog

class BindEmailFragment : CommonFragment<CommonPresenter>() {

    /**
     * True while the password field shows plain text; only the eye icon's click branch toggles it.
     */
    var show: Boolean = false

    lateinit var code: String
    lateinit var tvCodeResend: TextView
    lateinit var tvSubmit: LinearLayout
    lateinit var email: String
    lateinit var bindEmailTips: TextView
    lateinit var password: String
    lateinit var flExit: ImageView
    var loadingDialog: LoadingDialog? = null
    lateinit var ivCodeClear : ImageView
    lateinit var ivPasswordEye: ImageView
    lateinit var ivPasswordClearDel: ImageView
    lateinit var etCode: EditText
    lateinit var etPassword: EditText

    /**
     * Must be assigned before the exit icon is tapped, because the exit branch calls close on it
     * with "closeBindEmail".
     */
    lateinit var unbindEmailListener: IUnbindEmailListener

    override fun getLayoutViewId(): Int {
        return R.layout.fragment_bindemail_bind
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun baseInit() {
        tvCodeResend = rootView.findViewById(R.id.tv_code_resend)
        tvSubmit = rootView.findViewById(R.id.tv_submit)
        bindEmailTips = rootView.findViewById(R.id.bind_email_tips)
        flExit = rootView.findViewById(R.id.fl_exit)
        ivCodeClear = rootView.findViewById(R.id.iv_code_clear)
        ivPasswordEye = rootView.findViewById(R.id.iv_password_eye)
        ivPasswordClearDel = rootView.findViewById(R.id.iv_password_clear_del)
        etCode = rootView.findViewById(R.id.et_code)
        etPassword = rootView.findViewById(R.id.et_password)

        setListener(flExit)
        setListener(tvCodeResend)
        setListener(tvSubmit)
        setListener(ivCodeClear)
        setListener(ivPasswordEye)
        setListener(ivPasswordClearDel)
        // The resend button starts disabled and is enabled again only by the countdown's onFinish,
        // by dismissDialog after it, or by a failed resend.
        tvCodeResend.isEnabled = false
        counting = true
        countDownTimer.start()
        email = arguments!!.getString("email") + ""
        bindEmailTips.text = getString(R.string.sp_inputBox_email_hint) + " : $email"
        loadingDialog = LoadingDialog()
        // Shows the clear icon only while the code field has text, so the icon never appears over
        // an empty field.
        etCode.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    ivCodeClear.visibility = View.GONE
                } else {
                    ivCodeClear.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

        })
        // Shows the eye and delete icons together, and only while the password field has text.
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s==null||s.isEmpty()){
                    ivPasswordEye.visibility = View.GONE
                    ivPasswordClearDel.visibility = View.GONE
                }else{
                    ivPasswordEye.visibility = View.VISIBLE
                    ivPasswordClearDel.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

        })
    }

    var counting = false
    /**
     * Runs 60000 ms in 1000 ms ticks; for example, 42500 ms left divides to 42 and shows "42s".
     * When it finishes, the resend button becomes clickable again.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            counting = false
            if (tvCodeResend != null) {
                tvCodeResend.setText(getString(R.string.sp_inputBox_resendCode))
                tvCodeResend.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                tvCodeResend.setEnabled(true)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (tvCodeResend != null) {
                tvCodeResend.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                tvCodeResend.setText((millisUntilFinished / 1000).toString() + "s")
            }
        }
    }
    /**
     * Set to true by the delayed message 0, so the bind result is handled no sooner than one
     * second after submit.
     */
    var delayPassed = false
    /**
     * Holds the status from the bind answer; 0 means no answer has been received yet.
     */
    var resultCode = 0
    /**
     * Chooses between the login-success path and the bind-result callback after a successful bind.
     */
    var isShowNotice = true
    /**
     * Re-enables submit, and resend unless the countdown runs, no matter which request was
     * running, and closes the loading dialog only while it is visible.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (tvSubmit != null) {
            tvSubmit.isEnabled = true
        }
        if (tvCodeResend != null && !counting) {
            tvCodeResend.isEnabled = true
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isVisible) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Shows the server message as a toast; for a failed resend-code request it also re-enables the
     * resend button.
     */
    override fun failData(status: Int, message: String?, type: String?) {
        super.failData(status, message, type)
        dismissDialog()
        ToastUtil.showMessage(context, message)
        if (TextUtils.equals(type, "findPasswordResult")) {
            if (tvCodeResend == null) {
                return
            }
            tvCodeResend.isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val id: Int? = v?.id
        when (id) {
            R.id.iv_password_clear_del -> {
                etPassword.setText(null)
            }
            R.id.iv_password_eye -> {
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again.
                if(!show){
                    show = true
                    ivPasswordEye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }else{
                    show = false
                    ivPasswordEye.setImageBitmap(BitmapFactory.decodeResource(resources,R.drawable.sp_eye_close))
                    etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor back at the end after the display mode changes.
                etPassword.setSelection((etPassword.length()))
            }
            R.id.iv_code_clear -> {
                etCode.setText(null)
            }
            // Needs a network connection. The button stays disabled until the findPasswordResult
            // answer either restarts the countdown or re-enables it.
            R.id.tv_code_resend -> {
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                tvCodeResend.isEnabled = false
                loadingDialog?.show(childFragmentManager, "loadDialg")
                val params = HashMap<String, Any>()
                params["email"] = email
                params["type"] = "2"
                params["uuid"] = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context)
                presenter.findPassword(params)
            }
            R.id.fl_exit -> {
                unbindEmailListener.close("closeBindEmail")
            }
            // Checks run in order: empty code, empty password, then length under six. Each one
            // stops with its own toast before any request is sent.
            R.id.tv_submit -> {
                code = etCode.text.toString()
                password = etPassword.text.toString()
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showStringRes(context, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showStringRes(context, R.string.sp_error_password_empty)
                    return
                }
                if(password.length < 6){
                    ToastUtil.showStringRes(context, R.string.error_password_l)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                tvSubmit.isEnabled = false
                loadingDialog?.show(childFragmentManager, "loadDialg")
                // Clears both flags from any earlier attempt before scheduling the one-second
                // message 0 that sets delayPassed.
                delayPassed = false
                resultCode = 0
                handler.sendEmptyMessageDelayed(0, 1000)
                val params = HashMap<String, Any>()
                params["email"] = email
                params["code"] = code
                // The password is sent encoded; the same encoding is stored through saveLogin on
                // success.
                params["password"] = PasswordEncoder.encode(password)
                params["uuid"] = SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context)
                presenter.bindEmail(params)
            }
            else -> {
            }
        }
    }

    // The bind result is only handled once at least one second has passed and the server has answered.
    var handler: Handler = object : Handler() {
        // For example, if the server answers after 300 ms, message 1 sets resultCode but returns
        // because delayPassed is still false, and message 0 at 1000 ms then goes on. If the answer
        // comes after 2 s, message 0 returns because resultCode is still 0, and message 1 goes on.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                delayPassed = true
            }
            if (msg.what == 1) {
                resultCode = msg.obj as Int
            }
            if (!delayPassed) {
                return
            }
            if (resultCode == 0) {
                return
            }
            dismissDialog()

            // On status 200 it stores the account, the auto-login data with the first login type,
            // login type 1 and the email, then calls bindCode and loadData.
            if (resultCode==200){
                val iSpGameSdk :SPGameSdk = SPGameSdk.GAME_SDK
                iSpGameSdk.getTokenLogic().saveAccount(context, email)
                iSpGameSdk.getAutoLoginLogic().saveAccount(context, email, PasswordEncoder.encode(password), AppConfig.LOGIN_TYPES[0], email)
                iSpGameSdk.getTokenLogic().setLoginType(iSpGameSdk.application.applicationContext, 1)
                iSpGameSdk.getTokenLogic().saveEmail(iSpGameSdk.application.applicationContext, email)
                iSpGameSdk.bindCode()
                iSpGameSdk.loadData()
                // With isShowNotice set, it opens the notice and reports the login with the
                // current uuid and token; otherwise it calls the bind-result callback only if one
                // is registered.
                if(isShowNotice){
                    iSpGameSdk.openNotice(context)
                    iSpGameSdk.getiLoginListener().loginSuccess(iSpGameSdk.getTokenLogic().getUuid(context),iSpGameSdk.getTokenLogic().getLoginToken(context))
                }else{
                     if(iSpGameSdk.getiEmailBindResult() != null){
                         iSpGameSdk.getiEmailBindResult().resultBindEmailSuccess()
                     }
                }
                // Closes the host activity only after a successful bind, so on failure the user
                // stays on this screen to try again.
                ActivityStack.getInstance().finishActivity(activity)
            }else{
                // Any status other than 200 is mapped through CodeType to a string for
                // ErrorReporter, and the numeric code is shown as a toast.
                ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showCodeMessage(context, resultCode)
            }
        }
    }

    /**
     * Removing both message types keeps the handler from reaching views that have already been
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Stops the countdown so that its ticks no longer update the resend button.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Drops the queued gate message as well; onResume queues it again, so a bind answer that
     * arrives after this is still handled.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        delayPending = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    var delayPending = false

    override fun onResume() {
        super.onResume()
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * A bind answer is not handled here; its status goes to the handler as message 1 so that the
     * one-second gate applies. A resend answer of 200 restarts the countdown, and any other status
     * re-enables resend and shows the message.
     */
    override fun onSuccueesData(status: Int, message: String?, data: Any?, type: String?) {
        super.onSuccueesData(status, message, data, type)
        if (type == "bindEmailResult") {
            val msg = Message()
            msg.obj = status
            msg.what = 1
            handler.sendMessage(msg)
        } else if (type == "findPasswordResult") {
            dismissDialog()
            if (status == 200) {
                counting = true
                tvCodeResend.isEnabled = false
                countDownTimer.start()
            } else {
                if (tvCodeResend == null) {
                    return
                }
                tvCodeResend.isEnabled = true
                ToastUtil.showMessage(context, message)
            }
        }
    }

    override fun openNetUpdateData() {
    }
}
