/*
 * Generic result screen driven entirely by argument keys: title, success flag, tips, optional
 * additional tips, return-button text and an optional ResultCallback binder. The return button
 * asks the callback first and only pops back or finishes when there is no callback or it returns
 * true.
 */
package com.taldabex.qdingsmart.frag

import android.os.Binder
import android.os.Bundle
import androidx.core.app.BundleCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.taldabex.opendoor.config.fragment.BaseFragment
import com.taldabex.qdingsmart.R

class ShowResultFragment : BaseFragment() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_show_result, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showResultView()
    }

    private fun showResultView() {
        // Missing arguments become an empty Bundle, so the defaults apply: reset toolbar, success
        // icon, and empty tips and button text.
        val arguments = arguments ?: Bundle()
        val title = arguments.getString("extra.result.title")
        // as? yields null when no binder was stored or it is not a ResultCallback.
        val resultCallback = BundleCompat.getBinder(arguments, "extra.return.callback") as? ResultCallback
        when {
            title.isNullOrBlank() -> resetToolbar()
            else -> setBackStyle(title)
        }
        val isSuccess = arguments.getBoolean("extra.result.success", true)
        requireView().findViewById<ImageView>(R.id.result_icon).
            setImageResource(if(isSuccess) R.mipmap.icon_success else R.mipmap.icon_wrong)
        requireView().findViewById<TextView>(R.id.tips).run{
            text = arguments.getString("extra.result.tips", "")
        }

        val addtionalTips = arguments.getString("extra.result.additional.tips")
        // The additional-tips view is made visible only when that key is present.
        addtionalTips?.let {
            requireView().findViewById<TextView>(R.id.additional_tips).run{
                text = addtionalTips
                visibility = View.VISIBLE
            }
        }
        requireView().findViewById<Button>(R.id.return_button).run {
            text = arguments.getString("extra.result.return.text", "")
            setOnClickListener {
                // With no callback the comparison is null != false, which is true, so the screen
                // pops. A callback returning false keeps the screen and leaves navigation to the
                // caller.
                if(resultCallback?.onResultAction(2) != false){
                    popBackOrFinish()
                }
            }
        }
    }

    /**
     * Extending Binder lets an instance be put into a Bundle with BundleCompat.putBinder and read
     * back here; onResultAction is called with 2 from the return button.
     */
    abstract class ResultCallback: Binder() {
        abstract fun onResultAction(action:Int): Boolean
    }
}
