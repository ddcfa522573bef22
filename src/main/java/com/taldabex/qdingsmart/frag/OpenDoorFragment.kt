/*
 * Drives the door-opening screen: once the activity is created, it starts either a QR-code or a
 * Bluetooth open attempt and then shows whatever OpenDoorViewModel posts. onActivityCreated reads
 * the mode stored by setOpenDoorArgs, binds the views and observes uiState. showUiState turns each
 * state into a success or failure view, a room picker or a jump to the scanner. On the Bluetooth
 * path the room list is fetched asynchronously, and showRoomPicker later uses it to choose between
 * an access password and QR scanning.
 */
package com.taldabex.qdingsmart.frag

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.AppLog
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.dialog.ActionSheetDialog
import com.taldabex.qdingsmart.activity.BaseNavActivity
import com.taldabex.qdingsmart.device.DoorAccessManager
import com.taldabex.qdingsmart.device.OpenDoorResult
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.model.RoomLocation

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class OpenDoorFragment : BaseFragment(){

    private lateinit var actionSheetDialog: ActionSheetDialog
    private lateinit var statusIcon : ImageView
    private lateinit var statusTv : TextView
    private lateinit var doorAnimView : ImageView
    private lateinit var viewModel: OpenDoorViewModel
    private lateinit var roomList: List<RoomLocation>

    /**
     * Replaces any existing arguments and stores the mode by enum name, so onActivityCreated can
     * rebuild it with valueOf.
     */
    fun setOpenDoorArgs(mode: ScanMode, params: String) {
        arguments = Bundle()
        arguments!!.putString("OpenDoorMode", mode.name)
        arguments!!.putString("params", params)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no login result the fragment leaves at once, before any lateinit field or observer
        // is set up.
        if (SessionManager.loginResult == null) {
            navigateToLogin()
            return
        }
        getNavBar()?.container?.visibility = View.GONE
        viewModel = ViewModelProviders.of(this).get(OpenDoorViewModel::class.java)
        actionSheetDialog = ActionSheetDialog(context!!)
        //相应的view获取
        doorAnimView = findViewById<ImageView>(R.id.door_anim)!!
        statusIcon = findViewById<ImageView>(R.id.icon_status)!!
        statusTv = findViewById<TextView>(R.id.tv_status)!!
        //对UI状态变化的观察
        viewModel.uiState.observe(viewLifecycleOwner, Observer {t-> showUiState(t) })
        findViewById<View>(R.id.btn_close)!!.setOnClickListener {
            navigateHome()
        }
        val mode = arguments!!.getString("OpenDoorMode", "")
        logLifecycle("mode == " + mode)
        // The isEmpty check keeps valueOf from being called on the empty default, for which it
        // would throw.
        if (!TextUtils.isEmpty(mode) && ScanMode.QRCODE == ScanMode.valueOf(mode!!)) {
            val params = arguments!!.getString("params")
            openDoorWithQrcode(params!!)
            // With the mode cleared, a later onActivityCreated with the same arguments takes the
            // Bluetooth branch instead of repeating the QR request.
            arguments!!.putString("OpenDoorMode", "")
        } else {
            // roomList is assigned only when this callback runs; showRoomPicker reads it after the
            // view model posts SHOW_ROOMS.
            SessionManager.getRoomList(false) { response -> roomList = response.data.room_list }
            openDoorWithBle()
        }
    }

    override fun onDetach() {
        super.onDetach()
        DoorAccessManager.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Null states are ignored, and SHOW_PWD and SHOW_NETWORK_OPENDOOR fall into the empty else
     * branch, so they change nothing on screen.
     */
    private fun showUiState(uiState: OpenDoorViewModel.UiState?) {
        AppLog.debugWithTag("OpenDoorViewModel", "showUI " + uiState)
        if (uiState != null) {
            when (uiState) {
                OpenDoorViewModel.UiState .SHOW_OPENDOOR_RESULT-> {
                    // The view model writes the result into the constant's params before posting,
                    // so it is read back here with a cast.
                    val result = uiState.params as OpenDoorResult
                    if (result.isSuccess()) {
                        showOpenSuccess()
                    } else {
                        showFailureView(result)
                    }
                }
                OpenDoorViewModel.UiState.SHOW_ROOMS-> showRoomPicker()
                OpenDoorViewModel.UiState.SHOW_START_SCAN-> startAction(R.id.action_openDoorFragment_to_scanQrcodeActivity, null, true)
                else -> {
                }
            }
        }
    }

    private fun openDoorWithBle() {
        logLifecycle("openDoorWithBle")
        // Nothing happens unless the host is a BaseNavActivity and the permission callback reports
        // true; otherwise the screen keeps its current state.
        val hostActivity = activity
        if (hostActivity is BaseNavActivity) {
            hostActivity.requestLocationPermission {
                if (it) {
                    doorAnimView.setImageResource(R.drawable.door_00001)
                    showOpeningState()
                    viewModel.requestOpenDoor()
                }
            }
        }
    }

    private fun openDoorWithQrcode(url: String) {
        logLifecycle("openDoorWithQrcode")
        viewModel.openDoorByQrcode(url)
        // This is called after the request, but it still runs before the result is shown, because
        // postValue hands the state to the main thread later.
        showOpeningState()
    }

    private fun showOpenSuccess() {
        doorAnimView.setImageResource(R.drawable.door_anim)
        // The cast requires door_anim to inflate as an AnimationDrawable, which start() then
        // plays.
        val animationDrawable = doorAnimView.drawable as AnimationDrawable
        animationDrawable.start()
        statusIcon.setImageResource(R.mipmap.icon_success_small)
        // Stops the rotation that showOpeningState started on the status icon.
        statusIcon.clearAnimation()
        statusTv.setText(R.string.door_open_succes)
        postPopBack(1000)
    }

    private fun showFailureView(result: OpenDoorResult?) {
        doorAnimView.setImageResource(R.drawable.door_00001)
        statusIcon.setImageResource(R.mipmap.icon_failure_small)
        statusIcon.clearAnimation()
        statusTv.setText(R.string.door_open_fail)
        // Results with no user tips, like the one from the picker's bottom button, show no toast.
        val userTips = result?.getUserTips()
        if (userTips != null) {
            showToast(userTips)
        }
        postPopBack(1000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logLifecycle("onCreateView")
        return inflater.inflate(R.layout.fragment_open_door, container, false)
    }


    fun showOpeningState() {
        statusIcon.setImageResource(R.mipmap.icon_opening)
        val rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim)
        statusIcon.startAnimation(rotateAnim)
        statusTv.setText(R.string.door_opening)
    }

    fun showRoomPicker(){
        // Ignores a second SHOW_ROOMS while the sheet is open, so its items and listener are not
        // reset under the user.
        if(actionSheetDialog.isShowing){
            return
        }
        // Names are added in roomList order, so a clicked position indexes roomList directly.
        val list = ArrayList<String>()
        for (room in roomList) {
            list.add(room.genFullName())
        }

        val passwordLabel = getString(R.string.getting_access_password)
        actionSheetDialog.setItems(list).setItemClickListener{position ->
            val item = roomList[position]
            // Type 1 fetches an access password; any other type, a non-numeric one included, falls
            // back to QR scanning.
            when (item.project_type?.toIntOrNull()) {
                1 -> {
                    statusTv.setText(passwordLabel)
                    val loginResult = SessionManager.loginResult
                    val app_user_id = loginResult?.app_user_id ?: ""
                    val outer_room_id = item.outer_room_id
                    viewModel.requestAccessPassword(app_user_id, outer_room_id) { pwd ->
                        activity?.runOnUiThread {
                            // A null or blank password shows as a failure whose tips, the
                            // fetch-failure message, also appear as a toast.
                            if (pwd != null && !pwd.isBlank()) {
                                val args = Bundle()
                                args.putString("password", pwd)
                                startAction(R.id.action_openDoorFragment_to_accessPwdFragment, args, true)
                            } else {
                                showFailureView(OpenDoorResult(null, -1,getString(R.string.get_access_password_failure)))
                            }
                        }
                    }
                }
                else -> {
                    startAction(R.id.action_openDoorFragment_to_scanQrcodeActivity,null,true)
                }
            }
            // The sheet closes right after a choice, before any password request returns; the
            // bottom button instead shows the failure view with null tips.
            actionSheetDialog.dismiss()
        }.setBottomListener { showFailureView(OpenDoorResult("",-1,null)) }.show()

    }

}
