/*
 * Runs the main screen. initView needs a saved login with a node, then binds TunnelService and
 * starts timers that ping the first node every 5 s, check the login every 30 s and fetch traffic
 * every 60 s. Taps go to the bound IShadowsocksService, which answers through
 * EmitInfoServiceCallback; the callback and the timer tasks are given this screen and use its
 * public members. onDestroy ends the timers, the scope, the callback and the binding, in that
 * order.
 */
package com.bravilin.shadowsocksr.newapp.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.preference.PreferenceManager
import android.text.format.Formatter
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.ShadowsocksApplication
import com.bravilin.shadowsocksr.aidl.IShadowsocksService
import com.bravilin.shadowsocksr.databinding.ActivityEmitInfoBinding
import com.bravilin.shadowsocksr.newapp.base.BaseKtxActivity
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.data.AppNode
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.viewmodel.UserViewModel
import com.bravilin.shadowsocksr.newapp.widget.DelayChartView
import com.bravilin.shadowsocksr.tunnel.TunnelService
import com.bravilin.shadowsocksr.utils.ToastUtils
import com.github.jorgecastilloprz.FABProgressCircle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import me.hgj.mvvmhelper.ext.setOnclickNoRepeat
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

/** The main screen: the node, the start button, the tunnel's state, delays and traffic. */
class EmitInfoActivity : BaseKtxActivity<UserViewModel, ActivityEmitInfoBinding>() {
    val handler = Handler(Looper.getMainLooper())
    /**
     * The lazy views are found on first use, which must come after BaseKtxActivity has set the
     * content.
     */
    val fab: ImageButton by lazy { findViewById(R.id.fab) }
    val fabProgressCircle: FABProgressCircle by lazy { findViewById(R.id.fab_progress_circle) }
    val greyTint: ColorStateList = ColorStateList.valueOf(Color.GRAY)
    val greenTint: ColorStateList = ColorStateList.valueOf(Color.rgb(0x2E, 0x7D, 0x32))
    /** The settings that can't change while the tunnel runs: here the way to buy a plan. */
    var preferences: View? = null
    val stat: TextView by lazy { findViewById(R.id.stat) }
    val connectionTestText: TextView by lazy { findViewById(R.id.connection_test_text) }
    val emitInfoStart: ImageView by lazy { findViewById(R.id.emit_info_start) }
    val nodeServerName: TextView by lazy { findViewById(R.id.node_server_name) }
    val emitInfoDelay: TextView by lazy { findViewById(R.id.emit_info_delay) }
    val emitInfoChart: DelayChartView by lazy { findViewById(R.id.emit_info_chart) }
    private val trafficText: TextView by lazy { findViewById(R.id.traffic) }

    /** The tunnel's last reported state: 1 connecting, 2 connected, 3 stopping, 4 stopped. */
    var state = 4
    /**
     * Chooses stop or start on a tap; changeSwitch keeps it matched to the icon.
     */
    var serviceStarted = false
    var emitApp: AppEntity? = null
    var node: AppNode? = null
    /**
     * currentNode is what a tap would start; node keeps the one last passed to start.
     */
    var currentNode: AppNode? = null
    /** Whether the latest login check found this login still the account's current one. */
    var loginValid = true

    /**
     * Each Timer runs its task on its own background thread; onDestroy cancels all three.
     */
    var timer_Traffic: Timer? = null
    var task_Traffic: TimerTask? = null
    var timer_checkLogin: Timer? = null
    var task_checkLogin: TimerTask? = null
    var timer_ping: Timer? = null
    var task_ping: TimerTask? = null

    /**
     * Pings run on IO within this scope, and onDestroy cancels it.
     */
    private val scope = MainScope()
    /**
     * Kept so onDestroy unbinds only after a successful bind; unbinding a connection that isn't
     * bound throws IllegalArgumentException.
     */
    private var bound = false
    private var service: IShadowsocksService? = null
    private val callback = EmitInfoServiceCallback(this)
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder leaves service null. Otherwise the callback is registered at once, so
            // state reports start only from here.
            service = IShadowsocksService.Stub.asInterface(binder)?.also { it.registerCallback(callback) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Called only when the service's process goes away, not on unbind; taps do nothing
            // until it connects again.
            service = null
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // No saved user or an empty node list sends the user to LoginActivity and closes this
        // screen before any binding or timer starts.
        val first = User.getUserInfo()?.nodes?.firstOrNull()
        if (first == null) {
            LoginActivity.start()
            finish()
            return
        }
        currentNode = first
        preferences = findViewById(R.id.preferences)
        nodeServerName.text = first.name
        // The chart gets the shared list itself, so samples written into delays show at its next
        // redraw.
        emitInfoChart.setData(ShadowsocksApplication.delays)
        bound = bindService(Intent(this, TunnelService::class.java), connection, Context.BIND_AUTO_CREATE)
        val username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "").orEmpty()
        // The timer thread only launches the ping on IO, so a slow ping can't delay later ticks.
        task_ping = timerTask { scope.launch(Dispatchers.IO, block = GetPingTask(first.server, this@EmitInfoActivity)) }
        timer_ping = Timer().apply { schedule(task_ping, 0, 5000) }
        // Runs the check synchronously on the timer thread, now and every 30000 ms, with the uuid
        // stored at login.
        task_checkLogin = timerTask { SyncCheckLoginTask(username, User.uuid.orEmpty(), this@EmitInfoActivity)() }
        timer_checkLogin = Timer().apply { schedule(task_checkLogin, 0, 30000) }
        task_Traffic = timerTask { mViewModel.checktraffic(username) }
        timer_Traffic = Timer().apply { schedule(task_Traffic, 0, 60000) }
    }

    override fun onBindViewClick() {
        // Without the buy control no listener is set, not even on the start controls.
        val buy = preferences ?: return
        // One handler for three views, told apart by identity: the buy control first, then a stop
        // or a start.
        setOnclickNoRepeat(emitInfoStart, fab, buy) {
            when {
                it == buy -> PayGoodsActivity.start()
                // Before the service has connected, service is null and the tap is ignored.
                serviceStarted -> service?.stop()
                else -> currentNode?.let { n ->
                    node = n
                    service?.start(n.name, n.server, n.port)
                }
            }
        }
    }

    override fun onRequestSuccess() {
        mViewModel.TrafficData.observe(this) {
            trafficText.text = getString(R.string.traffic_used, size(it.used), size(it.total))
        }
    }

    /**
     * formatFileSize picks the unit by size and locale, e.g. 1536000 bytes shows as about 1.5 MB.
     */
    private fun size(bytes: Long) = Formatter.formatFileSize(this, bytes)

    fun changeSwitch(checked: Boolean) {
        serviceStarted = checked
        fab.setImageResource(if (checked) R.drawable.startafter else R.drawable.startbefore)
    }

    fun hideCircle() = fabProgressCircle.hide()

    fun updateTraffic(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {
        stat.text = getString(R.string.stat_summary, size(txRate), size(rxRate), size(txTotal), size(rxTotal))
    }

    fun set_check_login(valid: Boolean) {
        loginValid = valid
    }

    fun showShort(msg: String) = ToastUtils.showShort(msg)

    /** Stops the tunnel. */
    fun kill_child_Process() {
        service?.stop()
    }

    fun killAppProcess() = Process.killProcess(Process.myPid())

    public override fun onDestroy() {
        // The timers go first so no new tick starts, then the scope so a running ping is
        // cancelled; Timer.cancel lets a task already running finish.
        listOf(timer_Traffic, timer_checkLogin, timer_ping).forEach { it?.cancel() }
        scope.cancel()
        service?.unregisterCallback(callback)
        if (bound) unbindService(connection)
        // Cleared so a repeated onDestroy doesn't unbind twice.
        bound = false
        super.onDestroy()
    }
}
