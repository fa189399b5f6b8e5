/*
 * Lets the user change their password. The old and new values are checked locally, encoded with
 * PasswordEncoder and sent through the presenter, while a loading dialog is shown and the submit
 * button is disabled. The reply arrives in onSuccueesData and is passed to the handler as message
 * 1. Message 0, posted one second after submitting, marks that the minimum wait is over, and the
 * handler acts only once both have arrived. On code 200 the encoded new password is saved for
 * auto-login and the screen closes; other codes are reported and shown as a toast.
 */
package com.zaldenia.sdk.model.user

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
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
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter
import util.ActivityStack
import util.ErrorReporter
import util.PasswordEncoder
import util.ToastUtil
import java.util.HashMap
import dialog.LoadingDialog

class ChagePasswordActivity : CommonActivity<CommonPresenter>() {
    lateinit var submitButton : LinearLayout
    lateinit var exitButton : ImageView
    lateinit var passwordEyeIcon: ImageView
    lateinit var oldPasswordEyeIcon: ImageView
    var loadingDialog: LoadingDialog? = null
    lateinit var newPasswordField: EditText
    lateinit var oldPasswordField: EditText
    /**
     * True while the new password is shown as plain text; its eye icon toggles it.
     */
    var passwordVisible = false
    var oldPasswordVisible = false
    /**
     * Set by message 0 one second after submit; the handler acts on a reply only after this is
     * true.
     */
    var delayPassed = false
    /**
     * Server code delivered by message 1; 0 means no reply yet, so the handler keeps waiting.
     */
    var resultCode = 0
    /**
     * Kept so the handler can save the same password once the server accepts it.
     */
    var newPassword = ""
    override fun getLayoutViewId(): Any {
        return R.layout.sp_activity_changepassword
    }

    override fun baseInit() {
        submitButton = findViewById(R.id.bt_submit)
        exitButton = findViewById(R.id.fl_exit)
        passwordEyeIcon = findViewById(R.id.iv_password_eye)
        oldPasswordEyeIcon = findViewById(R.id.iv_password_eye_old)
        newPasswordField = findViewById(R.id.et_new_pw)
        oldPasswordField = findViewById(R.id.et_old_pw)

        setListener(submitButton)
        setListener(exitButton)
        setListener(passwordEyeIcon)
        setListener(oldPasswordEyeIcon)

        // The eye icon is visible only while the field holds text, and clearing the field hides it
        // again.
        newPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    passwordEyeIcon.visibility = View.GONE
                } else {
                    passwordEyeIcon.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        oldPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    oldPasswordEyeIcon.visibility = View.GONE
                } else {
                    oldPasswordEyeIcon.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null) {
            when (v.id) {
                R.id.iv_password_eye -> {
                    if (!passwordVisible) {
                        passwordEyeIcon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                        // HideReturnsTransformationMethod displays the characters as typed, while
                        // PasswordTransformationMethod masks them.
                        newPasswordField.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        passwordEyeIcon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                        newPasswordField.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    passwordVisible = !passwordVisible
                    // Puts the cursor back at the end of the text after the display mode changes.
                    newPasswordField.setSelection(newPasswordField.length())

                }

                R.id.iv_password_eye_old -> {
                    if (!oldPasswordVisible) {
                        oldPasswordEyeIcon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                        oldPasswordField.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        oldPasswordEyeIcon.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                        oldPasswordField.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    oldPasswordVisible = !oldPasswordVisible
                    oldPasswordField.setSelection(oldPasswordField.length())
                }

                R.id.fl_exit ->
                    ActivityStack.getInstance().finishActivity(this)

                R.id.bt_submit -> {
                    val oldPassword = oldPasswordField.text.toString()
                    newPassword = newPasswordField.text.toString()
                    // Both fields need at least 6 characters. For example, old "abc123" with new
                    // "pass1" fails on the new one and shows the length error without any request.
                    if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && oldPassword.length >= 6 && newPassword.length >= 6) {
                        if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(this)) {
                            // Stays disabled until dismissDialog re-enables it, so repeated taps
                            // send no extra requests while waiting.
                            submitButton.isEnabled = false
                            loadingDialog = LoadingDialog()
                            loadingDialog!!.show(supportFragmentManager, "loadDialog")
                            // Resets both gates so values from an earlier attempt do not satisfy
                            // this one immediately.
                            delayPassed = false
                            resultCode = 0
                            // Starts the minimum one-second wait; message 0 sets delayPassed after
                            // 1000 ms.
                            handler.sendEmptyMessageDelayed(0, 1000)
                            val params: MutableMap<String, Any> = HashMap()
                            // Both values are sent encoded by PasswordEncoder rather than as
                            // typed.
                            params["old_password"] = PasswordEncoder.encode(oldPassword)
                            params["new_password"] = PasswordEncoder.encode(newPassword)
                            presenter.chagePassword(params)
                        }
                    } else {
                        ToastUtil.showStringRes(this@ChagePasswordActivity, R.string.error_password_l)
                    }
                }
            }
        }
    }


    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                delayPassed = true
            }
            if (msg.what == 1) {
                resultCode = msg.obj as Int
            }
            // For example, a 200 reply at 300 ms sets resultCode but returns here because
            // delayPassed is still false; message 0 at 1000 ms then sets delayPassed, finds 200 and
            // proceeds. A reply at 1500 ms finds delayPassed already true and proceeds at once.
            if (!delayPassed) {
                return
            }
            if (resultCode == 0) {
                return
            }
            dismissDialog()
            if (resultCode == 200) {

                // Saves the encoded form, the same value sent as new_password, so auto-login uses
                // the changed password.
                SPGameSdk.GAME_SDK.getAutoLoginLogic().savePassword( PasswordEncoder.encode(newPassword))

                ActivityStack.getInstance().finishActivity(this@ChagePasswordActivity)
            } else {
                val codeType = CodeType.COMMON_TYPE
                // The code is mapped to a type for the error report and to a string resource for
                // the toast.
                ErrorReporter.report(codeType.getCodeType(resultCode))
                ToastUtil.showStringRes(this@ChagePasswordActivity, codeType.getStringId(resultCode))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityStart(this)
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null) {
            return
        }
        // Removes queued messages; onResume queues a dropped delay again, so a reply is still
        // acted on. The dialog was already closed and the button re-enabled above.
        delayPending = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)

        SPGameSdk.GAME_SDK.getSpGameSdkLogic().onActivityPause(this)
    }

    var delayPending = false

    override fun onResume() {
        super.onResume()
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun dismissDialog() {
        super.dismissDialog()
        if (submitButton != null) {
            submitButton.isEnabled = true
        }

        // Dismisses only a dialog that is showing; it is null before the first submit.
        if ((loadingDialog != null) && loadingDialog!!.isVisible) {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler == null) {
            return
        }
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun subscribeEvent(`object`: Any?) {}

    override fun onSuccueesData(code: Int, message: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, message, data, tag)
        // The code is handed to the handler rather than handled here, so it still waits for the
        // one-second gate.
        val msg = Message()
        msg.obj = code
        msg.what = 1
        handler.sendMessage(msg)
    }

    /**
     * Failures bypass the one-second gate: the reason is shown and the dialog is closed at once.
     */
    override fun failData(code: Int, reason: String?, type: String?) {
        super.failData(code, reason, type)
        ToastUtil.showMessage(this, reason)
        dismissDialog()
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }
}
