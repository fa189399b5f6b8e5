/*
 * Shows a warning screen with two ways forward. Continue finishes the hosting activity, opens the
 * notice and reports login success with the stored uuid and token. Register asks the unbind-email
 * listener to open the email input screen with no address. A checkbox records the ignore choice
 * under unbindIgnore in setting_file through SpStorage.
 */
package app.account.email

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter
import com.zaldenia.sdk.model.listener.IUnbindEmailListener
import util.ActivityStack
import util.SpStorage

class UnbindWarnFragment : CommonFragment<CommonPresenter>() {

    lateinit var ignoreCheckBox: CheckBox
    lateinit var continueButton: TextView
    lateinit var registerButton: TextView
    lateinit var unbindEmailListener: IUnbindEmailListener

    override fun getLayoutViewId(): Int = R.layout.unbind_warm_fragment

    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, context)
    }

    override fun openNetUpdateData() {

    }

    override fun baseInit() {
        continueButton = rootView.findViewById(R.id.tv_continue)
        registerButton = rootView.findViewById(R.id.tv_register)
        ignoreCheckBox = rootView.findViewById(R.id.cb_ignore)
        setListener(continueButton)
        setListener(registerButton)
        // The lambda passes this fragment to the companion helper so the helper can reach its
        // context.
        ignoreCheckBox.setOnCheckedChangeListener() { btn: CompoundButton, checked: Boolean ->
            onIgnoreCheckedChanged(this, btn, checked)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null)
            return
        when(v.id) {
            R.id.tv_continue -> {
                // The activity is finished first, then the notice opens and login success is
                // reported.
                ActivityStack.getInstance().finishActivity(activity)
                SPGameSdk.GAME_SDK.openNotice(context)
                // Login success is reported only when a login listener is registered.
                if (SPGameSdk.GAME_SDK.iLoginListener != null) {
                    SPGameSdk.GAME_SDK.iLoginListener.loginSuccess(SPGameSdk.GAME_SDK.tokenLogic.getUuid(context),
                        SPGameSdk.GAME_SDK.tokenLogic.getLoginToken(context))
                }
            }
            R.id.tv_register -> {
                if (unbindEmailListener == null)
                    return
                // An empty string is passed because no address has been entered at this point.
                unbindEmailListener.open("openInputEmail", "")
            }
        }
    }

    companion object {

        /**
         * Checked stores "Y"; unchecked overwrites the value with an empty string instead of
         * removing the key.
         */
        private fun onIgnoreCheckedChanged(unbindWarnFragment: UnbindWarnFragment, compoundButton: CompoundButton, checked: Boolean) {
            if (checked) {
                SpStorage.getInstance().putString("setting_file","unbindIgnore", "Y", unbindWarnFragment.context)
            } else {
                SpStorage.getInstance().putString("setting_file","unbindIgnore", "", unbindWarnFragment.context)
            }
        }
    }

}
