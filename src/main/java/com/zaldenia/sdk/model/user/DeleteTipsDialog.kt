/*
 * Shows a confirmation dialog whose message text and confirm handler come from the caller through
 * configure, which has to run before the dialog is shown. init fills the text view and wires the
 * button, and onStart stretches the window to the full screen behind a half-strength dim. The
 * IView result callbacks have empty bodies, so presenter results do not change the dialog.
 */
package com.zaldenia.sdk.model.user

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonDialogFragment
import com.zaldenia.sdk.common.mvp.view.IView
import com.zaldenia.sdk.model.CommonPresenter

class DeleteTipsDialog : CommonDialogFragment<CommonPresenter>(), IView {
    /**
     * Set together with deleteTips by configure; init reads it only after checking deleteTips, so
     * setting one without the other would fail on click.
     */
    lateinit var iDeleteTips: DeleteConfirmListener
    lateinit var deleteTips: String
    override fun getContentView(): Int {
        return R.layout.dialog_delete_user
    }

    override fun init() {
        // A dialog that the system restores after recreation was never configured; it closes.
        if (!::deleteTips.isInitialized) {
            dismiss()
            return
        }
        rootView.findViewById<TextView>(R.id.tv_delete_confirm_tips).text = deleteTips
        // A click only calls onConfirm and the dialog never dismisses itself, so closing it is up
        // to the listener.
        rootView.findViewById<TextView>(R.id.tv_delete_confirm).setOnClickListener {
            iDeleteTips.onConfirm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies its style when it builds the dialog, so setStyle has to run here
        // in onCreate to take effect.
        setStyle(
            STYLE_NO_TITLE,
            R.style.QGTransparentbackgroundDimEnabled
        )
    }

    override fun onStart() {
        super.onStart()
        // The !! throws if the fragment has no dialog window by the time onStart runs.
        val window = dialog?.window!!
        val windowParams = window.attributes
        // dimAmount ranges from 0 (no dimming) to 1 (fully dark); 0.5 darkens the screen behind by
        // half.
        windowParams.dimAmount = 0.5f
        window.attributes = windowParams
        val dialog = dialog
        if (dialog != null) {
            // Set after super.onStart, once the window exists; MATCH_PARENT in both directions
            // makes the dialog window cover the whole screen.
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun createPresenter(): CommonPresenter {
        // context is null while the fragment is detached, and the presenter receives it as it is.
        return CommonPresenter(this, context)
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, extra: String?) {

    }

    override fun failData(code: Int, msg: String?, extra: String?) {

    }

    override fun noNetwork(extra: String?) {
    }

    override fun onCompleted(event: String?) {

    }

    override fun dismissDialog() {

    }

    /**
     * Must run before the dialog is shown; init closes a dialog whose fields are unset.
     */
    fun configure(iDeleteTips: DeleteConfirmListener, tips: String) {
        this.iDeleteTips = iDeleteTips
        this.deleteTips = tips
    }

    interface DeleteConfirmListener {
        fun onConfirm()
    }
}
