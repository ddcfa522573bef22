/*
 * Activates a card for the door device whose MAC is passed in the fragment arguments, in three
 * steps: read a card number from the device, register that number with the server for the
 * logged-in user, then write it back to the device as active. Each step starts the next only from
 * its own success callback, so the steps run strictly in order. Any failure, like the final
 * success, opens a result screen whose button finishes the activity. Every callback does its work
 * inside runIfAdded before it touches resources.
 */
package com.taldabex.qdingsmart.frag.activecard

import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.app.BundleCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.AppLog
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.CardDeviceApi
import com.taldabex.qdingsmart.device.DoorAccessManager
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.frag.ShowResultFragment
import com.welvetec.opendoor.bundle.StandaloneCardBundle
import com.welvetec.opendoor.callback.IStandaloneCardCallback

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class ActiveCardFragment : BaseFragment() {
    companion object {
    }

    /**
     * Tag used only for the debug log in showResult.
     */
    private val logTag = "ActiveCardFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_card, container, false);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initTitle()
    }

    /**
     * Shows the title dialog and then starts the device read at once, so the whole flow begins
     * when onActivityCreated runs.
     */
    private fun initTitle() {
        val title = resources.getString(R.string.active_card)
        showDialog(title)

        readCard()
    }

    private fun readCard() {
        // A missing argument or key gives an empty MAC, and the read is still attempted with it.
        val mac = arguments?.getString("extra.device.mac") ?: ""

        // operation 1: read the card number from the device
        val cardBundle = StandaloneCardBundle.StandaloneCardBundleBuilder()
                .setOperation(1)
                .setMac(mac)
                .setTimeout(10 * 1000)
                .build()

        // The device call waits up to 10 * 1000 = 10,000 ms. Only operation 1 results are acted on
        // here; a callback reporting any other operation does nothing.
        DoorAccessManager.standaloneActiveCard(cardBundle, IStandaloneCardCallback { operation, result, cardNo ->
            logLifecycle("readCardNo...operation:$operation, data:$result, cardNo:$cardNo")

            runIfAdded {
                if (operation == 1) {
                    if (result.isSuccess) {
                        // The number read from the device is passed on to the server step.
                        postActiveCard(mac, cardNo)

                    } else {
                        val title = resources.getString(R.string.active_card_failure)
                        val tips = resources.getString(R.string.active_card_local_error_tips)
                        val btn = resources.getString(R.string.confirm)

                        // The button closes the hosting activity and returns false to
                        // ShowResultFragment.
                        showResult(false, title, tips, btn, {
                            activity?.finish()
                            false
                        })
                    }
                }
            }
        })
    }

    private fun postActiveCard(mac: String, cardNo: Long) {
        // With no login result, an empty user id is sent to the server.
        val loginResult = SessionManager.loginResult
        val appUserId = loginResult?.app_user_id ?: ""

        CardDeviceApi.postActiveCardDevice(appUserId, mac, cardNo, 0, { code, list ->
            logLifecycle("postActiveCardToServer...appUserId:$appUserId, cardNo:$cardNo, code:$code")
            runIfAdded {
                // Only code 0 moves on to the device write, and the returned list is ignored.
                if (code == 0) {
                    activateCard(mac, cardNo)

                } else {
                    val title = resources.getString(R.string.active_card_failure)
                    val tips = resources.getString(R.string.active_card_server_error_tips)
                    val btn = resources.getString(R.string.confirm)

                    showResult(false, title, tips, btn, {
                        activity?.finish()
                        false
                    })
                }
            }
        })
    }

    /**
     * Writes the single card number, wrapped in a one-item list, to the device with the same
     * 10,000 ms timeout as the read.
     */
    private fun activateCard(mac: String, cardNo: Long) {
        // operation 2: activate the given card numbers on the device
        val cardBundle = StandaloneCardBundle.StandaloneCardBundleBuilder()
                .setOperation(2)
                .setMac(mac)
                .setCardNos(listOf(cardNo))
                .setTimeout(10 * 1000)
                .build()

        // The callback's cardNo shadows the method parameter, so the log shows the value the
        // device reports.
        DoorAccessManager.standaloneActiveCard(cardBundle, IStandaloneCardCallback { operation, result, cardNo ->
            logLifecycle("readCardNo...operation:$operation, data:$result, cardNo:$cardNo")

            runIfAdded {
                if (operation == 2) {
                    if (result.isSuccess) {
                        val title = resources.getString(R.string.active_card_success)
                        val btn = resources.getString(R.string.confirm)

                        // Success shows no additional tips, so null is stored under that key.
                        showResult(true, title, null, btn, {
                            activity?.finish()
                            false
                        })

                    } else {
                        val title = resources.getString(R.string.active_card_failure)
                        val tips = resources.getString(R.string.active_card_local_error_tips)
                        val btn = resources.getString(R.string.confirm)

                        showResult(false, title, tips, btn, {
                            activity?.finish()
                            false
                        })
                    }
                }
            }
        })
    }

    /**
     * Packs the outcome into a Bundle for the result screen. The heading is always the active_card
     * string, and the tips parameter fills the tips slot. The callback travels as a binder so the
     * result screen can call back into this fragment.
     */
    private fun showResult(success: Boolean, tips: String, additionalTips: String?, returnText: String, callback: ((Int)->Boolean)?) {
        val resultCallback = object : ShowResultFragment.ResultCallback(){
            override fun onResultAction(flag: Int): Boolean {
                AppLog.debugWithTag(logTag, "onReturn...flag:$flag")
                // A null callback makes every action return true.
                return callback?.invoke(flag) ?: true
            }
        };
        val bundle = Bundle()
        bundle.putString("extra.result.title", resources.getString(R.string.active_card))
        bundle.putBoolean("extra.result.success", success)
        bundle.putString("extra.result.tips", tips)
        bundle.putString("extra.result.additional.tips", additionalTips)
        bundle.putString("extra.result.return.text", returnText)
        BundleCompat.putBinder(bundle, "extra.return.callback", resultCallback)

        // Navigation runs on the UI thread because this is called from device and server
        // callbacks. If the fragment has no activity, no result screen is shown.
        activity?.runOnUiThread {
            startAction(R.id.action_show_result, bundle)
        }
    }

    /**
     * Nothing here besides the superclass cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
