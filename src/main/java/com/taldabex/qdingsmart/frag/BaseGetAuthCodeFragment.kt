/*
 * Runs a sign-up style form. Once the account field reaches 11 characters, the get-code button is
 * enabled; tapping it requests a code through SessionManager and starts a 60-second countdown on
 * the button. The submit button is enabled once a code arrives, and it runs the input checks
 * before passing control to the subclass's doSubmit. The request result is kept in
 * verifyCodeResult. The countdown timer is the only state that lasts between requests: each
 * successful request replaces it, and it is cancelled on finish and on detach.
 */
package com.taldabex.qdingsmart.frag

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.taldabex.extend.addTextChangedListenerX
import com.taldabex.extend.setEnabledX
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.device.VerifyCodeResult

abstract class BaseGetAuthCodeFragment : BaseFragment() {
    var verifyCodeResult: VerifyCodeResult? = null
    var countDownTimer: CountDownTimer? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.regist_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: android.os.Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The get-code button starts disabled. The account listener only ever enables it, so
        // shortening the text afterwards does not disable it again.
        requireView().findViewById<TextView>(R.id.tv_get_auth_code).setEnabledX(false)
        requireView().findViewById<EditText>(R.id.et_account).addTextChangedListenerX { editable->
            if(editable != null && editable.length == 11){
                requireView().findViewById<TextView>(R.id.tv_get_auth_code).setEnabledX(true)
            }
        }
        requireView().findViewById<EditText>(R.id.et_auth_code).addTextChangedListenerX(null, null, textWatcher)

        requireView().findViewById<EditText>(R.id.et_pwd).addTextChangedListenerX(null, null, textWatcher)

        requireView().findViewById<EditText>(R.id.et_pwd_confirm).addTextChangedListenerX(null, null, textWatcher)

        requireView().findViewById<TextView>(R.id.tv_get_auth_code).setOnClickListener {
            val account = requireView().findViewById<EditText>(R.id.et_account).text.toString()
            // The callback uses view?. because the response may arrive after the view has been
            // destroyed.
            SessionManager.getAuthCode(account) { res ->
                if (res.isSuccess()) {
                    //成功，执行方法
                    verifyCodeResult = res.data
                    showToast("获取验证码成功，请查收")
                    //开启倒计时
                    startCountDownTimer()
                    view?.findViewById<Button>(R.id.submit)?.setEnabledX(true)
                } else {
                    showToast("获取验证码失败:" + res.msg)
                    view?.findViewById<TextView>(R.id.tv_get_auth_code)?.setEnabledX(true)
                }
            }
            // The button is disabled as soon as the request is sent. Only a failure re-enables it;
            // after a success, the countdown keeps it disabled until onFinish.
            requireView().findViewById<TextView>(R.id.tv_get_auth_code).setEnabledX(false)

        }
        requireView().findViewById<TextView>(R.id.privacy_policy).setOnClickListener {
            val actionArg = Bundle()
            // Action 2 makes CommonH5Fragment load its privacy-agreement page.
            actionArg.putInt("extra.action", 2)
            this.startAction(R.id.action_to_commonH5Fragment, actionArg)
        }
        // Submit stays disabled until a code request succeeds.
        requireView().findViewById<Button>(R.id.submit)?.let {
            it.setEnabledX(false)

        }
        requireView().findViewById<Button>(R.id.submit)?.setOnClickListener {

            //校验输入后提交
            validateAndSubmit()
        }



    }

    /**
     * This empty watcher is shared by the code and password fields, so typing in them does not
     * change any button state.
     */
    private val textWatcher: (Editable?) -> Unit = {
    }


    /**
     * The checks run in order and stop at the first failure, which shows a toast: the code must be
     * exactly 4 characters, the password 6 to 10, the confirmation must equal the password, and
     * the privacy box must be ticked. Each failed check except the checkbox clears only the field
     * that failed.
     */
    private fun validateInput(): Boolean {
        if (requireView().findViewById<EditText>(R.id.et_auth_code).text.length != 4) {
            showToast("验证码位数不对")
            requireView().findViewById<EditText>(R.id.et_auth_code).text = Editable.Factory.getInstance().newEditable("")
            return false
        }
        // Example: a 5- or 11-character password fails, while 6 and 10 characters pass.
        if (requireView().findViewById<EditText>(R.id.et_pwd).text.length > 10 || requireView().findViewById<EditText>(R.id.et_pwd).text.length < 6) {
            showToast("密码位数不对,请输入6-10位密码")
            requireView().findViewById<EditText>(R.id.et_pwd).text = Editable.Factory.getInstance().newEditable("")
            return false
        }
        if (requireView().findViewById<EditText>(R.id.et_pwd_confirm).text.toString() != requireView().findViewById<EditText>(R.id.et_pwd).text.toString()) {
            showToast("两次密码不一致，请确认后再输入")
            requireView().findViewById<EditText>(R.id.et_pwd_confirm).text = Editable.Factory.getInstance().newEditable("")
            return false
        }
        if (!requireView().findViewById<CheckBox>(R.id.privacy_check).isChecked) {
            showToast("请确认已阅读并同意《隐私政策》")
            return false
        }

        return true
    }

    protected abstract fun doSubmit()
    private fun validateAndSubmit() {
        if (!validateInput()) {
            return
        }
        doSubmit()
    }

    /**
     * Any running timer is cancelled first, so two timers never write the button text at the same
     * time.
     */
    private fun startCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }

        view?.findViewById<TextView>(R.id.tv_get_auth_code)?.setTextColor(resources.getColor(R.color.c33))
        view?.findViewById<TextView>(R.id.tv_get_auth_code)?.setEnabledX(false)
        countDownTimer = object : CountDownTimer(60000, 1000) {
            // The counter drops once per tick instead of being worked out from
            // millisUntilFinished. The first tick shows "59s", and the value never goes below 0.
            var secondsLeft = 60
            override fun onTick(millisUntilFinished: Long) {
                // The view is checked first because the timer keeps running while the view is
                // detached.
                if (view?.findViewById<TextView>(R.id.tv_get_auth_code) != null) {
                    if (secondsLeft > 0) {
                        --secondsLeft
                        view?.findViewById<TextView>(R.id.tv_get_auth_code)?.text = "${secondsLeft}s"
                    }
                }
            }

            @SuppressLint("ResourceType")
            override fun onFinish() {
                logLifecycle("onFinish")
                // Clearing the field lets the next startCountDownTimer skip its cancel step.
                if (countDownTimer != null) {
                    countDownTimer!!.cancel()
                    countDownTimer = null
                }
                val tvGetAuthCode = view?.findViewById<TextView>(R.id.tv_get_auth_code)
                if (tvGetAuthCode != null) {
                    // Restores the idle color, label and enabled state that the countdown changed.
                    tvGetAuthCode.setTextColor(Color.parseColor("#ffff6f00"))
                    tvGetAuthCode.setText(R.string.get_auth_code)
                    tvGetAuthCode.setEnabledX(true)
                }
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Cancelling here stops ticks and onFinish from running against a fragment that is no longer
     * attached.
     */
    override fun onDetach() {
        super.onDetach()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
