/*
 * Process-wide state: onCreate stores the application in app and starts MMKV, and the companion
 * holds the tunnel's current app, node and delay history that screens share.
 */
package com.bravilin.shadowsocksr

import android.app.Application
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.data.AppNode
import com.tencent.mmkv.MMKV

class ShadowsocksApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else, since User's store and ToastUtils read app.
        app = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var app: ShadowsocksApplication

        /** The app and node the tunnel runs for; null while it is stopped. */
        var emitApp: AppEntity? = null
        var node: AppNode? = null

        /** The latest ping delays in ms, oldest first, for the main screen's chart. */
        val delays: MutableList<Int> = MutableList(20) { 0 }
    }
}
