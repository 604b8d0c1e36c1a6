/*
 * Static wrapper over Log.e, returning what Log.e returns.
 */
package com.bravilin.shadowsocksr.utils

import android.util.Log

object VayLog {
    @JvmStatic
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
