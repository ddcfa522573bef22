/*
 * Settings screen. It shows the logged-in account and the app version. Its rows navigate to the
 * house, password-change and card-activation screens, and another row requests a home-screen
 * shortcut. The exit item logs out and goes to login, and the user-tips item opens the common H5
 * fragment with extra.action 2. The auto-open-door row is hidden, while its switch is still marked
 * selected.
 */
package com.taldabex.qdingsmart.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.taldabex.extend.getVersionName
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.utils.ShortcutUtils

class SettingsFragment : BaseFragment() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setBackStyle(getString(R.string.settings))
        // with(view) plus this?.run means all of this setup is skipped when the fragment has no
        // view; inside the block, findViewById and context belong to that view.
        with(view) {
            this?.run {
                val accountView = findViewById<TextView>(R.id.tv_account)
                // A null userInfo leaves the account field empty.
                accountView.text = SessionManager.userInfo?.account
                val rlHouse = findViewById<RelativeLayout>(R.id.rl_my_house)
                rlHouse.setOnClickListener {
                    startAction(R.id.action_settingsFragment_to_houseFragment)
                }
                val modifyPwd = findViewById<RelativeLayout>(R.id.modify_pwd)
                modifyPwd.setOnClickListener {
                    startAction(R.id.action_settingsFragment_to_modifyPwdFragment)
                }
                val activeCard = findViewById<RelativeLayout>(R.id.active_card)
                activeCard.setOnClickListener {
                    startAction(R.id.action_settingsFragment_to_activeCardActivity)
                }

                val addShortcut = findViewById<RelativeLayout>(R.id.add_shortcut)
                addShortcut.setOnClickListener {
                    // The callback receives whether the shortcut request went through. On true, a
                    // dialog still tells the user to check the home screen, because creation can
                    // fail without the shortcut permission. On false, a toast asks them to enable
                    // that permission.
                    ShortcutUtils.addShortcut {
                        if (it) {
                            showDialog("请返回手机桌面查看结果", "若创建失败，请在手机设置中打开创建桌面快捷方式权限后再试一次")
                        } else {
                            showToast("添加快捷方式失败，请打开创建桌面快捷方式权限后再试一次")
                        }
                    }
                }

                val switchLayout = findViewById<RelativeLayout>(R.id.rl_auto_opendoor_swicth)
                // INVISIBLE hides the row but keeps its space in the layout, unlike GONE.
                switchLayout.visibility = View.INVISIBLE

                val viewSwitch = findViewById<TextView>(R.id.btn_switch)
                viewSwitch.isSelected = true

                val version = findViewById<TextView>(R.id.version)
                val versionName = context.getVersionName()
                version.text = "V${versionName}"
            }
        }

        // These listeners use requireView, so unlike the block above they throw if the view is
        // missing.
        requireView().findViewById<TextView>(R.id.tv_exit)
            .setOnClickListener {
                // The session is logged out before navigating, so the login screen opens without
                // the old session.
                SessionManager.logout()
                navigateToLogin()
            }

        requireView().findViewById<TextView>(R.id.user_tips)
            .setOnClickListener {
                startAction(R.id.action_to_commonH5Fragment, Bundle().apply {
                    putInt("extra.action", 2)
                })
            }
    }

}
