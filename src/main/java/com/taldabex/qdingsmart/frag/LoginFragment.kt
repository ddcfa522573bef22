/*
 * Login screen. The submit button stays disabled until the account and password fields pass
 * textWatcher's length check. login() then hashes the password with MD5 and sends the account and
 * hash through SessionManager. The button is disabled while the request is pending and re-enabled
 * in the result callback. On success it navigates to the main destination and finishes the hosting
 * activity; on failure it shows a toast with the returned message. The register and
 * retrieve-password links navigate by action id.
 */
package com.taldabex.qdingsmart.frag

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.taldabex.extend.addTextChangedListenerX
import com.taldabex.extend.setEnabledX
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.utils.MD5Util

class LoginFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getNavBar()?.apply {
            left.visibility = View.INVISIBLE
            right.visibility = View.INVISIBLE
            center.setText(R.string.login)
        }
        // Starts disabled because the watcher only runs when text changes, so nothing enables the
        // button until the user types.
        requireView().findViewById<Button>(R.id.submit).setEnabledX(false)
        // Both fields share one watcher that rechecks both lengths, so editing either field
        // updates the button.
        requireView().findViewById<EditText>(R.id.et_account).addTextChangedListenerX(null, null, textWatcher)
        requireView().findViewById<EditText>(R.id.et_pwd).addTextChangedListenerX(null, null, textWatcher)

        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
            login()
        }
        requireView().findViewById<TextView>(R.id.tv_regist).setOnClickListener {
            startAction(R.id.action_loginFragment_to_registFrag)
        }
        requireView().findViewById<TextView>(R.id.tv_retrieve_pwd).setOnClickListener {
            startAction(R.id.action_loginFragment_to_retrievePwdFrag)
        }
    }


    // Enables submit while the account has 11 characters and the password at least 6, else disables it
    private val textWatcher: (Editable?) -> Unit = {
        if (requireView().findViewById<EditText>(R.id.et_account).length() == 11
            && requireView().findViewById<EditText>(R.id.et_pwd).length() >= 6
        ) {
            requireView().findViewById<Button>(R.id.submit).setEnabledX(true)
        } else {
            requireView().findViewById<Button>(R.id.submit).setEnabledX(false)
        }
    }

    private fun login() {

        val username = requireView().findViewById<EditText>(R.id.et_account).text.toString()
        val pwd = requireView().findViewById<EditText>(R.id.et_pwd).text.toString()
        // Only the MD5 hash of the password is passed to SessionManager, never the typed text.
        val pwdMd5 = MD5Util.getMD5String(pwd)

        SessionManager.login(username, pwdMd5) {
            // Re-enabled on both success and failure so the user can submit again.
            requireView().findViewById<Button>(R.id.submit).setEnabledX(true)
            if (it.isSuccess) {
                startAction(R.id.action_main)
                // The hosting activity is finished after navigating to the main destination.
                activity?.finish()
            } else {
                showToast("登录失败:${it.msg}")
            }
        }

        // Disables submit while the request is pending, so repeated taps cannot send a second
        // login before the callback runs.
        requireView().findViewById<Button>(R.id.submit).setEnabledX(false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
