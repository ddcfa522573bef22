/*
 * Uses BaseNavActivity's shared setup with only the standalone active-card layout.
 */
package com.taldabex.qdingsmart.activity

import com.taldabex.qdingsmart.R

class StandaloneActiveCardActivity : BaseNavActivity() {

    override fun getLayoutId() = R.layout.activity_standalone_active_card

}
