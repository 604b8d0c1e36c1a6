/*
 * Runs the system ping: PingNetEntity carries the host, count and timeout in, and the raw output,
 * the last time and a success flag out.
 */
package com.bravilin.shadowsocksr.newapp.ext

/** A ping request and, once PingNet.ping has run, its result; pingTime reads like "23.4ms". */
class PingNetEntity(val host: String?, val pingCount: Int, val timeOut: Int, val resultBuffer: StringBuffer) {
    var pingTime = ""
    var isResult = false
}

object PingNet {
    private val time = Regex("time=([\\d.]+) ms")

    /** Runs the system's ping; blocks until it ends. */
    fun ping(entity: PingNetEntity): PingNetEntity {
        try {
            // -c sets the number of packets and -W the wait for a reply.
            val process = ProcessBuilder("ping", "-c", "${entity.pingCount}", "-W", "${entity.timeOut}", entity.host.orEmpty())
                .redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine { line ->
                entity.resultBuffer.append(line).append('\n')
                // Each reply overwrites pingTime, so the last one wins, e.g. "time=23.4 ms" gives
                // "23.4ms".
                time.find(line)?.let { entity.pingTime = it.groupValues[1] + "ms" }
            }
            // Success needs exit code 0 and at least one parsed time.
            entity.isResult = process.waitFor() == 0 && entity.pingTime.isNotEmpty()
        } catch (e: Exception) {
            // A failure to start or read is appended to the output and leaves isResult false.
            entity.resultBuffer.append(e)
        }
        return entity
    }
}
