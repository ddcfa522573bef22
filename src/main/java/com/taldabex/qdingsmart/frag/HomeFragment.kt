/*
 * Home screen that turns the nav bar and buttons into navigation actions, and drives
 * pull-to-refresh of the session's rooms through HomeViewModel. Every button except help first
 * passes checkPermissionThen, which blocks when the session has neither rooms nor devices. The
 * invitation button copies the login ids and rooms into a UserProfile and passes it on as JSON. On
 * resume, a one-shot flag on SmartApplication triggers, after a short delay, either a jump to
 * login or an automatic login plus a refresh. The refresh spinner is cleared by the view model's
 * callback or by a 6-second timeout, whichever comes first.
 */
package com.taldabex.qdingsmart.frag

import androidx.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.SmartApplication
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.wxshare.UserProfile
import com.welvetec.opendoor.bean.QDProjectType

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class HomeFragment : BaseFragment() {

    private lateinit var viewModel: HomeViewModel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    // Stops the spinner if a refresh has not finished in time
    private val hideRefreshTask = Runnable {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment through ViewModelProviders.of(this), so the view model and its
        // loading flag survive view recreation such as rotation.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        getNavBar()?.apply {
            left.setText(R.string.my_house)
            left.setOnClickListener {
                startAction(R.id.action_frag_home_to_houseFragment)
            }
            center.setText(R.string.smart_door)
            right.setText(R.string.settings)
            right.setOnClickListener {
                startAction(R.id.action_frag_home_to_settingsFragment2)
            }
        }
        view?.findViewById<View>(R.id.btn_help)?.setOnClickListener {
            val args = Bundle().apply {
                putInt("extra.action", 1)
            }
            startAction(R.id.action_to_commonH5Fragment, args)
        }
        view?.findViewById<View>(R.id.btn_ble_opendoor)?.setOnClickListener {
            checkPermissionThen {
                startAction(R.id.action_frag_home_to_openDoorFragment)
            }
        }
        view?.findViewById<View>(R.id.btn_qrcode_opendoor)?.setOnClickListener {
            checkPermissionThen {
                if (SessionManager.isOnlyV2()) {
                    showDialog(
                        "",
                        "本社区暂时只支持点我开门"
                    )
                } else {
                    startAction(R.id.action_frag_home_to_scanQrcodeActivity)
                }
            }
        }
        view?.findViewById<View>(R.id.btn_invitation)?.setOnClickListener {
            checkPermissionThen {
                // With no login result the tap does nothing and shows no message.
                SessionManager.loginResult?.let { loginResult ->
                    val userProfile = UserProfile()
                    userProfile.user_id = loginResult.app_user_id
                    userProfile.inner_user_id = loginResult.inner_app_user_id
                    val roomList = SessionManager.roomList
                    userProfile.room_array = roomList.map {
                        // project_type is rewritten on it.clone() rather than on the entry held in
                        // SessionManager.roomList.
                        val tempRoomLocation = it.clone()
                        val projectCode = tempRoomLocation.project_type

                        // Map the numeric project type to the SDK's project type code
                        if (!projectCode.isNullOrBlank() && "\\d+".toRegex().matches(projectCode)) {
                            // Only all-digit values are mapped: "2" becomes QDProjectType.QC204's
                            // code as a string, and "7" falls to UNKNOWN. Blank or non-numeric
                            // values such as "A1" pass through unchanged.
                            tempRoomLocation.project_type = when (projectCode.toInt()) {
                                1 -> QDProjectType.QC202.code.toString()
                                2 -> QDProjectType.QC204.code.toString()
                                3 -> QDProjectType.MIX.code.toString()
                                else -> QDProjectType.UNKNOWN.code.toString()
                            }
                        }
                        tempRoomLocation
                    }
                    val gson = Gson()
                    val json = gson.toJson(userProfile)
                    logLifecycle("json = $json")
                    val args = Bundle().apply {
                        putString("KEY_HOUSE_LIST", json)
                    }
                    startAction(R.id.action_frag_home_to_visitorInvitationActivity, args)
                }
            }
        }
        view?.findViewById<View>(R.id.btn_records)?.setOnClickListener {
            checkPermissionThen {
                startAction(R.id.action_frag_home_to_recordsFragment)
            }
        }
        // The layout's root view must be a SwipeRefreshLayout, or this cast throws; it has to be
        // assigned before refreshData or hideRefreshTask run.
        swipeRefreshLayout = view as SwipeRefreshLayout
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorAccent,
            R.color.colorPrimary,
            R.color.colorPrimaryDark
        )
        swipeRefreshLayout.setOnRefreshListener { refreshData() }

    }

    private fun checkPermissionThen(block: () -> Unit) {
        // Blocks only when both lists are empty; one room or one device is enough to run the
        // block.
        if (SessionManager.roomList.isEmpty() && SessionManager.getDeviceList().isEmpty()) {
            showDialog(
                "无权限",
                "请确认是否已绑定房屋或者设备，如已绑定下拉刷新后重试"
            )
        } else {
            block()
        }
    }

    override fun onResume() {
        super.onResume()
        logLifecycle("isNeedRefresh = ${SmartApplication.isNeedRefresh}")
        // The flag is cleared before the delayed work runs, so each time it is set it causes at
        // most one check and refresh.
        if (SmartApplication.isNeedRefresh) {
            SmartApplication.isNeedRefresh = false
            // The work runs 500 ms later, and by then the fragment may be detached, hence the
            // context check before refreshData.
            view?.postDelayed({
                SessionManager.userInfo?.let {
                }
                val loginResult = SessionManager.loginResult
                logLifecycle("loginResult  == $loginResult")

                // A blank app_user_id counts as logged out, the same as a missing login result.
                if (loginResult == null || TextUtils.isEmpty(loginResult?.app_user_id)) {
                    // 未登录
                    navigateToLogin()
                } else {
                    autoLogin()
                    if (context != null) {
                        refreshData()
                    }
                }
            }, 500)
        }
    }

    override fun onDetach() {
        super.onDetach()
        swipeRefreshLayout.isRefreshing = false
    }

    private fun refreshData() {
        // runOnUiThread keeps the spinner, toast and dialog updates on the main thread whichever
        // thread delivers the callback; if the fragment has no activity by then, nothing is
        // updated.
        viewModel.refreshRooms { isSuccess, msg ->
            activity?.runOnUiThread {
                swipeRefreshLayout.isRefreshing = false
                if (!isSuccess) {
                    showToast(getString(R.string.refresh_fail))
                }
                dismissWaitDialog()
            }
        }
        // This is set after refreshRooms returns. If the view model is already loading, it returns
        // without calling back, and the spinner then stays on until the timeout below.
        swipeRefreshLayout.isRefreshing = true
        // Removing first leaves one pending timeout, so each refresh restarts the 6000 ms window.
        view?.handler?.removeCallbacks(hideRefreshTask)
        view?.handler?.postDelayed(hideRefreshTask, 6000)
    }

    private fun autoLogin() {
        // Only the logout code is handled; any other result leaves the session as it is.
        SessionManager.loginAuto { result ->
            val errorCode = result.data?.data
            // Code "1000" ends the session and returns to login
            if ("1000" == errorCode) {
                SessionManager.logout()
                navigateToLogin()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
    }
}
