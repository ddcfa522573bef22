/*
 * Fetches the logged-in user's active-card devices from CardDeviceApi and shows them as a numbered
 * target list. It then runs a Bluetooth scan that adds only those scanned devices whose MAC
 * matches a target. Control runs onActivityCreated, loadData, the API callback, handleDeviceList,
 * startScan, then onScanResult and onScanStop. Tapping a found device stops the scan and navigates
 * on with its MAC. Error codes and a scan that finds nothing open the result screen through
 * showResult, whose confirm handlers may finish the activity.
 */
package com.taldabex.qdingsmart.frag.activecard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.app.BundleCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.AppLog
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.CardDeviceApi
import com.taldabex.qdingsmart.device.SessionManager
import com.taldabex.qdingsmart.frag.ShowResultFragment
import com.taldabex.qdingsmart.model.ActiveCardDevice
import com.welvetec.adapter.BaseListAdapter
import com.welvetec.opendoor.bean.ScanResult
import com.welvetec.opendoor.bluetooth.QDBluetoothScanner
import android.widget.ListView

/**
 * 搜索设备
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SearchDevicesFragment : BaseFragment() {

    private val tag: String = "SearchDevicesFragment"
    /**
     * Read in onActivityCreated and cleared by the result-screen confirm handler, so loadData does
     * not run again for this instance once that handler has run.
     */
    @Volatile private var loadOnCreate: Boolean = true

    // Views of fragment_search_devices, looked up on each use.
    private val search_results get() = requireView().findViewById<ListView>(R.id.search_results)
    /**
     * Like the other getters, requireView throws if used before onCreateView returns or after the
     * view is destroyed.
     */
    private val target_devices get() = requireView().findViewById<ListView>(R.id.target_devices)
    private val search_gif_root get() = requireView().findViewById<View>(R.id.search_gif_root)
    private val search_results_root get() = requireView().findViewById<View>(R.id.search_results_root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_devices, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (loadOnCreate) {
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running scan so its listener no longer updates this fragment's adapters.
        QDBluetoothScanner.getInstance().stopScan()
    }

    private fun loadData() {
        setBackStyle(getString(R.string.active_card))

        showMessage(getString(R.string.data_loading))

        // context!! throws if the fragment is detached; loadData is only called from
        // onActivityCreated, when a context is present.
        searchAdapter = DeviceAdapter(context!!, DeviceAdapter.ITEM_HORIZONTAL)
        search_results.adapter = searchAdapter
        // Marks the tapped result as selected and stops scanning before navigating, so no further
        // results arrive while the next screen opens. The MAC is passed under "extra.device.mac".
        search_results.setOnItemClickListener { parent, view, position, id ->
            logLifecycle("search_results...itemCLick:position:$position")
            searchAdapter?.getItem(position)?.apply {
                searchAdapter?.selectItem(position)
                QDBluetoothScanner.getInstance().stopScan()

                val params = Bundle()
                params.putString("extra.device.mac", mac)
                startAction(R.id.action_search_devices_to_active_device, params)
            }
        }

        targetAdapter = DeviceAdapter(context!!, DeviceAdapter.ITEM_VERTICAL)
        target_devices.adapter = targetAdapter
        // With no login result the request is sent with an empty user id.
        CardDeviceApi.getUserActiveCardDeviceList(SessionManager.loginResult?.app_user_id ?: "") { code, list ->
            runIfAdded {
                handleDeviceList(code, list)
            }
        }
    }

    private fun handleDeviceList(code: Int, list: List<ActiveCardDevice>?) {
        AppLog.debugWithTag(tag, "getUserActiveCardDeviceList...code:$code")

        dismissWaitDialog()
        // The when yields either null or a tip string, and only a non-null tip opens the result
        // screen. Code 0 yields null and, if the list is non-null, fills the target list and
        // starts scanning. Code 1001 shows the beyond-limit tip, and any unlisted code such as 500
        // falls back to the no-authority tip. Code 0 with a null list does neither.
        when (code) {
            0 -> {
                list?.apply {
                    activity?.runOnUiThread {
                        // toList() hands the adapter its own list rather than the callback's
                        // instance.
                        targetAdapter?.replaceItems(toList())
                    }
                    startScan()
                }
                null
            }
            1000 -> getString(R.string.active_card_no_authority_tips)
            1001 -> getString(R.string.active_card_beyond_limit_tips)
            1002 -> getString(R.string.unbound_house_tips)
            else -> getString(R.string.active_card_no_authority_tips)
        }?.apply {
            // Confirming the error clears loadOnCreate and finishes the activity.
            showResult(false, this, getString(R.string.confirm)) {
                loadOnCreate = false
                activity?.finish()
                false
            }
        }
    }

    private var searchAdapter: DeviceAdapter? = null
    private var targetAdapter: DeviceAdapter? = null

    /**
     * Shows the loading view while hiding the results view, or the reverse.
     */
    private fun toggleLoading(loading: Boolean) {
        if (loading) {
            search_gif_root.visibility  = View.VISIBLE
            search_results_root.visibility  = View.GONE
        } else {
            search_gif_root.visibility  = View.GONE
            search_results_root.visibility  = View.VISIBLE
        }
    }

    private fun startScan() {
        toggleLoading(true)
        // Results are matched against targetAdapter, so the target list must be filled before this
        // call.
        QDBluetoothScanner.getInstance().startScan(context, 10000, object : QDBluetoothScanner.OnScanListener {
            override fun onScanResult(scanResult: ScanResult) {
                logLifecycle("onScanResult...mac:${scanResult.mac}, rssi:${scanResult.rssi}")
                // only devices from the target list are shown as search results
                targetAdapter?.findByMac(scanResult.mac)?.apply {
                    runIfAdded {
                        activity?.runOnUiThread {
                            searchAdapter?.addItem(duplicate())
                            toggleLoading(false)
                        }
                        // Unit is returned explicitly as the value of the runIfAdded lambda.
                        Unit
                    }
                }
            }

            override fun onScanStop() {
                logLifecycle("onScanFinish")
                // Reached when the scan stops. The retry prompt appears only if nothing matched.
                // Flag 1 finishes the activity and returns false, and every other flag returns
                // true.
                if ((searchAdapter?.count ?: 0) == 0) {
                    showResult(false, getString(R.string.retry_search_device), getString(R.string.retry_once)) {
                        var close = true
                        if (it == 1) {
                            activity?.finish()
                            close = false
                        }
                        close
                    }
                }
            }
        })
    }

    /**
     * Wraps onConfirm in a ResultCallback and passes it, with the title, success flag, tips and
     * button text, in the arguments for the result action. When onConfirm is null, onResultAction
     * returns true.
     */
    private fun showResult(success: Boolean, tips: String, returnText: String, onConfirm: ((Int) -> Boolean)?) {
        runIfAdded {
            val callback = object : ShowResultFragment.ResultCallback() {
                override fun onResultAction(flag: Int): Boolean {
                    AppLog.debugWithTag(tag, "onReturn...flag:$flag")
                    return onConfirm?.invoke(flag) ?: true
                }
            }
            val params = Bundle()
            params.putString("extra.result.title", getString(R.string.active_card))
            params.putBoolean("extra.result.success", success)
            params.putString("extra.result.tips", tips)
            params.putString("extra.result.return.text", returnText)
            // Stored as a binder so the callback object itself travels inside the arguments
            // bundle.
            BundleCompat.putBinder(params, "extra.return.callback", callback)
            activity?.runOnUiThread {
                startAction(R.id.action_show_result, params)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * type fixes the row style for the whole adapter. ITEM_HORIZONTAL rows show a selection icon
     * for search results, and ITEM_VERTICAL rows are numbered, padded and iconless for the target
     * list.
     */
    class DeviceAdapter(context: Context, private val type: Int) : BaseListAdapter<ActiveCardDevice>(context) {

        /**
         * Exactly one item is selected for an index in range; an out-of-range index clears every
         * selection.
         */
        fun selectItem(index: Int) {
            getItems().forEachIndexed { position, item ->
                item.selected = index == position
            }
            notifyDataSetChanged()
        }

        override fun addItem(data: ActiveCardDevice) {
            // Adds only when no item has the same MAC; items with null MACs also count as equal to
            // each other.
            findByMac(data.mac) ?: super.addItem(data)
        }

        fun findByMac(mac: String?): ActiveCardDevice? {
            // Linear search returning the first item whose MAC equals the argument.
            return getItems().find { it.mac == mac }
        }

        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row keeps the styling set below, which stays correct because each adapter
            // uses a single type.
            val contentView = convertView ?: inflater.inflate(R.layout.fragment_search_devices_item, null)
            val item = getItem(position)
            val iconSelected = contentView.findViewById<ImageView>(R.id.icon_selected)
            val tvContent = contentView.findViewById<TextView>(R.id.content)
            when (type) {
                ITEM_HORIZONTAL -> {
                    iconSelected.isSelected = item.selected
                    tvContent.textSize = 17f
                    tvContent.setTextColor(resources.getColor(R.color.c33))
                    tvContent.text = item.position
                    contentView.setBackgroundColor(Color.WHITE)
                }
                ITEM_VERTICAL -> {
                    val paddingV = resources.getDimensionPixelSize(R.dimen.dp_5)
                    contentView.setPadding(0, paddingV, 0, paddingV)
                    iconSelected.visibility = View.GONE
                    tvContent.textSize = 15f
                    tvContent.setTextColor(resources.getColor(R.color.c99))
                    // Rows are numbered from 1: position 0 with item.position "Hall" shows
                    // "1.Hall".
                    tvContent.text = "${position + 1}.${item.position}"
                }
            }
            return contentView
        }

        companion object {
            /**
             * Row styles passed as the adapter's type argument.
             */
            const val ITEM_HORIZONTAL = 1
            const val ITEM_VERTICAL = 2
        }
    }
}
