/*
 * Shows a six-character password from the fragment arguments on the fragment_access_pwd layout,
 * split into two groups of three, and then opens a dialog with the access_pwd string. A password
 * of any other length leaves the view untouched.
 */
package com.taldabex.qdingsmart.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R

class AccessPwdFragment : BaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val pwd = arguments?.getString("password") ?: ""
        // Example: "123456" gives head "123", so the text becomes "123  456".
        if (pwd.length == 6) {
            val head = pwd.substring(0, 3)
            view?.findViewById<TextView>(R.id.tv_pwd)?.text = pwd.replace(head, "$head  ")

            showDialog(getString(R.string.access_pwd))
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_access_pwd, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
