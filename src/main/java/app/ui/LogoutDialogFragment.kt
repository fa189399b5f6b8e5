/*
 * Shows the logout dialog full-screen, half-dimmed and without a title, and reports the user's
 * choice through an attached ReportCallback. The two text buttons call onSuccess or onFailure,
 * while the close image and the back key go through dismiss, which adds onCancel. tips must be set
 * with attachTips before a click for any callback to fire, and the IView callbacks from the
 * presenter do nothing.
 */
package app.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageView

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class LogoutDialogFragment() : CommonDialogFragment<CommonPresenter>(),IView {

    var tips:ReportCallback? = null

    override fun init() {
        // Neither text button dismisses the dialog itself, so it stays open after onSuccess or
        // onFailure unless the callback closes it.
        rootView.findViewById<TextView>(R.id.sp_btn_network_later)
                .setOnClickListener {
                    tips?.onSuccess()
                }
        rootView.findViewById<TextView>(R.id.sp_btn_update_now)
                .setOnClickListener {
                    tips?.onFailure()
                }
        // dismiss() reports the cancel, once.
        rootView.findViewById<ImageView>(R.id.fl_exit).setOnClickListener { 
            dismiss()
        }
        // Acting only on ACTION_UP keeps the key-down half of a back press from also calling
        // dismiss, and returning false leaves the event unconsumed.
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) dismiss()
            false
        })
    }

    override fun getContentView(): Int {
        return R.layout.dialog_logout
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this,context)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        val params = window!!.attributes
        // The new dim amount is applied by assigning params back to window.attributes, and the
        // layout is then stretched to MATCH_PARENT in both directions.
        params.dimAmount = 0.5f
        window.attributes = params
        val dialog = dialog
        if (null != dialog) {
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the no-title style and the transparent
        // dimmed theme take effect.
        this.setStyle(STYLE_NO_TITLE,R.style.QGTransparentbackgroundDimEnabled)
    }

    override fun dismiss() {
        super.dismiss()
        tips?.onCancel()
    }

    fun attachTips(tips: ReportCallback){
        this.tips=tips
    }


    override fun dismissDialog() {

    }

    override fun failData(code: Int, message: String?, detail: String?) {

    }

    override fun noNetwork(message: String?) {

    }

    override fun onCompleted(message: String?) {

    }

    override fun onSuccueesData(code: Int, message: String?, data: Any?, detail: String?) {

    }
}
