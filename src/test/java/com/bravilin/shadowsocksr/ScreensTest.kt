/*
 * Drives the app's screens end to end under Robolectric against BackendServer: splash routing,
 * login, the pay flow and the redirect when no user is stored. Activities are built with
 * Robolectric and taps are performClick calls. The screens an activity starts are read from
 * Robolectric's shadow queues rather than launched. waitUntil and waitForToast pump the main
 * looper until the network answers land.
 */
package com.bravilin.shadowsocksr

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravilin.shadowsocksr.newapp.activity.EmitInfoActivity
import com.bravilin.shadowsocksr.newapp.activity.LoginActivity
import com.bravilin.shadowsocksr.newapp.activity.PayGoodsActivity
import com.bravilin.shadowsocksr.newapp.activity.SplashActivity
import com.bravilin.shadowsocksr.newapp.data.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun device() = startDevice()

    private val app get() = ShadowsocksApplication.app
    /**
     * The default preferences, where the screens store user_notify1 and username.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Reads the application's queue of started intents. Each call removes the intent it returns.
     */
    private fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun splashStoresNotifyAndMovesOnToLoginOrMain() {
        val splash = Robolectric.setupActivity(SplashActivity::class.java)
        // Splash finishes only after its asynchronous work, so the stored notice is checked after
        // waiting.
        waitUntil { splash.isFinishing }
        assertEquals("欢迎使用", prefs.getString("user_notify1", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        // Registers a fresh account and logs it in, so the second splash routes to
        // EmitInfoActivity rather than LoginActivity.
        loggedInUser()
        val again = Robolectric.setupActivity(SplashActivity::class.java)
        waitUntil { again.isFinishing }
        assertEquals(EmitInfoActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    private fun logIn(activity: LoginActivity, name: String, password: String) {
        activity.findViewById<EditText>(R.id.login_name).setText(name)
        activity.findViewById<EditText>(R.id.login_password).setText(password)
        activity.findViewById<View>(R.id.login_submit).performClick()
    }

    @Test
    fun loginStoresUserAndOpensMainScreenButRefusesBadPassword() {
        val login = Robolectric.setupActivity(LoginActivity::class.java)
        logIn(login, "demo@bravilin.com", "wrong")
        // A refused login stays on the same activity and stores no user, so the next logIn reuses
        // that activity.
        waitForToast("用户名或密码错误")
        assertNull(User.getUserInfo())

        logIn(login, "demo@bravilin.com", "123456")
        waitUntil { login.isFinishing }
        assertEquals(EmitInfoActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        // The node list from the login answer is stored with the user, and two nodes are expected.
        assertEquals(2, User.getUserInfo()!!.nodes.size)
        assertEquals("demo@bravilin.com", prefs.getString("username", null))
        assertNotNull(User.uuid)
    }

    @Test
    fun payScreenLoadsGoodsShowsPricesAndPaymentsEndUnpaid() {
        // The pay screen needs a stored user. Without one it finishes and opens login, as the last
        // test shows.
        loggedInUser()
        val pay = Robolectric.setupActivity(PayGoodsActivity::class.java)
        val list = pay.findViewById<RecyclerView>(R.id.lv_paylist_01)
        val info = pay.findViewById<TextView>(R.id.tv_pay_info)
        waitUntil { list.childCount == 3 }
        assertEquals("基础流量包", list.getChildAt(2).findViewById<TextView>(R.id.goods_name).text)

        // With nothing chosen, both pay and discount refuse with the same toast.
        pay.findViewById<View>(R.id.pay_submit).performClick()
        waitForToast("请选择套餐和支付方式")
        pay.findViewById<View>(R.id.discount_submit).performClick()
        waitForToast("请选择套餐和支付方式")

        list.getChildAt(0).performClick()
        assertEquals("$30", info.text)
        pay.findViewById<EditText>(R.id.discount_text).setText("SAVE5")
        pay.findViewById<View>(R.id.discount_submit).performClick()
        // Row 0 shows 30. The server subtracts the code's amount and formats the result to two
        // places, so 30 − 5 shows as $25.00.
        waitUntil { info.text == "$25.00" }

        pay.findViewById<View>(R.id.tv_pay_zfb).performClick()
        pay.findViewById<View>(R.id.pay_submit).performClick()
        // Each payment method ends on its unpaid path with its own toast, and the screen stays
        // open.
        waitForToast("支付结果-1")
        pay.findViewById<View>(R.id.tv_pay_wx).performClick()
        pay.findViewById<View>(R.id.pay_submit).performClick()
        waitForToast("微信支付取消")
        assertEquals(false, pay.isFinishing)

        pay.findViewById<View>(R.id.pay_vip).performClick()
        // pay_vip reloads the list, which shrinks to one row.
        waitUntil { list.childCount == 1 }
        assertEquals("普通月卡", list.getChildAt(0).findViewById<TextView>(R.id.goods_name).text)
    }

    @Test
    fun payScreenWithoutUserSendsToLogin() {
        val pay = Robolectric.setupActivity(PayGoodsActivity::class.java)
        // isFinishing is already true after setup, so the redirect happens during creation and
        // needs no wait.
        assertEquals(true, pay.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextScreen()?.component?.className)
    }
}
