/*
 * Turns VPN service state changes and traffic reports into updates of the EmitInfoActivity's views
 * and of shared app state. The service calls this stub through AIDL, and every call is reposted to
 * the activity's handler, so view changes run on that handler's thread. stateChanged switches on
 * the numeric state and updates the fab, progress circle, labels, preferences and view model. It
 * then stores the state in activity.state, so the next callback can tell which state it came from.
 * Connected publishes the activity's emitApp and node to ShadowsocksApplication and sets
 * EventViewModel.emitEvent. Stopped clears both and sets the same flag.
 */
package com.bravilin.shadowsocksr.newapp.activity

import android.view.View
import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.ShadowsocksApplication
import com.bravilin.shadowsocksr.aidl.IShadowsocksServiceCallback
import com.bravilin.shadowsocksr.newapp.ext.EventViewModel
import com.bravilin.shadowsocksr.utils.VayLog
import com.google.android.material.snackbar.Snackbar
import java.util.Locale

/**
 * Holds the activity by a strong reference, so this callback and every runnable it posts keep the
 * activity reachable while they exist.
 */
class EmitInfoServiceCallback(private val activity: EmitInfoActivity) : IShadowsocksServiceCallback.Stub() {
    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        activity.handler.post {
            when (state) {
                // connecting
                1 -> {
                    println("callback.CONNECTING========1")
                    activity.fab.backgroundTintList = activity.greyTint
                    activity.fab.setImageResource(R.drawable.ic_start_busy)
                    // Disabling the fab blocks a second toggle during connecting. Only states 2
                    // and 4 enable it again.
                    activity.fab.isEnabled = false
                    activity.mViewModel.openStatus.value = true
                    activity.fabProgressCircle.show()
                    activity.preferences?.isEnabled = false
                    activity.stat.visibility=View.GONE
                    // After 800 ms this acts only if activity.state is then 2 and the label still
                    // shows exactly the text compared here. In that case it writes the same text
                    // that state 2 writes, and otherwise it does nothing.
                    activity.handler.postDelayed(
                        {
                            if(activity.state == 2 && activity.mBind.emitInfo.nodeConnState.text=="连接中...") {
                                activity.mBind.emitInfo.nodeConnState.text = "已连接"
                            }
                        },
                        800
                    )
                }
                // stopping
                3 -> {
                    // Stopping already resets the label, the start icon and serviceStarted before
                    // any stopped callback arrives.
                    activity.mBind.emitInfo.nodeConnState.text = "Ready"
                    activity.emitInfoStart.setImageResource(R.drawable.startbefore)
                    activity.serviceStarted=false
                    println("Constants.State.STOPPING========")
                    activity.fab.backgroundTintList = activity.greyTint
                    activity.fab.setImageResource(R.drawable.ic_start_busy)
                    activity.fab.isEnabled = false
                    activity.mViewModel.openStatus.value = activity.serviceStarted
                    // The circle is shown only when stopping follows directly after connected.
                    if (activity.state == 2)
                        activity.fabProgressCircle.show()
                    activity.preferences?.isEnabled = false
                    activity.stat.visibility=View.GONE
                }
                // connected
                2 -> {
                    activity.fab.backgroundTintList = activity.greenTint
                    // Coming directly from connecting (1) plays the circle's final animation. From any
                    // other previous state the circle is hidden after a 1 s delay instead.
                    if (activity.state == 1) {
                        activity.fabProgressCircle.beginFinalAnimation()
                    } else {
                        //Make sure the animation does not show a glitch
                        //hideCircle 加载时间
                        activity.fabProgressCircle.postDelayed(
                            { activity.hideCircle() },
                            1000
                        )
                    }
                    activity.fab.isEnabled = true
                    println("callback.CONNECTED========2")
                    activity.changeSwitch(true)
                    activity.preferences?.isEnabled = false
                    activity.stat.visibility=View.VISIBLE
                    activity.connectionTestText.visibility = View.VISIBLE
                    activity.connectionTestText.text = activity.getString(R.string.connection_test_pending)
                    // Publishes the connected app and node globally, then sets emitEvent to true.
                    // State 4 sets the same true value after clearing both, so an observer must
                    // read the globals to tell connect from stop.
                    ShadowsocksApplication.emitApp=activity.emitApp
                    EventViewModel.emitEvent.value=true
                    ShadowsocksApplication.node=activity.node
                    activity.mViewModel.openStatus.value=true
                    activity.mBind.emitInfo.nodeConnState.text = "已连接"
                    activity.nodeServerName.text=activity.currentNode?.name
                    activity.emitInfoStart.setImageResource(R.drawable.startafter)
                }
                // stopped
                4 -> {
                    activity.mBind.emitInfo.nodeConnState.text = "Ready"
                    println("Constants.State.STOPPED========")
                    activity.emitInfoStart.setImageResource(R.drawable.startbefore)
                    activity.serviceStarted=false
                    activity.fab.backgroundTintList = activity.greyTint
                    activity.fabProgressCircle.postDelayed({
                        activity.hideCircle()
                    }, 1000)
                    activity.fab.isEnabled = true
                    activity.changeSwitch(false)
                    // On stopped, a non-empty msg counts as a start failure: it is shown in a long
                    // snackbar and logged. A null or empty msg stops quietly.
                    if (!msg.isNullOrEmpty()) {
                        val snackView: View = activity.findViewById(android.R.id.content)
                        // Locale.ENGLISH fixes how the vpn_error template is formatted, whatever
                        // the device locale is.
                        val snackText = String.format(Locale.ENGLISH, activity.getString(R.string.vpn_error), msg)
                        Snackbar.make(
                            snackView,
                            snackText,
                            Snackbar.LENGTH_LONG
                        ).show()
                        VayLog.e("Shadowsocks", "Error to start VPN service: $msg")
                    }
                    // Only this branch enables preferences again; states 1, 2 and 3 disable them.
                    activity.preferences?.isEnabled = true
                    activity.stat.visibility=View.GONE
                    ShadowsocksApplication.emitApp=null
                    EventViewModel.emitEvent.value=true
                    ShadowsocksApplication.node=null
                    activity.mViewModel.openStatus.value=activity.serviceStarted
                }
            }
            // Runs after the when for every value, including unknown ones. Those change no views
            // but still become the stored previous state.
            activity.state = state
        }
    }

    override fun trafficUpdated(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {
        // The four traffic figures pass unchanged to updateTraffic on the handler thread.
        activity.handler.post { activity.updateTraffic( txRate, rxRate, txTotal, rxTotal) }
    }
}
