/*
 * Pings one host and records the delay in the activity's delay label and chart. The ping runs in
 * the suspending invoke, and results reach views only through runOnUiThread.
 * ShadowsocksApplication.delays acts as a fixed-length window: each run drops the oldest entry and
 * appends one new value.
 */
package com.bravilin.shadowsocksr.newapp.activity

import com.bravilin.shadowsocksr.ShadowsocksApplication
import com.bravilin.shadowsocksr.newapp.ext.PingNet
import com.bravilin.shadowsocksr.newapp.ext.PingNetEntity
import kotlinx.coroutines.CoroutineScope

class GetPingTask(private val host: String,private val activity: EmitInfoActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val pingNetEntity = PingNet.ping(PingNetEntity(host, 1, 2, StringBuffer()))
        println("getPIng=====pingNetEntity.pingTime==" + pingNetEntity.pingTime)
        println("getPIng=====pingNetEntity.isResult==" + pingNetEntity.isResult)
        if (pingNetEntity.isResult) {
            val pingTime = pingNetEntity.pingTime.replace("ms", "")
            val delay = pingTime.toDouble().toInt()
            println("getPIng=====delay==" + delay)
            activity.runOnUiThread {
                println("emitInfoDelay=========" + delay+"ms")
                activity.emitInfoDelay.text = delay.toString()+"ms"
                // removeFirst throws on an empty list, so delays must already hold entries before
                // the first run.
                ShadowsocksApplication.delays.removeFirst()
                // Values above 100 are stored as 100. For example, 250 is charted as 100 while the
                // label still reads 250ms.
                ShadowsocksApplication.delays.add(if (delay>100) 100 else delay)
                activity.emitInfoChart.setData(ShadowsocksApplication.delays)
            }
        } else {
            activity.runOnUiThread {
                // A failed ping shows "--ms" and is charted as 100, the same as the cap.
                activity.emitInfoDelay.text = "--ms"
                ShadowsocksApplication.delays.removeFirst()
                ShadowsocksApplication.delays.add(100)
                activity.emitInfoChart.setData(ShadowsocksApplication.delays)
            }
        }
    }
}
