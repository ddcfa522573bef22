/*
 * Base fragment that logs lifecycle events, wires the host activity's title bar, and wraps
 * Navigation component calls for moving forward, popping back, going home or finishing the
 * activity. When the host is a BaseNavActivity, it shows that activity's title bar and sets it up;
 * most other helpers reach the host through safe casts and do nothing when the fragment has no
 * view or activity. Navigation goes through findNavController, which turns a missing controller
 * into null, so the popping helpers fall back to finishing the activity. The host's loading dialog
 * is dismissed on stop and detach, and a single tips dialog is created lazily and reused.
 */
package com.taldabex.opendoor.config.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.content.Context
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.taldabex.qdingsmart.AppLog
import com.taldabex.qdingsmart.R
import com.taldabex.qdingsmart.dialog.TipsDialog
import com.taldabex.qdingsmart.activity.BaseNavActivity
import com.taldabex.qdingsmart.activity.MainActivity
import com.taldabex.qdingsmart.activity.NavTitle

/**
 * Fragment的基类，统一封装了页面跳转，popback，finish等操作.
 */
open class BaseFragment : Fragment()
    {
        private val TAG = "BaseFragment"
        /**
         * Navigation.findNavController throws IllegalStateException when the view has no
         * NavController; this returns null instead so callers can choose a fallback.
         */
        private fun findNavController(view: View):NavController?= try {
                Navigation.findNavController(view)
        }catch (e:IllegalStateException){
            e.printStackTrace()
            null
        }
        fun logLifecycle(msg: String) {
            AppLog.debugWithTag(TAG, "${javaClass.simpleName}:lifecycle ${msg}")
        }
        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            logLifecycle("onActivityCreated")
            val parent = activity

            // Only a BaseNavActivity host has a title bar; it is made visible, and its left button
            // is given this fragment's NavController, which needs the view created by
            // onCreateView.
            if (parent is BaseNavActivity) {
                getNavBar()?.container?.run {
                    visibility = View.VISIBLE
                }
                view?.let { v ->
                    findNavController(v)?.let { navController ->
                        getNavBar()?.bindLeftClick(navController)
                    }
                }
            }
        }

        fun setBackStyle(title: String, onBack: (() -> Unit)? = null) {
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_back)
            val backIcon = BitmapDrawable(resources, bitmap)
            AppLog.debug("backIcon = $backIcon")
            // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws a drawable only
            // if its bounds are already set; the height here comes from minimumHeight.
            backIcon.setBounds(0, 0, backIcon.intrinsicWidth, backIcon.minimumHeight)
            getNavBar()?.run {
                left.setCompoundDrawables(backIcon, null, null, null)
                left.text = ""
                center.text = title
                right.text = ""

                // The caller's onBack runs first, before this fragment is popped or the activity
                // is finished.
                left.setOnClickListener {
                    onBack?.invoke()
                    popBackOrFinish()
                }
            }
        }

        fun resetToolbar() {
            getNavBar()?.run {
                hideContainer()
            }
        }

        open override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            logLifecycle("onCreateView")
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun onAttach(context: Context) {
            super.onAttach(context)
            logLifecycle("onAttach")
        }

        override fun onDetach() {
            super.onDetach()
            logLifecycle("onDetach")
            // The host's wait dialog is dismissed on stop and detach so it does not outlive this
            // fragment; so is this fragment's own tips dialog.
            dismissWaitDialog()
            tipsDialog?.dismiss()
        }

        override fun onStop() {
            super.onStop()
            dismissWaitDialog()
        }

        override fun onResume() {
            super.onResume()
            logLifecycle("onResume")
        }

        protected fun <T : View> findViewById(@IdRes id: Int): T? {
            return view?.findViewById<T>(id)
        }

        protected open fun onPermissionGranted() {

        }

        protected fun navigateToLogin() {
            startAction(R.id.action_login);
            activity?.finish()
        }

        /**
         * Returns false when there is no view, or when navigate throws IllegalArgumentException
         * (for example, an action unknown from the current destination) or IllegalStateException.
         */
        protected fun startAction(@IdRes actionId: Int, args: Bundle? = null, popSelf: Boolean = false): Boolean {
            logLifecycle("startAction $actionId")
            return view?.let { v ->
                try {
                    findNavController(v)?.run {
                        if (popSelf) {
                            // setPopUpTo(graph.id, true) pops every destination of the current
                            // graph, including its start, before the action's destination is
                            // pushed, so back does not return here.
                            this.navigate(actionId, args, NavOptions.Builder().setPopUpTo(graph.id, true).build())
                        } else {
                            this.navigate(actionId, args)
                        }
                    }
                    true
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    logLifecycle(e.toString());
                    false
                } catch (e: IllegalStateException) {
                    logLifecycle(e.toString());
                    false
                }

            } ?: false
        }

        protected fun getNavBar(): NavTitle? {
            return (activity as? BaseNavActivity)?.navTitle
        }

        /**
         * Pops this fragment after delay ms; it does nothing if the fragment has no view when
         * called.
         */
        protected fun postPopBack(delay:Long) {
            view?.let { v ->
                v.postDelayed({
                    // The delayed block may run after detach or after v stopped being this
                    // fragment's view, so it checks first and then does nothing.
                    if (!isDetached && view === v) {
                        try {
                            findNavController(v)?.let {
                                // popBackStack returns false when nothing is left to pop; the user
                                // is then sent home instead.
                                if (it.popBackStack()) {
                                    logLifecycle("popBackStack")
                                } else {
                                    navigateHome()
                                }
                            }
                            ?: kotlin.run {
                                // There is no NavController for the view, so finishing the
                                // activity is the only way back.
                                activity?.finish();
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                },delay)
            }
        }

    /**
     * Same pop, home or finish fallback as postPopBack, but run at once on the UI thread; nothing
     * happens without an activity or view.
     */
    protected fun popBackOrFinish(){
        activity?.runOnUiThread {
            view?.let { v ->
                findNavController(v)?.let {
                    if (it.popBackStack()) {
                        logLifecycle("popBackStack")
                    } else {
                        navigateHome()
                    }
                }
                        ?: kotlin.run {
                            activity?.finish();
                        }
            }
        }
    }

        protected fun navigateHome() {
            // Inside MainActivity the back stack is popped down to the action_home entry, which is
            // kept; from any other activity, MainActivity is started and the current one finished.
            if (activity is MainActivity) {
                activity?.runOnUiThread {
                    view?.let { v ->
                        findNavController(v)?.let {
                            it.popBackStack(R.id.action_home, false)
                        }
                    }
                }
            } else {
                activity?.run {
                    this@BaseFragment.startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }

        protected fun showMessage(msg: String) {
            (activity as? BaseNavActivity)?.run {
                showLoadingDialog(msg)
            }
        }

        protected fun dismissWaitDialog() {
            AppLog.debugWithTag(TAG,"dimissWaitDialog ${this.javaClass}")
            (activity as? BaseNavActivity)?.run {
                dismissLoadingDialog()
            }
        }

        /**
         * Runs block only while the fragment is added to an activity; because it is inline, the
         * block may return from the caller.
         */
        protected inline fun runIfAdded(block:()->Unit) {
            if (isAdded) {
                block()
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                                grantResults: IntArray) {
            // Only request code 9 is handled, and only the first permission's result is checked;
            // other codes are ignored.
            when (requestCode) {

                9 -> {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.isNotEmpty() && grantResults.get(0) === PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted()
                    } else {
                        Log.i(TAG, "user denied the permission!")
                    }
                    return
                }

            }
        }

    /**
     * Created on the first showDialog from the current context, reused afterwards, and dismissed
     * in onDetach.
     */
    private var tipsDialog: TipsDialog? = null

    protected fun showDialog(title:String, tips: String = "") {
        if(context != null) {
            tipsDialog = tipsDialog ?: TipsDialog(context!!)
            tipsDialog?.let{ dialog ->
                if (!dialog.isShowing) {
                    dialog.showTips(title, tips)
                }
            }
        }

    }

    protected fun showToast(msg: String) {
        // Posted to the UI thread so background threads can call it.
        activity?.runOnUiThread {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }
}
