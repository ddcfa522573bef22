/*
 * Holds a title bar container and its child views, found by id unless passed in, and resets them
 * into a plain back-button layout.
 */
package com.taldabex.qdingsmart.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import com.taldabex.qdingsmart.R

data class NavTitle(
        val container: ViewGroup,
        val left: TextView = container.findViewById(R.id.left),
        val center: TextView = container.findViewById(R.id.title),
        val tab: View = container.findViewById(R.id.tab),
        val right: TextView = container.findViewById(R.id.right)
) {

    /**
     * Blanks the left, right and title text and the left drawables, makes tab INVISIBLE so it
     * keeps its space, and sets left to pop the back stack; with a null controller the click does
     * nothing.
     */
    fun bindLeftClick(navController: NavController?) {
        showContainer()

        left.run {
            visibility = View.VISIBLE
            text = ""
            setCompoundDrawables(null, null, null, null)
        }
        right.run {
            text = ""
        }
        tab.visibility = View.INVISIBLE
        center.run {
            visibility = View.VISIBLE
            text = ""
        }
        left.setOnClickListener {
            navController?.popBackStack()
        }

    }

    fun showContainer() {
        container.visibility = View.VISIBLE
    }

    fun hideContainer() {
        container.visibility = View.GONE
    }
}
