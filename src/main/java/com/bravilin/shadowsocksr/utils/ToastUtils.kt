/*
 * Toasts through the application context. Posting to the main looper lets any thread call it, and
 * the toast shows on a later turn of the main loop.
 */
package com.bravilin.shadowsocksr.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bravilin.shadowsocksr.ShadowsocksApplication

object ToastUtils {
    /** Shows text briefly; callable from any thread. */
    @JvmStatic
    fun showShort(text: CharSequence?) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ShadowsocksApplication.app, text, Toast.LENGTH_SHORT).show()
        }
    }
}
