/*
 * Marks adapter rows as headings or entries; RoomAdapter uses ordinals as view types.
 */
package com.taldabex.qdingsmart.frag

enum class ItemType {
    GROUP, CHILD
}
