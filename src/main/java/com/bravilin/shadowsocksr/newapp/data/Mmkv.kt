/*
 * The default MMKV store, opened on first use, which must come after MMKV.initialize in the
 * application's onCreate.
 */
package com.bravilin.shadowsocksr.newapp.data

import com.tencent.mmkv.MMKV

val mmkv: MMKV by lazy { MMKV.defaultMMKV() }
