/*
 * Collects an email address, checks it, and sends it with the device uuid through the presenter's
 * findPassword request; when that request returns 200, it passes the address to the unbind-email
 * listener under "openBindEmail". A loading dialog stays up for at least one second. The click
 * posts a delayed message, the presenter callback posts the result, and the handler acts only once
 * both have arrived. Failure, pause and view destruction all close the dialog and re-enable
 * submit, and pause and destruction also drop queued messages.
 */
package app.account.email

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
import com.zaldenia.sdk.model.listener.IUnbindEmailListener
import util.AccountHelper
import util.ErrorReporter
import util.ToastUtil
import dialog.LoadingDialog

class BindHomeFragment : CommonFragment<CommonPresenter>() {

    lateinit var emailInput: EditText
    lateinit var emailClearButton: ImageView
    lateinit var submitView: LinearLayout
    lateinit var exitButton: ImageView
    lateinit var email: String
    var loadingDialog: LoadingDialog? = null
    /**
     * Set by the delayed what-0 message; together with a nonzero resultCode it lets the handler
     * continue.
     */
    var delayPassed: Boolean = false
    /**
     * Zero means no result has arrived yet; any other value is the request's result code, carried
     * by a what-1 message.
     */
    var resultCode : Int = 0
    // Proceeds only once both the minimum delay (what 0) and the request result (what 1) have arrived
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0)
                delayPassed = true
            if (msg.what == 1)
                resultCode = msg.obj as Int
            // Worked order: a result at 300 ms is stored but stops here, and at 1000 ms the what-0
            // message passes both checks; a result at 1500 ms finds delayPassed already true and
            // proceeds as it arrives.
            if (delayPassed == false)
                return
            // The delay has passed but no result has come yet; the later what-1 message re-enters
            // and finishes.
            if (resultCode == 0)
                return
            dismissDialog()
            // Only 200 opens the next step with the entered address; any other code is reported
            // through its mapped code type and shown as a toast.
            if (resultCode == 200) {
                unbindEmailListener.open("openBindEmail", email)
            } else {
                ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(resultCode))
                ToastUtil.showCodeMessage(context, resultCode)
            }
        }
    }
    lateinit var unbindEmailListener: IUnbindEmailListener

    override fun getLayoutViewId(): Int = R.layout.fragment_bindemail_sendcode

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun openNetUpdateData() {

    }

    override fun baseInit() {
        submitView = rootView.findViewById(R.id.tv_submit)
        exitButton = rootView.findViewById(R.id.fl_exit)
        emailClearButton = rootView.findViewById(R.id.iv_email_clear)
        emailInput = rootView.findViewById(R.id.et_email)
        setListener(submitView)
        setListener(exitButton)
        setListener(emailClearButton)
        emailInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the field holds text.
                if (s == null || s.isEmpty())
                    emailClearButton.visibility = View.GONE
                else
                    emailClearButton.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun dismissDialog() {
        super.dismissDialog()
        if (submitView != null)
            submitView.setEnabled(true)
        // Dismisses only a visible dialog, because this also runs from onPause and failData when
        // no dialog may be showing.
        if (loadingDialog != null && loadingDialog!!.isVisible)
            loadingDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null)
            return
        when(v.id) {
            R.id.tv_submit -> {
                email = emailInput.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showStringRes(context, R.string.sp_error_email_empty)
                    return
                }
                if (AccountHelper.isEmail(email) == false) {
                    ToastUtil.showStringRes(context, R.string.sp_error_email_invalid)
                    return
                }
                // Stops when the config manager's network check returns false; nothing has been
                // disabled yet, so the user can retry.
                if (ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context) == false)
                    return
                // Stays disabled until dismissDialog, so a second request cannot start while one
                // is pending.
                submitView.setEnabled(false)
                loadingDialog = LoadingDialog()
                loadingDialog?.show(childFragmentManager, "loadDialog")
                // Both values are reset before each request so that a previous result cannot
                // complete this one.
                delayPassed = false
                resultCode = 0
                // Starts the one-second minimum that the handler waits for alongside the result.
                handler.sendEmptyMessageDelayed(0, 1000)
                val hashMap = HashMap<String, Any>()
                hashMap.put("email", email)
                hashMap.put("type", "2")
                hashMap.put("uuid", SPGameSdk.GAME_SDK.tokenLogic.getUuid(context))
                presenter.findPassword(hashMap)
            }
            R.id.fl_exit -> {
                if (unbindEmailListener == null)
                    return
                unbindEmailListener.close("closeInputEmail")
            }
            R.id.iv_email_clear -> {
                emailInput.setText(null)
            }
        }
    }

    /**
     * Hands the result code to the handler instead of acting directly, so the one-second minimum
     * still applies.
     */
    override fun onSuccueesData(resultCode: Int, message: String?, data: Any?, reqId: String?) {
        super.onSuccueesData(resultCode, message, data, reqId)
        val msg = Message()
        msg.what = 1
        msg.obj = resultCode
        handler.sendMessage(msg)
    }

    /**
     * Failures skip the wait: the message is shown at once and the dialog closes, and a later
     * what-0 message finds resultCode 0 and does nothing.
     */
    override fun failData(errcode: Int, message: String?, reqId: String?) {
        super.failData(errcode, message, reqId)
        ToastUtil.showMessage(context, message)
        dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (handler == null)
            return
        handler.removeMessages(0)
        handler.removeMessages(1)
    }

    /**
     * Leaving the screen closes the dialog and removes both queued messages; onResume queues a
     * dropped delay again, so a result that comes meanwhile still completes.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler == null)
            return
        delayPending = handler.hasMessages(0)
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    var delayPending = false

    override fun onResume() {
        super.onResume()
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }

}
