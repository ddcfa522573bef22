package com.taldabex.qdingsmart.frag

/**
 * One process-wide instance; both fields start at zero and have no synchronization.
 */
object SharedState {
    var timestamp: Long = 0L
    var count: Int = 0
}
