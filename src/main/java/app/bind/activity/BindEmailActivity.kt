/*
 * Lets the user attach an email to the current account in two steps: request a verification code
 * for a typed email, then submit that code with a password. The send-code tap validates the email,
 * disables the resend button, starts a 60-second countdown and calls presenter.findPassword. The
 * submit tap calls presenter.bindEmail. Results come back through onSuccueesData and failData,
 * told apart by their tag. A failed code request stops the countdown and re-enables the button. A
 * successful bind saves the email, may save a login account, and finishes the screen. The email
 * captured at the send-code tap is the one submitted and saved.
 */
package app.bind.activity

import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import util.AccountHelper
import util.ActivityStack
import util.PasswordEncoder
import util.ToastUtil
import login.AppConfig
import java.util.HashMap

// 补充邮箱账号
class BindEmailActivity : CommonActivity<CommonPresenter>() {
    lateinit var resendCodeText: TextView // 重新发送验证码
    lateinit var submitText: TextView // 提交
    lateinit var backButton: ImageView // 返回
    lateinit var passwordEyeButton: ImageView // 密码是否可见
    lateinit var codeClearButton: ImageView // 清空验证码输入框
    lateinit var emailClearButton: ImageView // 清空邮箱输入框
    lateinit var emailInput: EditText
    lateinit var codeInput: EditText
    lateinit var passwordInput: EditText
    var email = ""
    lateinit var code: String
    lateinit var password: String
    var passwordVisible = false
    /**
     * Built in the init block during construction, before baseInit assigns the views. Its
     * callbacks read resendCodeText only when they fire, and that happens after start() in the
     * send-code branch.
     */
    lateinit var countDownTimer: CountDownTimer

    /**
     * Looks up every view by id and passes the six tappable ones to setListener. Their ids are the
     * cases that onClick handles.
     */
    override fun baseInit() {
        resendCodeText = findViewById(R.id.tv_code_resend)
        submitText = findViewById(R.id.tv_submit)
        backButton = findViewById(R.id.fl_back)
        passwordEyeButton = findViewById(R.id.iv_password_eye)
        codeClearButton = findViewById(R.id.iv_code_clear)
        emailClearButton = findViewById(R.id.iv_email_clear)
        emailInput = findViewById(R.id.et_email)
        codeInput = findViewById(R.id.et_code)
        passwordInput = findViewById(R.id.et_password)

        setListener(backButton)
        setListener(submitText)
        setListener(resendCodeText)
        setListener(passwordEyeButton)
        setListener(codeClearButton)
        setListener(emailClearButton)

        // Each of the three watchers shows its companion button only while its field holds text.
        // For example, typing one character shows the email clear button and deleting it hides it
        // again. Until the first edit, the layout decides the initial visibility.
        emailInput.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s == null || s.isEmpty()){
                    emailClearButton.visibility=View.GONE
                }else{
                    emailClearButton.visibility=View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        codeInput.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s == null || s.isEmpty()){
                    codeClearButton.visibility=View.GONE
                }else{
                    codeClearButton.visibility=View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


        // Unlike the other two watchers, this one toggles the show-password eye rather than a
        // clear button.
        passwordInput.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s == null || s.isEmpty()){
                    passwordEyeButton.visibility=View.GONE
                }else{
                    passwordEyeButton.visibility=View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * The message is always toasted. Only a failed code request also resets the resend button so
     * the user can ask again. Its label here is sp_bindEmail_sendCode, while onFinish uses
     * sp_msg_email_code.
     */
    override fun failData(status: Int, msg: String?, tag: String?) {
        super.failData(status, msg, tag)
        ToastUtil.showMessage(this, msg)
        // TextUtils.equals returns false for a null tag, so an untagged failure only shows the
        // toast.
        if (TextUtils.equals(tag, "findPasswordResult")) {
            countDownTimer.cancel()
            if (resendCodeText == null) {
                return
            }
            resendCodeText.text = getString(R.string.sp_bindEmail_sendCode)
            resendCodeText.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
            resendCodeText.isEnabled = true
        }
    }

    override fun getLayoutViewId(): Any {
        return R.layout.activity_bind_email
    }

    override fun subscribeEvent(event: Any?) {}

    override fun onClick(view: View?) {
        super.onClick(view)
        // The !! throws if the view is null.
        when (view!!.id) {
            R.id.iv_email_clear -> {
                emailInput.setText(null)
            }
            R.id.iv_code_clear -> {
                codeInput.setText(null)
            }
            R.id.iv_password_eye -> {
                if (passwordVisible) {
                    // passwordVisible tracks the current mode and starts false. The first tap
                    // shows the text, and the next tap masks it again.
                    passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                passwordVisible = !passwordVisible
            }
            R.id.fl_back -> {
                ActivityStack.getInstance().finishActivity(this)
            }
            // The checks run in order: empty, email format, then network. Each returns before the
            // button is disabled and the timer starts, so a rejected tap leaves the button usable.
            R.id.tv_code_resend -> { //重新发送验证码
                email = emailInput.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showStringRes(this, R.string.sp_error_email_empty)
                    return
                }
                if (!AccountHelper.isEmail(email)) {
                    ToastUtil.showStringRes(this, R.string.sp_error_email_invalid)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this@BindEmailActivity)) {
                    return
                }
                // The button is disabled before the request is sent, so repeat taps can't fire
                // extra requests during the countdown. onFinish re-enables it, and so does a
                // failed findPasswordResult.
                resendCodeText.isEnabled = false
                countDownTimer.start()

                val params = HashMap<String, Any>()
                params["email"] = email
                params["type"] = "2"
                params["tourist"] =
                    SPGameSdk.GAME_SDK.tokenLogic.getTouristAccount(this@BindEmailActivity)
                presenter.findPassword(params)
            }
            R.id.tv_submit -> { //提交表单
                // Code and password are read fresh on each tap. The checks run as code empty,
                // password empty, then length. For example, "abc12" has 5 characters and gets
                // error_password_l, while "abc123" passes.
                code = codeInput.text.toString()
                password = passwordInput.text.toString()
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showStringRes(this, R.string.sp_error_code_empty)
                    return
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showStringRes(this, R.string.sp_error_password_empty)
                    return
                }
                if (password.length < 6) {
                    ToastUtil.showStringRes(this, R.string.error_password_l)
                    return
                }
                val params = HashMap<String, Any>()
                // email is assigned only in the send-code branch and is empty before that, so
                // submitting relies on a code having been requested first. Edits made to the field
                // afterwards are not sent.
                params["email"] = email
                params["code"] = code
                // The password stays in the password field after submit. On a successful bind,
                // onSuccueesData encodes it again for the saved account.
                params["password"] = PasswordEncoder.encode(password)
                params["uuid"] = SPGameSdk.GAME_SDK.tokenLogic.getUuid(this)
                presenter.bindEmail(params)
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    /**
     * 验证码重发倒计时
     */
    init {
        // Runs 60000 ms with a tick every 1000 ms. onTick shows whole seconds by integer division,
        // so 42700 ms remaining displays "42s".
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (resendCodeText != null) {
                    resendCodeText.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable)
                    val second = (millisUntilFinished / 1000).toString()
                    resendCodeText.text = second + "s"
                }
            }

            override fun onFinish() {
                resendCodeText.text = getString(R.string.sp_msg_email_code)
                resendCodeText.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                resendCodeText.isEnabled = true
            }
        }
    }

    /**
     * Cancelling here keeps pending ticks or onFinish from updating the views of a finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer.cancel()
        }
    }

    override fun onSuccueesData(status: Int, msg: String?, data: Any?, tag: String?) {
        super.onSuccueesData(status, msg, data, tag)
        // A findPasswordResult with status 200 leaves the countdown running. Any other status is
        // handled the same way as failData.
        if (tag == "findPasswordResult") {
            if (status != 200) {
                ToastUtil.showMessage(this, msg)
                countDownTimer.cancel()
                if (resendCodeText == null) {
                    return
                }
                resendCodeText.text = getString(R.string.sp_bindEmail_sendCode)
                resendCodeText.setBackgroundResource(R.drawable.sp_button_send_bg_selector)
                resendCodeText.isEnabled = true
            }
        } else if (tag == "bindEmailResult") {
            // On success the captured email is stored. Unless getLoginType returns 3, an account
            // is also saved with the email as both of its string arguments, the encoded password
            // and LOGIN_TYPES[0]. After that the activity is finished. Any other status only
            // toasts, so the fields stay filled for another try.
            if (status == 200) {
                val sdk = SPGameSdk.GAME_SDK
                sdk.tokenLogic.saveEmail(this@BindEmailActivity, email)

                if (sdk.tokenLogic.getLoginType(this@BindEmailActivity) != 3)
                    sdk.autoLoginLogic.saveAccount(
                        this@BindEmailActivity,
                        email,
                        PasswordEncoder.encode(password),
                        AppConfig.LOGIN_TYPES[0],
                        email
                    )

                ActivityStack.getInstance().finishActivity(this@BindEmailActivity)
            } else {
                ToastUtil.showMessage(this, msg)
            }
        }
    }
}
