/*
 * Validates an entered email, sends a find-password request through the presenter and keeps a
 * loading dialog up until both the response and a one-second minimum delay have arrived. Clicks
 * start the request; onSuccueesData passes the result code to the handler, while failData shows
 * the message and closes the dialog. The handler joins the two events through the shared
 * delayPassed and resultCode fields. A code of 200 opens the reset screen with the email, and any
 * other code is reported and shown to the user.
 */
package app.register

import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import util.AccountHelper
import util.ErrorReporter
import util.ToastUtil
import dialog.LoadingDialog
import java.util.HashMap

internal class ResetPasswordSendCodeFragment : CommonFragment<CommonPresenter?>() {
    lateinit var tv_submit: LinearLayout
    lateinit var fl_exit: ImageView
    lateinit var iv_email_clear: ImageView
    lateinit var et_email: EditText

    /**
     * Shared by onClick and the handler: delayPassed turns true once the delay message arrives, and
     * a resultCode of 0 means no response yet.
     */
    var delayPassed = false
    var resultCode = 0
    /**
     * Kept so the handler can pass the submitted address to the reset screen.
     */
    var email: String = ""

    override fun getLayoutViewId(): Int {
        return R.layout.resetpassword_sendcode_activity
    }

    var loadingDialog = LoadingDialog()
    override fun baseInit() {
        tv_submit = rootView.findViewById(R.id.tv_submit)
        fl_exit = rootView.findViewById(R.id.fl_exit)
        iv_email_clear = rootView.findViewById(R.id.iv_email_clear)
        et_email = rootView.findViewById(R.id.et_email)
        setListener(tv_submit)
        setListener(fl_exit)
        setListener(iv_email_clear)
        // Shows the clear icon only while the field holds text.
        et_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    iv_email_clear.setVisibility(View.GONE)
                } else {
                    iv_email_clear.setVisibility(View.VISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Clearing the text fires the watcher above, which hides this icon.
            R.id.iv_email_clear -> et_email.setText(null)
            R.id.tv_submit -> {
                email = et_email.getText().toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showStringRes(
                        context,
                        R.string.sp_error_email_empty
                    )
                    return
                }
                if (!AccountHelper.isEmail(email)) {
                    ToastUtil.showStringRes(
                        context,
                        R.string.sp_error_email_invalid
                    )
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
                    return
                }
                // Stays disabled until dismissDialog enables it again, which stops repeat submits
                // while a request is pending.
                tv_submit.setEnabled(false)
                loadingDialog.show(childFragmentManager, "loadDialog")
                // Both flags are reset so a result left over from an earlier attempt cannot finish
                // this one.
                delayPassed = false
                resultCode = 0
                // If the response arrives at 300 ms, the handler waits for this message at 1000 ms
                // before acting. If it arrives at 1500 ms, the handler acts at once.
                handler.sendEmptyMessageDelayed(0, 1000)
                val param: MutableMap<String, Any?> = HashMap()
                param["email"] = email
                param["type"] = "1"
                param["uuid"] = ""
                presenter!!.findPassword(param)
            }
            R.id.fl_exit -> if (SPGameSdk.GAME_SDK.getiFragmentListener() != null) {
                SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment(
                    "closeForget"
                )
            }
            else -> {}
        }
    }

    override fun onSuccueesData(
        code: Int,
        msg: String?,
        data: Any?,
        tag: String?
    ) {
        super.onSuccueesData(code, msg, data, tag)
        val message = Message()
        message.obj = code
        message.what = 1
        // handleMessage is called directly rather than posted, so it runs immediately on the
        // calling thread.
        handler.handleMessage(message)
    }

    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.showMessage(context, msg)
        // Message 0 may still be pending here. When it fires, resultCode is still 0, so the
        // handler returns without doing anything.
        dismissDialog()
    }

    override fun openNetUpdateData() {}

    override fun onPause() {
        super.onPause()
        dismissDialog()
        // If the fragment pauses before the delay passes, onResume queues it again, so a later
        // response is still acted on.
        delayPending = handler.hasMessages(0)
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    var delayPending = false

    override fun onResume() {
        super.onResume()
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun dismissDialog() {
        super.dismissDialog()
        tv_submit.setEnabled(true)
        // Dismisses the dialog only if it is showing, since this also runs from onPause and
        // failData.
        if (loadingDialog.isVisible) loadingDialog.dismiss()
    }

    // what 0: the minimum loading time has passed; what 1: the request result code arrived.
    // The result is handled only once both have happened.
    var handler: Handler = object : Handler() {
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
            // Zero is the "no response yet" marker, so a server code of 0 would never be handled.
            if (resultCode == 0) {
                return
            }
            dismissDialog()
            if (resultCode == 200) {
                SPGameSdk.GAME_SDK.getiFragmentListener()
                    .openFragment("openReset", email)
            } else {
                // Codes other than 200 are mapped through CodeType for reporting before the
                // matching message is shown.
                ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showCodeMessage(context, resultCode)
            }
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }
}
