/*
 * Confirms and sends an account deletion request, then reports the server's answer in a tips
 * dialog. The confirm tap checks the same delete_user/delete_time cooldown as UserActivity, shows
 * a loading dialog and calls presenter.deleteAccount with an empty map. The answer arrives in
 * onSuccueesData, where handleDeleteResult stores the time and picks the tips text. onConfirm
 * closes the screen and, for code 70025, logs out and returns the result code that UserActivity
 * watches for.
 */
package com.zaldenia.sdk.model.user

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.activity.CommonActivity
import com.zaldenia.sdk.model.CommonPresenter

import util.ActivityStack
import util.SpStorage
import util.TimeUtil
import util.ToastUtil

import dialog.LoadingDialog

import java.util.HashMap

class UserDeleteActivity : CommonActivity<CommonPresenter>(), DeleteTipsDialog.DeleteConfirmListener {

    /**
     * Shown on confirm and closed by dismissDialog after both success and failure answers.
     */
    var loadingDialog: LoadingDialog? = null
    var deleteTipsDialog: DeleteTipsDialog? = null

    private lateinit var backImage: ImageView
    private lateinit var cancelText: TextView
    private lateinit var confirmText: TextView
    /**
     * Assigned only in handleDeleteResult, before the tips dialog is created, so
     * onConfigurationChanged, which needs that dialog, never reads it unset.
     */
    private lateinit var deleteTips: String

    /**
     * Server code from the last deletion answer; onConfirm checks it for 70025.
     */
    private var resultCode: Int = 0

    override fun getLayoutViewId(): Any {
        return R.layout.account_delete_activity
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, this)
    }

    override fun baseInit() {
        backImage = findViewById(R.id.fl_back)
        cancelText = findViewById(R.id.tv_cancel)
        confirmText = findViewById(R.id.tv_confirm)

        setListener(backImage)
        setListener(cancelText)
        setListener(confirmText)
    }

    override fun subscribeEvent(event: Any?) {

    }

    override fun dismissDialog() {
        super.dismissDialog()
        loadingDialog?.dismiss()
    }

    /**
     * Shows the server message and closes the loading dialog; the screen stays open for another
     * try.
     */
    override fun failData(code: Int, msg: String?, action: String?) {
        super.failData(code, msg, action)
        ToastUtil.showMessage(this, msg)
        dismissDialog()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if(v == null) return
        when(v.id){
            R.id.fl_back->{
                ActivityStack.getInstance().finishActivity(this)
            }
            R.id.tv_cancel->{
                ActivityStack.getInstance().finishActivity(this)
            }
            R.id.tv_confirm->{
                val deleteTime = SpStorage.getInstance().getLong("delete_user", "delete_time", this)
                // Same cooldown rule as UserActivity: 0 means no earlier answer is stored.
                if (deleteTime == 0L || TimeUtil.isIntervalElapsed(deleteTime)) {
                    loadingDialog = LoadingDialog().apply {
                        show(supportFragmentManager, "loadDialog")
                    }
                    presenter.deleteAccount(HashMap())
                } else {
                    ToastUtil.showMessage(this, getString(R.string.sp_cancleAccount_Alert))
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreates a visible tips dialog with the same deleteTips text after a configuration
        // change; a hidden one is left alone.
        deleteTipsDialog?.apply {
            if (isVisible) {
                deleteTipsDialog?.dismiss()
                deleteTipsDialog = DeleteTipsDialog()
                deleteTipsDialog?.configure(this@UserDeleteActivity, deleteTips)
                deleteTipsDialog?.show(supportFragmentManager, "logoutTips")
            }
        }
    }

    override fun onSuccueesData(code: Int, msg: String?, data: Any?, action: String?) {
        super.onSuccueesData(code, msg, data, action)
        dismissDialog()

        if(action == "deleteAccount"){
            handleDeleteResult(code, msg)
        }
    }

    private fun handleDeleteResult(code: Int, msg: String?) {
        resultCode = code
        // The time is stored before the code is checked, so every deleteAccount answer, unknown
        // codes included, starts the cooldown.
        SpStorage.getInstance().putLong("delete_user", "delete_time", System.currentTimeMillis(), this)
        when (code) {
            200 -> {
                // Fills the success text with the account from the stored user info.
                deleteTips = String.format(
                    getString(R.string.sp_cancleSuccess_Alert),
                    SPGameSdk.GAME_SDK.getTokenLogic().getUserInfo(this).getServices_account()
                )
            }
            70025 -> {
                deleteTips = getString(R.string.sp_user_delete_success_tips)
            }
            // Any other answer shows the server's message and the screen stays open.
            else -> {
                ToastUtil.showMessage(this, msg)
                return
            }
        }
        deleteTipsDialog = DeleteTipsDialog()
        deleteTipsDialog?.configure(this, deleteTips)
        deleteTipsDialog?.show(supportFragmentManager, "logoutTips")
    }

    /**
     * Only code 70025 sets result 30006, which makes UserActivity finish too, and logs the SDK
     * out; code 200 just closes this screen.
     */
    override fun onConfirm() {
        deleteTipsDialog?.dismiss()
        if(resultCode == 70025){
            setResult(RESULT_CODE_LOGOUT)
            SPGameSdk.GAME_SDK.logOut(this)
        }
        ActivityStack.getInstance().finishActivity(this)
    }

    companion object {
        /**
         * Must equal RESULT_CODE_LOGOUT in UserActivity for the caller to react.
         */
        private const val RESULT_CODE_LOGOUT = 30006
    }
}
