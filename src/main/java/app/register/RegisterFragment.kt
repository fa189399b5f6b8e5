/*
 * Runs an email sign-up screen inside the SDK's fragment host, checks the form, registers, and
 * then logs in with the same credentials. A sign-up tap validates the input, applies the register
 * count limit and interval stored in tokenLogic, and calls presenter.register. A registerResult
 * success calls presenter.login, and a LoginResult success hands the LoginBean to the handler. The
 * handler saves the session and finishes the activity only after its one-second timer message has
 * also arrived. dismissDialog re-enables the sign-up button on every failure path, and the pause
 * and resume hooks hold and restart the timer.
 */
package app.register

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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zaldenia.sdk.CodeType
import com.zaldenia.sdk.R
import com.zaldenia.sdk.SPGameEvent
import com.zaldenia.sdk.SPGameSdk
import com.zaldenia.sdk.bean.LoginBean
import com.zaldenia.sdk.common.manager.ConfigManager
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment
import com.zaldenia.sdk.model.CommonPresenter

import util.AccountHelper
import util.ActivityStack
import util.ErrorReporter
import util.PasswordEncoder
import util.TimeUtil
import util.ToastUtil

import login.AppConfig

import dialog.LoadingDialog

class RegisterFragment(
) : CommonFragment<CommonPresenter>() {
    lateinit var tv_signUp: LinearLayout
    lateinit var tv_user_agreement: TextView
    lateinit var fl_exit: ImageView
    lateinit var iv_email_clear: ImageView
    lateinit var iv_password_clear: ImageView
    lateinit var iv_password_eye: ImageView
    lateinit var cb_agree:ImageButton
    lateinit var et_email:EditText
    lateinit var et_password:EditText
    /**
     * Set on each sign-up tap and read again by onSuccueesData and the handler, so reading it
     * before the first tap throws for an uninitialised lateinit.
     */
    lateinit var emailStr: String
    /**
     * Holds the encoded password, which is sent for both register and login.
     */
    lateinit var passwordStr:String
    lateinit var autoLoginLogic: AppConfig
    // Starts false; registering is refused while it is true
    var agreeChecked=false
    /**
     * Tracks whether the password field shows plain text, and the eye button flips it.
     */
    var passwordVisible=false
    var loadingDialog:LoadingDialog?=null
    /**
     * Reloaded from tokenLogic before each attempt, then incremented and saved after a successful
     * registration.
     */
    var registerCount=0

    override fun getLayoutViewId(): Int = R.layout.register_activity

    /**
     * Binds the views, sends the clicks of the seven controls to onClick, and shows or hides the
     * clear and eye buttons as the fields change.
     */
    override fun baseInit() {
        tv_signUp=rootView.findViewById(R.id.tv_signUp)
        tv_user_agreement=rootView.findViewById(R.id.tv_user_agreement)
        fl_exit=rootView.findViewById(R.id.fl_exit)
        iv_email_clear=rootView.findViewById(R.id.iv_email_clear)
        iv_password_clear=rootView.findViewById(R.id.iv_password_clear)
        iv_password_eye=rootView.findViewById(R.id.iv_password_eye)
        cb_agree=rootView.findViewById(R.id.cb_agree)
        et_email=rootView.findViewById(R.id.et_email)
        et_password=rootView.findViewById(R.id.et_password)
        autoLoginLogic= AppConfig()
        setListener(tv_signUp)
        setListener(tv_user_agreement)
        setListener(fl_exit)
        setListener(cb_agree)
        setListener(iv_email_clear)
        setListener(iv_password_clear)
        setListener(iv_password_eye)
        cb_agree.isSelected=agreeChecked
        et_email.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Shows the email clear button only while the field has text, so clearing the field
            // hides it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
             if (s==null
                 || s.isEmpty()){
                 iv_email_clear.visibility=View.GONE
             }else{
                 iv_email_clear.visibility=View.VISIBLE
             }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        et_password.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // The password clear and eye buttons appear and disappear together, following whether
            // the field is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s==null
                    || s.isEmpty()){
                    iv_password_clear.visibility=View.GONE
                    iv_password_eye.visibility=View.GONE
                }else{
                    iv_password_clear.visibility=View.VISIBLE
                    iv_password_eye.visibility=View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun openNetUpdateData() {

    }
    /**
     * Handles every registered control by view id; a null view is ignored after the superclass
     * call.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v==null)return
        when(v.id){
            R.id.fl_exit -> {
            SPGameSdk.GAME_SDK.getiFragmentListener().closeFragment("closeRegister")
            }
            R.id.tv_user_agreement -> {
                SPGameSdk.GAME_SDK.getiFragmentListener().openFragment("openAgreement",null)
            }
            R.id.tv_signUp -> {
                emailStr=et_email.text.toString()
                // The password is encoded before the empty check, so the later length rule has to
                // read the raw field text instead.
                passwordStr= PasswordEncoder.encode(et_password.text.toString())
                if (TextUtils.isEmpty(emailStr)){
                    ToastUtil.showStringRes(getContext(), R.string.sp_error_email_empty)
                    return
                }
                if (!AccountHelper.isEmail(emailStr)){
                    ToastUtil.showStringRes(getContext(), R.string.sp_error_email_invalid)
                    return
                }
                if (TextUtils.isEmpty(passwordStr)){
                    ToastUtil.showStringRes(getContext(), R.string.sp_error_password_empty)
                    return
                }
                // Counts raw characters: "abc12" has 5 and is refused, while "abc123" passes.
                if (et_password.text.toString().length<6){
                    ToastUtil.showStringRes(getContext(),R.string.error_password_l)
                    return
                }
                if (agreeChecked){
                    ToastUtil.showStringRes(getContext(), R.string.sp_register_agree_error)
                    return
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context))return
                // The limit check uses a strict greater-than. With a limit of 3, a stored count of
                // 3 still continues to the interval check, and only a count of 4 or more is
                // refused.
                registerCount=SPGameSdk.GAME_SDK.tokenLogic.getRegisterCount(getContext())
                if (registerCount>SPGameSdk.GAME_SDK.tokenLogic.getRegisterLimit(getContext())){
                    ToastUtil.showStringRes(getContext(), R.string.register_error)
                    return
                }
                else{
                    val time=SPGameSdk.GAME_SDK.tokenLogic.getRegisterTime(getContext())
                    val errTime=SPGameSdk.GAME_SDK.tokenLogic.getRegisterInterval(getContext())
                    // Compares the last saved registration time with the stored interval, and
                    // refuses the attempt while that interval has not yet passed.
                    if (!TimeUtil.isIntervalPassed(time,errTime)){
                    ToastUtil.showStringRes(getContext(), R.string.register_error)
                    return
                    }
                }
                if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(getContext()))return
                // The button stays disabled until dismissDialog, which stops repeated taps from
                // sending duplicate register requests.
                tv_signUp.isEnabled=false
                loadingDialog =  LoadingDialog()
                loadingDialog!!.show(childFragmentManager, "loadDialog")
                // Resets the two-part gate for the handler. Whichever arrives first, the login
                // result or the 1000 ms timer message 0, the session is saved only once both are
                // in, so never sooner than a second after the tap.
                loginBean=null
                loginReady=false
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0,1000)
                val params=HashMap<String,Any>()
                params["username"]=emailStr
                params["password"]=passwordStr
                presenter.register(params)

            }
            // Flips agreeChecked and swaps the background drawable that goes with the new state.
            R.id.cb_agree->{
                if (agreeChecked){
                    agreeChecked=false
                    cb_agree.setBackgroundResource(R.drawable.sp_checked)
                }else{
                    agreeChecked=true
                    cb_agree.setBackgroundResource(R.drawable.sp_checkbox)
                }
            }
            R.id.iv_password_clear -> {
                // Emptying the field fires its text watcher, which hides the matching buttons.
                et_password.setText(null)
            }
            R.id.iv_email_clear -> {
                et_email.setText(null)
            }
            // Switches between the plain and masked transformation and matching eye icon, then
            // puts the cursor back at the end of the text.
            R.id.iv_password_eye -> {
                if (!passwordVisible){
                    iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_open))
                    et_password.transformationMethod= HideReturnsTransformationMethod.getInstance()
                }
                else {
                    iv_password_eye.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.sp_eye_close))
                    et_password.transformationMethod= PasswordTransformationMethod.getInstance()
                }
                et_password.setSelection(et_password.length())
                passwordVisible=!passwordVisible
            }
        }

    }
    override fun createPresenter(): CommonPresenter {
        return CommonPresenter(this, getContext())
    }

    /**
     * Any presenter failure shows the server message and closes the loading state, so the user can
     * try again.
     */
    override fun failData(code: Int, msg: String?, tag: String?) {
        super.failData(code, msg, tag)
        ToastUtil.showMessage(getContext(),msg)
        dismissDialog()
    }

    /**
     * Pausing closes the dialog and clears both message kinds, but records whether the timer was
     * still pending.
     */
    override fun onPause() {
        super.onPause()
        dismissDialog()
        if (handler!=null){
            // Drops the pending timer and LoginBean messages; onResume queues the timer again, so
            // this login result is still applied.
            delayPending = handler.hasMessages(0)
            handler.removeMessages(0)
            handler.removeMessages(1)
        }

    }

    /**
     * True only when the timer message was still queued at the last pause.
     */
    var delayPending = false

    /**
     * Restarts the full 1000 ms wait rather than the time that was left.
     */
    override fun onResume() {
        super.onResume()
        if (delayPending) handler.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * Every failure path comes through here, which re-enables sign-up and closes the loading
     * dialog if it is showing.
     */
    override fun dismissDialog() {
        super.dismissDialog()
        if (tv_signUp!=null){ tv_signUp.isEnabled=true}
        if (loadingDialog!=null&&loadingDialog!!.isVisible){loadingDialog?.dismiss()}
    }
    /**
     * Removes both message kinds so that the handler does not act after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler==null)return
        handler.removeMessages(0)
        handler.removeMessages(1)

    }

    /**
     * Works as two chained stages keyed by tag: a registerResult success starts the login, and a
     * LoginResult success passes its data to the handler as message 1. A non-200 code at either
     * stage reports the mapped code type and shows the code message.
     */
    override fun onSuccueesData(code: Int, message: String?, data: Any?, tag: String?) {
        super.onSuccueesData(code, message, data, tag)
        if (tag=="registerResult"){
            if (code==200){
                // The count and time are saved only after the server accepts the registration, so
                // failed attempts do not use up the limit.
                registerCount++
                SPGameSdk.GAME_SDK.tokenLogic.saveRegisterCount(getContext(), registerCount)
                SPGameSdk.GAME_SDK.tokenLogic.saveRegisterTime(getContext(),System.currentTimeMillis())
                val params=HashMap<String,Any>()
                params["username"]=emailStr
                params["password"]=passwordStr
                // Logs in with the first configured login type, and the same one is stored with
                // the account in the handler.
                params["login_type"]= AppConfig.LOGIN_TYPES[0]
                presenter.login(params,"LoginResult")
            }else{
                dismissDialog()
                ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtil.showCodeMessage(getContext(), code)
            }
        }
        if (tag=="LoginResult"){
            if (code==200){
                val msg= Message()
                msg.obj=data
                msg.what=1
                handler.sendMessage(msg)
            }else{
                dismissDialog()
                ErrorReporter.report(CodeType.COMMON_TYPE.getCodeType(code))
                ToastUtil.showCodeMessage(getContext(), code)
            }
        }
    }

    /**
     * Set by the timer message 0 and cleared on every sign-up tap.
     */
    var loginReady = false
    /**
     * Filled from the first message 1 after a tap; later results are ignored until the next tap
     * resets it.
     */
    var loginBean: LoginBean?=null
    /**
     * Message 0 marks the delay as done and message 1 supplies the login data. Each message
     * re-checks both conditions, so the finishing steps run on whichever of the two arrives
     * second.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                if (msg.what == 0) {
                    loginReady = true
                }
                if (msg.what == 1) {
                    if (loginBean == null) {
                        loginBean = msg.obj as LoginBean
                    }
                }
                if (!loginReady) return
                if (loginBean == null) return
                val sdk = SPGameSdk.GAME_SDK
                // From here the steps run in order: save the token, notify the listener, store the
                // account, log the event, load and bind data, finish the activity and open the
                // notice. An exception in any step is caught and ends the sequence there.
                sdk.tokenLogic.saveLoginToken(
                    getContext(), loginBean?.login_token,
                    loginBean
                )
                if (sdk.getiLoginListener() != null) {
                    sdk.getiLoginListener().loginSuccess(loginBean?.uuid, loginBean?.login_code)
                }
                // Encodes the current text of the password field again instead of using
                // passwordStr.
                autoLoginLogic.saveAccount(getContext(), emailStr, PasswordEncoder.encode(
                    et_password.text.toString()), AppConfig.LOGIN_TYPES[0], loginBean?.username)
                SPGameEvent.SPEVENT.afLogin("register")
                sdk.loadData()
                sdk.bindCode()
                ActivityStack.getInstance().finishActivity(activity)
                sdk.openNotice(getContext())
            } catch (e: Exception) {
            }
        }
    }
}
