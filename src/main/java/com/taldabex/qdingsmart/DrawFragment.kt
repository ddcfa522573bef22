/*
 * Captures the layout_pwd view as a bitmap whenever it is laid out and shows that copy in the
 * image view of the same fragment layout. onCreateView only inflates fragment_draw. onResume finds
 * layout_pwd and registers a layout-change listener, keeping it in layoutListener so the next
 * resume can take it off. Each layout pass calls loadBitmapFromView, which paints the view onto a
 * white ARGB_8888 bitmap.
 */
package com.taldabex.qdingsmart

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.taldabex.opendoor.config.fragment.BaseFragment

class DrawFragment: BaseFragment() {
    /**
     * Holds the listener last registered in onResume; it is null until the first resume.
     */
    private var layoutListener: View.OnLayoutChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {


        return inflater.inflate(R.layout.fragment_draw, container, false)
    }

    override fun onResume() {
        super.onResume()

        val view = getView()?.findViewById<View>(R.id.layout_pwd)
        // The listener added on the last resume is taken off first, so each resume leaves one.
        view?.removeOnLayoutChangeListener(layoutListener)
        view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                logLifecycle("addOnLayoutChangeListener v width " + v.width)
                logLifecycle("view.id == R.id.layout_pwd:" + (v.id == R.id.layout_pwd))
                getView()?.findViewById<ImageView>(R.id.image)?.setImageBitmap(loadBitmapFromView(v))
            }

        }.also { layoutListener = it })
    }

    private fun loadBitmapFromView(view: View):Bitmap {
        logLifecycle("loadBitmapFromView " + view.width)

        val w = view.width
        val h = view.height

        // The view needs a width and height above zero, because Bitmap.createBitmap rejects zero;
        // for example, a 300x120 view yields a 300x120 bitmap.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)

        /** Draw the view on the canvas  */
        view.layout(0, 0, w, h)
        view.draw(c)

        return bmp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
