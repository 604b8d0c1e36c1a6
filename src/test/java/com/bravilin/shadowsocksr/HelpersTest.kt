/*
 * Checks the app's extension helpers and DiscountPrice's Parcel support on a Robolectric device
 * that startDevice prepares before each test. The first test runs every helper against the running
 * ShadowsocksApplication and pumps the main looper only where a result arrives later, the image
 * load. The second writes one DiscountPrice into a Parcel and reads it back.
 */
package com.bravilin.shadowsocksr

import android.os.Parcel
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bravilin.shadowsocksr.newapp.data.DiscountPrice
import com.bravilin.shadowsocksr.newapp.ext.getDeviceId
import com.bravilin.shadowsocksr.newapp.ext.getPkgListNew
import com.bravilin.shadowsocksr.newapp.ext.getVersion
import com.bravilin.shadowsocksr.newapp.ext.inVisibleViews
import com.bravilin.shadowsocksr.newapp.ext.initBack
import com.bravilin.shadowsocksr.newapp.ext.isPhone
import com.bravilin.shadowsocksr.newapp.ext.loadImg
import com.bravilin.shadowsocksr.newapp.ext.showPwd
import com.bravilin.shadowsocksr.newapp.widget.CustomToolBar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Before
    fun device() = startDevice()

    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = ShadowsocksApplication.app

    @Test
    fun appExtHelpersWorkOnTheRunningApp() {
        // The expected "device-1" is the ANDROID_ID that startDevice writes.
        assertEquals("device-1", getDeviceId())
        assertEquals("1.0", getVersion())
        // containsAll ignores order and extra entries, so only the app itself and the three fixed
        // entries must appear.
        val packages = runBlocking { getPkgListNew() }.map { it.packageName }
        assertTrue(packages.containsAll(listOf(app.packageName, "zhineng", "haiwai", "guonei")))

        val shown = View(app)
        val hidden = View(app)
        // Passing null next to a view checks that a null entry is skipped. shown is left out and
        // must stay VISIBLE.
        inVisibleViews(hidden, null)
        assertEquals(View.GONE, hidden.visibility)
        assertEquals(View.VISIBLE, shown.visibility)

        var backs = 0
        val bar = CustomToolBar(app).initBack("套餐") { backs++ }
        assertEquals("套餐", bar.baseToolBar.title)
        assertNotNull(bar.baseToolBar.navigationIcon)

        assertTrue("13912345678".isPhone())
        // Eleven digits pass and ten fail.
        assertFalse("1391234567".isPhone())

        val password = EditText(app).apply { setText("abc") }
        password.showPwd(true)
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        // 3 is the length of "abc", so the cursor ends after the text.
        assertEquals(3, password.selectionEnd)

        val image = ImageView(app)
        // A relative path resolves against the test's working directory. The drawable is set
        // later, hence waitUntil.
        image.loadImg(File("src/main/res/drawable/startafter.png").toURI().toString())
        waitUntil { image.drawable != null }
    }

    @Test
    fun discountPriceSurvivesParcel() {
        val parcel = Parcel.obtain()
        DiscountPrice("25.00").writeToParcel(parcel, 0)
        // Rewinds to the start, because writing left the position at the end.
        parcel.setDataPosition(0)
        assertEquals(DiscountPrice("25.00"), DiscountPrice.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
