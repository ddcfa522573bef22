/*
 * Registration screen on the shared auth-code form. It reads the account, password and code, then
 * sends the MD5 of the password and the verify key from the earlier code request to
 * SessionManager.regist. On success it moves to the result screen, which shows a login button; on
 * failure it shows a toast with the server message. The submit button is disabled while the
 * request is pending and re-enabled in the callback, whether the request succeeds or fails.
 */
package com.taldabex.qdingsmart.frag

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.taldabex.extend.setEnabledX
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.utils.MD5Util

class RegistFragment : BaseGetAuthCodeFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setBackStyle("注册")
    }

    override fun doSubmit() {
        val authCode = requireView().findViewById<EditText>(R.id.et_auth_code).text.toString()
        val account = requireView().findViewById<EditText>(R.id.et_account)?.text.toString()
        val pwd = requireView().findViewById<EditText>(R.id.et_pwd).text.toString()
        // The request is only made once a code has been requested, because verifyKey comes from
        // verifyCodeResult.
        verifyCodeResult?.run {
            SessionManager.regist(
                account,
                MD5Util.getMD5String(pwd),
                authCode,
                verifyKey
            ) {
                when {
                    it.isSuccess -> {
                        startAction(
                            R.id.action_registFragment_to_resultFrag,
                            Bundle().apply {
                                putBoolean("extra.result.success", true)
                                putString("extra.result.tips", getString(R.string.register_success))
                                putString("extra.result.return.text", getString(R.string.login))
                            }, true)
                    }
                    else -> {
                        showToast("注册失败:${it.msg}")
                    }
                }
                view?.findViewById<Button>(R.id.submit)?.setEnabledX(true)
            }
        }
        // This runs right after the request is handed off, so the button stays disabled until the
        // callback above turns it back on.
        requireView().findViewById<Button>(R.id.submit)?.setEnabledX(false)
    }
}
