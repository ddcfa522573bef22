/*
 * Holds one adapter row, a type and its display text; equality and hash use both fields, so
 * DevicePositionAdapter's contains check matches rows with the same type and text.
 */
package com.taldabex.qdingsmart.frag

class ListItem(val type:ItemType,val text: String){
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ListItem) return false
      if (type != other.type) return false
      if (text != other.text) return false

      return true
   }

   override fun hashCode(): Int {
      var result = type.hashCode()
      result = 31 * result + text.hashCode()
      return result
   }

   override fun toString(): String {
      return "Item(type=${type}, text=$text)"
   }
}
