/*
 * Flattens rooms into a RecyclerView list of grey heading rows, each followed by white entry rows.
 * The constructor groups rooms under a "province / city / project" key, then appends one GROUP
 * item per key and one CHILD label per room to items, which getItemViewType, createItemView and
 * bindItem read by position. DevicePositionAdapter fills the same items from device positions
 * instead.
 */
package com.taldabex.qdingsmart.frag

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.taldabex.extend.log
import com.taldabex.extend.toJson
import com.taldabex.qdingsmart.dpToPx
import com.taldabex.qdingsmart.model.RoomLocation
import com.welvetec.sqldatabase.UserDoorDeviceInfo

open class RoomAdapter(private val rooms: List<RoomLocation>) :
   RecyclerView.Adapter<RecyclerView.ViewHolder>() {
   /**
    * Maps each group key to its rooms in input order; being a HashMap, the order of groups in
    * items follows hash iteration, not input order.
    */
   private val groupMap = hashMapOf<String, MutableList<RoomLocation>>()
   /**
    * Flat rows read by position, each GROUP row directly followed by its CHILD rows; public and
    * mutable so the subclass can fill it.
    */
   val items = mutableListOf<ListItem>()

   init {
      rooms.forEach { roomLocation ->
         var group = ""

         // Null or empty parts are skipped and every present part but project gets " / " after it:
         // province "P", city "C" and no project give "P / C / ", trimmed below to "P / C"; all
         // three empty give the key "".
         group = when {
            roomLocation.province_name.isNullOrEmpty() -> ""
            else -> "${roomLocation.province_name} / "
         }

         group += when {
            roomLocation.city_name.isNullOrEmpty() -> ""
            else -> "${roomLocation.city_name} / "
         }

         group += when {
            roomLocation.project_name.isNullOrEmpty() -> ""
            else -> roomLocation.project_name
         }
         // removeSuffix drops one trailing separator; a key made of project alone has none and is
         // kept as is.
         if (group.contains(" / ")) {
            group = group.removeSuffix(" / ")
         }


         // Adds to an existing group, otherwise starts one holding the room, so each room lands in
         // one list; duplicate rooms are kept.
         groupMap[group]?.add(roomLocation)

         if (groupMap[group] == null) {
            groupMap[group] = mutableListOf(roomLocation)
         }
      }
      groupMap.keys.forEach { k ->
         items.add(ListItem(ItemType.GROUP, "$k"))
         groupMap[k]?.forEach { rl ->
            var label = ""

            // Joined the same way over group, building, unit and room, so a room with only
            // building "B" is labelled "B".
            label = when {
               rl.group_name.isNullOrEmpty() -> ""
               else -> "${rl.group_name} / "
            }

            label += when {
               rl.build_name.isNullOrEmpty() -> ""
               else -> "${rl.build_name} / "
            }

            label += when {
               rl.unit_name.isNullOrEmpty() -> ""
               else -> "${rl.unit_name} / "
            }

            label += when {
               rl.room_name.isNullOrEmpty() -> ""
               else -> rl.room_name
            }

            if (label.contains(" / ")) {
               label = label.removeSuffix(" / ")
            }

            items.add(ListItem(ItemType.CHILD, label))
         }
      }

   }
   /**
    * GROUP gives 0 and CHILD 1; onCreateViewHolder passes this back to createItemView as viewType.
    */
   override fun getItemViewType(position: Int): Int {
      return items[position].type.ordinal
   }

   open fun createItemView(parent: ViewGroup, viewType: Int): TextViewHolder {
      val view = if (viewType == ItemType.CHILD.ordinal) {
         TextView(parent.context).apply {
            setPadding(16.dpToPx(), 11.dpToPx(), 16.dpToPx(), 11.dpToPx())
            setBackgroundColor(Color.WHITE)
            setTextColor(Color.parseColor("#ff333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
         }

      } else {
         TextView(parent.context).apply {
            setPadding(16.dpToPx(), 17.dpToPx(), 16.dpToPx(), 4.dpToPx())
            setTextColor(Color.parseColor("#ffa8a8a8"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
         }

      }

      return TextViewHolder(view)
   }

   open fun bindItem(holder: TextViewHolder, position: Int) {
      holder.textView.text = items[position].text
   }

   override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // The cast holds because onCreateViewHolder only returns createItemView's TextViewHolder.
      bindItem(holder as TextViewHolder, position)
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return createItemView(parent, viewType)
   }

   override fun getItemCount(): Int {
      return items.size
   }


   class DevicePositionAdapter(private val devices: List<UserDoorDeviceInfo>) :
      RoomAdapter(emptyList()) {
      /**
       * The parent gets an empty list, so its init adds nothing and items is empty when this init
       * runs; this map is separate from the parent's private one.
       */
      private val groupMap = hashMapOf<String, MutableList<UserDoorDeviceInfo>>()


      init {
         log("PostionAdapter list ${devices.toJson()}")

         devices.forEach { device ->
            var group = ""
            group = when {
               device.province.isNullOrEmpty() -> ""
               else -> "${device.province} / "
            }

            group += when {
               device.city.isNullOrEmpty() -> ""
               else -> "${device.city} / "
            }

            group += when {
               device.project.isNullOrEmpty() -> ""
               else -> device.project
            }
            if (group.contains(" / ")) {
               group = group.removeSuffix(" / ")
            }

            // A device already in the group, by its equals, is not added twice; a new key starts a
            // list holding the device.
            groupMap[group]?.let { dl ->
               if (!dl.contains(device)) dl.add(device)
            }

            if (groupMap[group] == null) {
               groupMap[group] = mutableListOf(device)
            }
         }


         groupMap.keys.forEach { k ->
            items.add(ListItem(ItemType.GROUP, "$k"))
            // Index of this group's first entry, right after its heading.
            val groupStart = items.size
            // Devices with null position_str add no rows, so a group may show only its heading.
            // Pieces are split on commas without trimming and empty ones dropped: "A,,B," gives A
            // and B, while " B" stays distinct from "B".
            groupMap[k]?.forEach {device ->

               device.position_str?.let {position_str->
                  position_str.split(",").forEach { position ->
                     log("position== ${position}")
                     if (position.isNotEmpty()) {
                        val item = ListItem(ItemType.CHILD, position)
                        // Checked against this group's rows only, so a position shared by two
                        // groups appears under each.
                        if (!items.subList(groupStart, items.size).contains(item)) {
                           items.add(item)
                        }
                     }
                  }
               }

            }
         }


      }
   }
}
