/*
 * Calls each view model directly against BackendServer, with no screen, and checks the LiveData
 * values they post and the server's account state. Several tests read backend.accounts to see what
 * a call changed. Before a second call, a test sets the LiveData back to null so the next
 * waitUntil sees the new answer rather than the old one. The expected toast texts are the app's
 * own, not the server's msg.
 */
package com.bravilin.shadowsocksr

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.bravilin.shadowsocksr.newapp.viewmodel.GameListViewModel
import com.bravilin.shadowsocksr.newapp.viewmodel.HomeAppViewModel
import com.bravilin.shadowsocksr.newapp.viewmodel.NodeViewModel
import com.bravilin.shadowsocksr.newapp.viewmodel.PayViewModel
import com.bravilin.shadowsocksr.newapp.viewmodel.UserViewModel
import com.bravilin.shadowsocksr.newapp.viewmodel.loadAppList
import com.bravilin.shadowsocksr.newapp.viewmodel.loadBanner
import com.bravilin.shadowsocksr.newapp.viewmodel.loadGameList
import com.bravilin.shadowsocksr.newapp.viewmodel.loadHomeAppList
import com.bravilin.shadowsocksr.newapp.viewmodel.loadHomeGameList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    @Before
    fun device() = startDevice()

    private fun uuid() = UUID.randomUUID().toString()

    @Test
    fun registerRefusesBadEmailAndTakenName() {
        val vm = UserViewModel()
        vm.register("not-an-email", PASSWORD, "", uuid())
        waitForToast("请输入正确的邮箱格式")
        val name = newName()
        // Registers the name first, so the later register gets the server's taken-name answer,
        // code 101.
        loggedInUser(name)
        vm.register(name, PASSWORD, "", uuid())
        waitForToast("用户名已被注册")
        assertNull(vm.userInfoLiveData.value)
        assertFalse(vm.checkEditInput("a@b"))
    }

    @Test
    fun loginsReturnNodesAndRecordTheUuid() {
        val vm = UserViewModel()
        val id = uuid()
        // The node server from the login answer is expected as an IP address.
        vm.login("demo@bravilin.com", "123456", uuid())
        waitUntil { vm.userInfoLiveData.value != null }
        assertEquals("127.0.0.1", vm.userInfoLiveData.value!!.nodes[0].server)
        // A node whose host doesn't resolve keeps its name instead of failing the whole login.
        assertEquals("nowhere.invalid", runBlocking { vm.getIp("nowhere.invalid") })
        // Cleared so that the next wait sees the second login's answer.
        vm.userInfoLiveData.value = null
        vm.login_ase_test("demo@bravilin.com", "123456", id)
        waitUntil { vm.userInfoLiveData.value != null }
        // The server stores the uuid sent with each successful login, so the account must now hold
        // id.
        assertEquals(id, backend.accounts["demo@bravilin.com"]!!.uuid)
        vm.login_uuid("demo@bravilin.com", "bad", uuid())
        // The server refuses the wrong password with code 500, but the expected toast is the app's
        // own text.
        waitForToast("用户名或密码错误")
    }

    @Test
    fun passwordResetsWithCodeOrOriginPassword() {
        val name = newName()
        loggedInUser(name)
        val vm = UserViewModel()
        vm.sendSms("nobody@bravilin.com")
        // The server refuses an unknown name before any code is made.
        waitForToast("用户名错误，请重试")
        vm.sendSms(name)
        // The server sets the code to a random number from 100000 to 999999.
        waitUntil { backend.accounts[name]!!.resetCode != null }
        // 000000 is below that range, so this reset is refused and the password stays PASSWORD.
        vm.forget(name, "fromcode", "000000", uuid())
        vm.forget(name, "fromcode", backend.accounts[name]!!.resetCode!!, uuid())
        // A successful reset also clears resetCode, so each code works only once.
        waitUntil { backend.accounts[name]!!.password == "fromcode" }

        vm.repassword(name, "newpass", "wrong")
        // The server compares origin_password with the stored password and answers 101 on a
        // mismatch.
        waitForToast("原始密码错误")
        vm.repassword(name, "newpass", "fromcode")
        waitForToast("修改成功")
        assertEquals("newpass", backend.accounts[name]!!.password)
    }

    @Test
    fun infoCallsPostTheServerAnswers() {
        val vm = UserViewModel()
        vm.getNOTIFY()
        vm.getNote()
        vm.getVersion()
        vm.checktraffic("demo@bravilin.com")
        waitUntil { vm.NOTIFYData.value != null && vm.noteLiveData.value != null && vm.versionData.value != null && vm.TrafficData.value != null }
        assertEquals("新节点已上线", vm.NOTIFYData.value!!.detail_notify1)
        assertTrue(vm.noteLiveData.value!!.content.startsWith("服务器维护"))
        assertEquals("1.0", vm.versionData.value!!.version)
        // 10 shl 30 is 10,737,418,240, the total the server reports for the demo account.
        assertEquals(10L shl 30, vm.TrafficData.value!!.total)

        vm.heartbeat("demo@bravilin.com")
        // The heartbeat's answer lands in noteLiveData and replaces the notice. The server's text
        // starts with the username.
        waitUntil { vm.noteLiveData.value!!.content.startsWith("demo@bravilin.com") }
    }

    @Test
    fun payCallsPostDecryptedAnswers() {
        val vm = PayViewModel()
        vm.getPaygoods("demo@bravilin.com", 1)
        vm.GetDiscount("w2", "SAVE5")
        vm.Pay("w1", "ALIPAY_MOBILE", "demo@bravilin.com", "SAVE5")
        vm.Pay_wxpay("w1", "WX_APP", "demo@bravilin.com", "")
        vm.Pay("nope", "ALIPAY_MOBILE", "demo@bravilin.com", "")
        waitUntil { vm.PayGoodsDatas.value != null && vm.DiscountPriceData.value != null && vm.PayInfoData.value != null && vm.WxPayInfoData.value != null }
        // The goods answer arrives as two lists. PayGoodsDatas is expected to hold both, in this
        // order, and PaybasicgoodsDatas only the basic one.
        assertEquals(listOf("w1", "w2", "b1"), vm.PayGoodsDatas.value!!.map { it.id })
        assertEquals(1, vm.PaybasicgoodsDatas.value!!.size)
        // The server subtracts the code's amount from the price, never goes below zero and formats
        // the result to two places.
        assertEquals("295.00", vm.DiscountPriceData.value!!.discount)
        // w1 costs 30, and SAVE5 takes 5 off, giving total_amount=25.00.
        assertTrue(vm.PayInfoData.value!!.payParams.contains("total_amount=25.00"))
        // No code is given, so the prepayId ends with the full 30.00.
        assertTrue(vm.WxPayInfoData.value!!.payParams.prepayId.endsWith("-30.00"))
        // A SHA-256 digest is 32 bytes, and two hex digits per byte make 64 characters.
        assertEquals(64, vm.WxPayInfoData.value!!.payParams.sign.length)
        assertEquals("127.0.0.1", runBlocking { vm.getIp("localhost") })
    }

    @Test
    fun nodesComeBackDecryptedAndPinged() {
        val vm = NodeViewModel()
        // The server refuses an empty username, so only the second call fills nodesLiveData.
        vm.getNodeList("", "1")
        vm.getNodeList("demo@bravilin.com", "1")
        waitUntil { vm.nodesLiveData.value != null }
        val nodes = vm.nodesLiveData.value!!
        assertEquals(listOf("本机节点", "离线节点"), nodes.map { it.name })
        // Cleared so that the wait sees the ping result, not the earlier list.
        vm.nodesLiveData.value = null
        vm.getNodePing(nodes, true)
        waitUntil { vm.nodesLiveData.value != null }
        // Pinging writes into the same node objects, so the list read earlier now shows a time
        // such as "12ms".
        assertTrue(nodes[0].mm.matches(Regex("\\d+ms")))
        val lost = runBlocking { vm.getPing("") }
        assertEquals("超时" to 999, lost.mm to lost.delay)
    }

    @Test
    fun appListsMatchInstalledApps() {
        val info = PackageInfo().apply {
            packageName = "com.android.chrome"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.chrome"; nonLocalizedLabel = "Chrome Browser" }
        }
        shadowOf(ShadowsocksApplication.app.packageManager).installPackage(info)
        val games = GameListViewModel()
        runBlocking { games.loadAppList() }
        // The expected title is "Chrome", not the installed label "Chrome Browser".
        assertEquals(listOf("全局加速" to "zhineng", "Chrome" to "com.android.chrome"),
            games.appListLiveData.value!!.map { it.title to it.packageName })
        runBlocking { games.loadGameList() }
        // The game list adds a third entry with an empty package name after the two apps.
        assertEquals(listOf("zhineng", "com.android.chrome", ""), games.appListLiveData.value!!.map { it.packageName })

        val home = HomeAppViewModel()
        runBlocking { home.loadHomeAppList(); home.loadBanner() }
        assertEquals(2, home.appListLiveData.value!!.size)
        assertTrue(home.bannerLiveData.value!!.contains("banner1.png"))
        runBlocking { home.loadHomeGameList() }
        // The home game list replaces the two-entry app list with three entries.
        assertEquals(3, home.appListLiveData.value!!.size)
    }
}
