/*
 * Shared helpers for the Robolectric tests. startDevice writes the ANDROID_ID and starts
 * BackendServer once. waitUntil and waitForToast pump the main looper until a later result lands.
 * loggedInUser registers and logs in a fresh account through UserViewModel, as the app does.
 */
package com.bravilin.shadowsocksr

import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravilin.shadowsocksr.backend.BackendServer
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.data.UserInfo
import com.bravilin.shadowsocksr.newapp.viewmodel.UserViewModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/**
 * The password of every account that loggedInUser registers.
 */
const val PASSWORD = "secret1"

/** The backend stand-in, started once for the whole run. */
val backend: BackendServer by lazy { BackendServer().start() }

/** What the device and the network give the app: an ANDROID_ID and the backend. */
fun startDevice() {
    Settings.Secure.putString(ShadowsocksApplication.app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    // Reading the lazy value starts the server on the first call only. Later calls reuse it.
    backend
}

/** Runs the main looper until condition holds, as the app's background work lands there. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The condition is tested before the deadline, so one that already holds returns at once.
        // Past the deadline, check throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs the tasks queued on the main looper, where posted LiveData values arrive.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The texts a view shows, its hint where it has no text. */
fun texts(view: View): List<String> =
    if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.let { it.text.ifEmpty { it.hint ?: "" }.toString() }.takeUnless { it.isNullOrEmpty() })

/**
 * Only the latest toast counts, so a matching toast followed by another one is missed.
 */
fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

/**
 * Eight characters of a random UUID keep names apart across tests that share one server.
 */
fun newName() = "u${UUID.randomUUID().toString().take(8)}@bravilin.com"

/** Registers a new account through UserViewModel and stores it as the logged-in user. */
fun loggedInUser(name: String = newName()): UserInfo {
    val vm = UserViewModel()
    val uuid = UUID.randomUUID().toString()
    vm.register(name, PASSWORD, "", uuid)
    waitUntil { vm.userInfoLiveData.value != null }
    User.login(vm.userInfoLiveData.value!!, uuid)
    // commit writes synchronously, so the username is stored before the function returns.
    PreferenceManager.getDefaultSharedPreferences(ShadowsocksApplication.app).edit().putString("username", name).commit()
    return vm.userInfoLiveData.value!!
}
