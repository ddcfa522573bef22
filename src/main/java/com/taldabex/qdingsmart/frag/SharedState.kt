/*
 * Process-wide singleton holding a first failure time and a failure count, both starting at zero.
 */
package com.taldabex.qdingsmart.frag

object SharedState {
    var firstFailTime: Long = 0L
    var failCount: Int = 0
}
