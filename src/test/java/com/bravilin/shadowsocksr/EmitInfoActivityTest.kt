/*
 * Robolectric tests of the main screen against a real TunnelService binder. Each test logs in a
 * fresh user, binds the service, opens EmitInfoActivity and destroys it afterwards, then polls
 * with waitUntil for the effects of the timers and the callback. They cover start and stop, an
 * unreachable node, the ping chart, the buy control and a login made elsewhere.
 */
package com.bravilin.shadowsocksr

import android.content.ComponentName
import android.view.View
import android.widget.TextView
import com.bravilin.shadowsocksr.newapp.activity.EmitInfoActivity
import com.bravilin.shadowsocksr.newapp.activity.GetPingTask
import com.bravilin.shadowsocksr.newapp.activity.PayGoodsActivity
import com.bravilin.shadowsocksr.newapp.activity.SyncCheckLoginTask
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.viewmodel.UserViewModel
import com.bravilin.shadowsocksr.tunnel.TunnelService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.Permission
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class EmitInfoActivityTest {
    private lateinit var name: String
    private lateinit var screen: EmitInfoActivity

    @Before
    fun open() {
        startDevice()
        name = newName()
        loggedInUser(name)
        val app = ShadowsocksApplication.app
        // The Android system hands a bound service's binder to the screen; Robolectric needs it given.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TunnelService::class.java), Robolectric.setupService(TunnelService::class.java).onBind(null))
        // setupActivity runs create, start and resume, so initView has already bound the service
        // and started the timers.
        screen = Robolectric.setupActivity(EmitInfoActivity::class.java)
    }

    /**
     * Ends the timers and the binding between tests.
     */
    @After
    fun close() = screen.onDestroy()

    /**
     * Read through the hand-written binding, which also checks that emit_info is wired.
     */
    private val connState get() = screen.mBind.emitInfo.nodeConnState.text.toString()

    @Test
    fun startConnectsAndReportsTrafficThenSecondTapStops() {
        assertEquals("本机节点", screen.nodeServerName.text)
        // Traffic text must appear before any tap is made.
        waitUntil { screen.findViewById<TextView>(R.id.traffic).text.startsWith("已用") }
        screen.emitInfoStart.performClick()
        waitUntil { connState == "已连接" }
        // After connecting, the fab tint, the view model's openStatus and the shared node all
        // reflect the start.
        assertEquals(screen.greenTint, screen.fab.backgroundTintList)
        assertEquals(true, screen.mViewModel.openStatus.value)
        assertEquals(screen.currentNode, ShadowsocksApplication.node)
        waitUntil { screen.stat.text.startsWith("↑") }
        assertEquals(View.VISIBLE, screen.stat.visibility)

        screen.emitInfoStart.performClick()
        // A stop is complete only when the text resets and state reaches 4, stopped.
        waitUntil { connState == "Ready" && screen.state == 4 }
        assertEquals(false, screen.serviceStarted)
        assertNull(ShadowsocksApplication.node)
    }

    @Test
    fun unreachableNodeEndsStoppedWithSnackbar() {
        // The user's second node is one the tunnel can't reach.
        screen.currentNode = User.getUserInfo()!!.nodes[1]
        screen.emitInfoStart.performClick()
        // Every text under the content view is scanned, since the failure appears there in a
        // snackbar.
        waitUntil { texts(screen.findViewById(android.R.id.content)).any { it.startsWith("启动失败: ") } }
        assertEquals(4, screen.state)
        assertEquals("Ready", connState)
    }

    @Test
    fun pingTimerFillsDelayAndShiftsSamples() {
        // The size is compared before and after, to show that new samples shift the window rather
        // than grow it.
        val size = ShadowsocksApplication.delays.size
        waitUntil { screen.emitInfoDelay.text.matches(Regex("\\d+ms")) }
        assertEquals(size, ShadowsocksApplication.delays.size)
        assertEquals(ShadowsocksApplication.delays, screen.emitInfoChart.data)

        // An empty host makes the ping fail, which shows --ms and stores 100 as the newest sample.
        runBlocking { GetPingTask("", screen).invoke(this) }
        waitUntil { screen.emitInfoDelay.text == "--ms" }
        assertEquals(100, ShadowsocksApplication.delays.last())
        assertEquals(size, ShadowsocksApplication.delays.size)
    }

    @Test
    fun buyControlOpensPayScreen() {
        // Robolectric records the started PayGoodsActivity instead of launching it.
        screen.preferences!!.performClick()
        assertEquals(PayGoodsActivity::class.java.name, shadowOf(ShadowsocksApplication.app).nextStartedActivity.component?.className)
    }

    /**
     * Turns System.exit into a recorded status and an exception, so the test process survives;
     * checkPermission allows everything else.
     */
    private class ExitTrap : SecurityManager() {
        @Volatile var status: Int? = null
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) {
            this.status = status
            throw SecurityException("exit $status")
        }
    }

    @Test
    fun loginFromAnotherDeviceStopsEverythingAndClearsUser() {
        val uuid = User.uuid!!
        screen.loginValid = false
        // A check while this login is current sets loginValid back to true and leaves the timers
        // alone.
        SyncCheckLoginTask(name, uuid, screen).invoke()
        waitUntil { screen.loginValid && screen.timer_checkLogin != null }

        // An error answer (no data field) is logged, not an uncaught crash of the app, and no logout.
        val crashes = mutableListOf<Throwable>()
        // Swapped to collect crashes from any thread, then restored.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        SyncCheckLoginTask("nobody@bravilin.com", uuid, screen).invoke()
        // A fixed wait, as there is no state change to poll for.
        Thread.sleep(1000)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals(true, screen.loginValid)

        val other = UserViewModel()
        // A login elsewhere with a new uuid makes the stored one stale.
        other.login_uuid(name, PASSWORD, UUID.randomUUID().toString())
        waitUntil { other.userInfoLiveData.value != null }
        val trap = ExitTrap()
        System.setSecurityManager(trap)
        try {
            SyncCheckLoginTask(name, uuid, screen).invoke()
            waitUntil { trap.status != null }
        } finally {
            // Removed in finally so no later test runs with exit blocked.
            System.setSecurityManager(null)
        }
        // The stale check shows the toast, exits with status 0, stops all three timers and clears
        // the saved user.
        waitForToast("已经在其他设备登陆,请重新登录")
        assertEquals(0, trap.status)
        assertEquals(false, screen.loginValid)
        assertNull(screen.timer_checkLogin)
        assertNull(screen.timer_ping)
        assertNull(screen.timer_Traffic)
        assertNull(User.getUserInfo())
    }
}
