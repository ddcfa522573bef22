/*
 * Password-reset screen that reuses the auth-code form and relabels its password fields for a new
 * password. Submit sends the account, code, MD5 of the new password and the verify key to
 * SessionManager.modifyPwd. On success it opens the result screen with a callback whose return
 * button starts LoginActivity and finishes this activity; on failure it shows the server message.
 * Submit is disabled during the request and re-enabled in the callback.
 */
package com.taldabex.qdingsmart.frag

import android.content.Intent
import android.os.Bundle
import androidx.core.app.BundleCompat
import android.widget.Button
import android.widget.EditText
import com.taldabex.extend.setEnabledX
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.activity.LoginActivity
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.utils.MD5Util

class RetrievePwdFragment : BaseGetAuthCodeFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EditText>(R.id.et_pwd).setHint(R.string.hint_new_pwd)
        requireView().findViewById<EditText>(R.id.et_pwd_confirm).setHint(R.string.hint_new_pwd_confirm)
        setBackStyle(getString(R.string.reset_pwd))
    }

    override fun doSubmit() {
        val account = requireView().findViewById<EditText>(R.id.et_account).text.toString()
        val authCode = requireView().findViewById<EditText>(R.id.et_auth_code)?.text.toString()
        val pwd = requireView().findViewById<EditText>(R.id.et_pwd).text.toString()
        // Without a requested code, only this toast appears and the reset request below is
        // skipped.
        if(verifyCodeResult == null) showToast("请先获取验证码")
        verifyCodeResult?.run {
            SessionManager.modifyPwd(
                account,
                MD5Util.getMD5String(pwd),
                authCode,
                verifyKey
            ) {
                when {
                    it.isSuccess -> {
                        startAction(
                            R.id.action_retrievePwd_to_resultFrag,
                            Bundle().apply {
                                putBoolean("extra.result.success", true)
                                putString("extra.result.tips", getString(R.string.modify_success))
                                putString("extra.result.return.text", getString(R.string.login))
                                // The callback travels as a binder in the arguments;
                                // ShowResultFragment reads it back with getBinder and casts it to
                                // ResultCallback.
                                BundleCompat.putBinder(this, "extra.return.callback", object : ShowResultFragment.ResultCallback() {
                                    override fun onResultAction(action: Int): Boolean {
                                        startActivity(Intent(context, LoginActivity::class.java))
                                        activity?.finish()
                                        // Returning false tells ShowResultFragment not to pop back
                                        // or finish on its own, since this callback has already
                                        // finished the activity.
                                        return false
                                    }
                                })
                            })
                    }
                    else -> {
                        showToast("重置密码失败:${it.msg}")
                    }
                }
                view?.findViewById<Button>(R.id.submit)?.setEnabledX(true)
            }
        }
        requireView().findViewById<Button>(R.id.submit)?.setEnabledX(false)
    }
}
