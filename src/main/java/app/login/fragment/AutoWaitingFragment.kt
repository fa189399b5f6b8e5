/*
 * Shown while an automatic login is in progress. It names the account being logged in, using the
 * login_type and userName arguments. Whether the cancel button is offered depends on
 * getAutoLoginCancelFlag being 1, which getLayoutViewId and baseInit each read separately. A
 * cancel tap undoes the automatic login: it logs out of Facebook, clears the saved auto-login,
 * reloads SDK data, opens LoginActivity and finishes the host activity. disableCancelAutoButton
 * lets the owner block cancelling without hiding the button.
 */
package app.login.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.common.util.IntentTool
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.login.LoginActivity
import util.ActivityStack
import login.AutoLoginView

class AutoWaitingFragment : CommonFragment<CommonPresenter>() {
    lateinit var autoAccountText: TextView // 显示自动登录的账号
    lateinit var cancelAutoButton: TextView // 取消自动登录按钮
    /**
     * If the callback is null, the cancel tap skips clearing messages and carries on with the rest
     * of the steps.
     */
    var callback: AutoLoginView? = null

    override fun baseInit() {
        cancelAutoButton = rootView.findViewById(R.id.sp_btn_login_calcel_auto)
        autoAccountText = rootView.findViewById(R.id.sp_txt_auto_account)
        setListener(cancelAutoButton)
        var userName: String? = null
        // The !! throws when the fragment has no arguments. An unmatched login_type leaves
        // userName null, so the label shows empty text. The Facebook label puts a space before the
        // account string; the Google label does not.
        if (TextUtils.equals("login", arguments!!.getString("login_type"))) {
            userName = arguments!!.getString("userName")
        } else if (TextUtils.equals(
                "facebook",
                arguments!!.getString("login_type")
            )
        ) {
            userName = "Facebook " + getString(R.string.sp_account)
        } else if (TextUtils.equals(
                "tourist",
                arguments!!.getString("login_type")
            )
        ) {
            userName = getString(R.string.sp_guest)
        } else if (TextUtils.equals(
                "google",
                arguments!!.getString("login_type")
            )
        ) {
            userName = "Google" + getString(R.string.sp_account)
        }

        autoAccountText.text = userName
        // 只有值为 1 时才显示取消按钮
        if (SPGameSdk.GAME_SDK.tokenLogic.getAutoLoginCancelFlag(context) != 1) {
            cancelAutoButton.visibility = View.GONE
        }


    }

    fun disableCancelAutoButton() {
        cancelAutoButton.isEnabled = false
    }

    override fun getLayoutViewId(): Int {
        return if (SPGameSdk.GAME_SDK.tokenLogic.getAutoLoginCancelFlag(context) != 1) R.layout.auto_waitting_view_no else R.layout.auto_waitting_view
    }

    override fun openNetUpdateData() {

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Messages are cleared before the logout and the auto-login reset, and the host is
        // finished only after LoginActivity has been launched.
        if (v != null && v.id == R.id.sp_btn_login_calcel_auto) {
            callback?.clearMessages()
            LoginManager.getInstance().logOut()
            val sdk = SPGameSdk.GAME_SDK
            sdk.autoLoginLogic.clearAutoLogin(context)
            sdk.loadData()
            IntentTool.setIntent(activity, LoginActivity::class.java)
            ActivityStack.getInstance().finishActivity(activity)
        }
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

}
