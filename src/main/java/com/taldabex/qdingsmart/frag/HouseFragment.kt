/*
 * Shows a two-tab screen in the shared navigation bar. One tab lists rooms and the other lists
 * device positions, each in its own RecyclerView. onActivityCreated sets up the tab buttons.
 * Tapping a tab marks it selected, clears the other and calls switchList to change which list is
 * visible. Both lists get a layout manager and then an adapter once at startup, so switching tabs
 * only changes visibility and never reloads data. The room list arrives through a SessionManager
 * callback, while the position list is read directly.
 */
package com.taldabex.qdingsmart.frag

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taldabex.extend.toJson
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.device.SessionManager

class HouseFragment : BaseFragment() {

    /**
     * Holds the navigation bar's tab strip. It is assigned only inside the getNavBar() block, so
     * that block must run before the tab buttons are looked up.
     */
    private lateinit var tabView: View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.house_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setBackStyle(getString(R.string.my_house))

        getNavBar()?.apply {
            tabView = this.tab
            tabView.visibility = View.VISIBLE
            // INVISIBLE hides the centre view but keeps its space in the bar.
            this.center.visibility = View.INVISIBLE
        }

        val tabHouse = tabView.findViewById<View>(R.id.tab_house)
        val tabDevies = tabView.findViewById<View>(R.id.tab_devies)

        tabHouse.isSelected = true
        tabDevies.isSelected = false

        tabHouse.setOnClickListener {
            it.isSelected = true
            tabDevies.isSelected = false
            switchList(0)
        }
        tabDevies.setOnClickListener {
            it.isSelected = true
            tabHouse.isSelected = false
            switchList(1)
        }
        // Starts on the room tab, matching the selection state set just above.
        switchList(0)

        // Layout managers are attached here, before loadAdapter binds the adapters.
        requireView().findViewById<RecyclerView>(R.id.houseRecyclerView).apply {
            layoutManager = createLayoutManager()
        }
        requireView().findViewById<RecyclerView>(R.id.postionRecyclerView).apply {
            layoutManager = createLayoutManager()
        }

        // Both lists are filled up front. Tab 0 fills rooms and any other value fills positions.
        loadAdapter(0)
        loadAdapter(1)


    }

    private fun createLayoutManager(): LinearLayoutManager {
        return object : LinearLayoutManager(context) {
        }

    }

    /**
     * Any value other than 0 shows the positions list. INVISIBLE keeps the hidden list laid out,
     * so switching back needs no relayout of its size.
     */
    private fun switchList(tab: Int) {
        if (tab == 0) {
            requireView().findViewById<RecyclerView>(R.id.houseRecyclerView).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.postionRecyclerView).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.houseRecyclerView).visibility =
                View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.postionRecyclerView).visibility =
                View.VISIBLE
        }
    }

    private fun loadAdapter(tab: Int) {
        if (tab == 0) {
            // The room adapter is set only inside the callback, so the room list stays empty until
            // SessionManager delivers its result.
            SessionManager.getRoomList(false) { roomListInfo ->
                val roomList = roomListInfo.data.room_list
                requireView().findViewById<RecyclerView>(R.id.houseRecyclerView).apply {
                    adapter = RoomAdapter(roomList)
                    logLifecycle("set HouseAdapter")
                }
            }
        } else {
            // The position list is fetched synchronously with the fixed argument "2" and logged as
            // JSON before it is bound.
            val list = SessionManager.getDeviceList("2")
            logLifecycle("set PostionAdapter ${list.toJson()}")
            requireView().findViewById<RecyclerView>(R.id.postionRecyclerView).apply {
                adapter = RoomAdapter.DevicePositionAdapter(list)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
