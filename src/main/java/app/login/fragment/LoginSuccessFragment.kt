/*
 * Shows which account has just logged in, labelled from the login_type argument. A "login" type
 * shows the userName argument. The "facebook" and "tourist" types build their labels from string
 * resources; here the guest label also gets the account suffix. Any other type, including
 * "google", leaves the label empty.
 */
package app.login.fragment

import android.text.TextUtils
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

// 登录成功的页面
class LoginSuccessFragment : CommonFragment<CommonPresenter>() {
    lateinit var userNameText: TextView // 显示登录的账号

    override fun baseInit() {
        userNameText = rootView.findViewById(R.id.tv_userName)
        var userName: String? = null
        // The !! throws if the fragment was created without arguments.
        if (TextUtils.equals("login", arguments!!.getString("login_type"))) {
            userName = arguments!!.getString("userName")
        } else if (TextUtils.equals(
                "facebook",
                arguments!!.getString("login_type")
            )
        ) {
            userName = "Facebook" + getString(R.string.sp_account)
        } else if (TextUtils.equals(
                "tourist",
                arguments!!.getString("login_type")
            )
        ) {
            userName = getString(R.string.sp_guest) + getString(R.string.sp_account)
        }
        userNameText.text = userName
    }

    override fun getLayoutViewId(): Int {
        return R.layout.dialog_prompt_login_success
    }

    override fun openNetUpdateData() {
    }

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }
}
