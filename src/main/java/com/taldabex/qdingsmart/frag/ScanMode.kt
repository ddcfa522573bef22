/*
 * Two scan modes, BLE and QRCODE, with no behaviour attached here.
 */
package com.taldabex.qdingsmart.frag

enum class  ScanMode{
    BLE,QRCODE
}
