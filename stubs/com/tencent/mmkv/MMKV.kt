// Stand-in for MMKV (an AAR no registry here serves): a key-value store kept in the app's
// private storage, here a SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val store: SharedPreferences) {
    /**
     * Values go to a SharedPreferences file, committed synchronously, instead of MMKV's
     * memory-mapped file.
     */
    fun encode(key: String, value: String?): Boolean = store.edit().putString(key, value).commit()

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.path + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV =
            MMKV(checkNotNull(context) { "MMKV.initialize first" }.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
