// Stand-in for the VPN tunnel (Android's VpnService and the native proxy: a device, not rebuilt).
// A bound service that reports the tunnel's states to its callbacks: 1 connecting, 2 connected once
// the node's server answers on its port, 4 stopped with the error text when it doesn't; 3 then 4
// on stop. While up it probes the node every second and reports the bytes that moved.
package com.bravilin.shadowsocksr.tunnel

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bravilin.shadowsocksr.aidl.IShadowsocksService
import com.bravilin.shadowsocksr.aidl.IShadowsocksServiceCallback
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class TunnelService : Service() {
    private val callbacks = CopyOnWriteArrayList<IShadowsocksServiceCallback>()
    private var worker: Thread? = null

    private fun report(state: Int, name: String?, msg: String? = null) =
        callbacks.forEach { it.stateChanged(state, name, msg) }

    /** One request to the node; returns the bytes sent and received. */
    private fun probe(server: String, port: Int): Pair<Long, Long> = Socket().use { socket ->
        socket.connect(InetSocketAddress(server, port), 3000)
        socket.soTimeout = 3000
        val request = "HEAD / HTTP/1.0\r\nHost: $server\r\n\r\n".toByteArray()
        socket.getOutputStream().write(request)
        request.size.toLong() to socket.getInputStream().readBytes().size.toLong()
    }

    private val binder = object : IShadowsocksService.Stub() {
        override fun registerCallback(cb: IShadowsocksServiceCallback) { callbacks.add(cb) }

        override fun unregisterCallback(cb: IShadowsocksServiceCallback) { callbacks.remove(cb) }

        override fun start(profileName: String?, server: String, port: Int) {
            report(1, profileName)
            worker = thread {
                var tx = 0L
                var rx = 0L
                try {
                    while (!Thread.interrupted()) {
                        val (sent, received) = probe(server, port)
                        if (tx == 0L) report(2, profileName)
                        tx += sent
                        rx += received
                        callbacks.forEach { it.trafficUpdated(sent, received, tx, rx) }
                        Thread.sleep(1000)
                    }
                } catch (e: InterruptedException) {
                } catch (e: IOException) {
                    report(4, profileName, e.message ?: e.toString())
                }
            }
        }

        override fun stop() {
            report(3, null)
            worker?.interrupt()
            worker?.join(5000)
            worker = null
            report(4, null)
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
