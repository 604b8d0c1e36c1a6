/*
 * Request helpers: getEmitAppData posts type=android as JSON to APP_LIST and suspends until the
 * list is parsed.
 */
package com.bravilin.shadowsocksr.newapp.ext

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

/**
 * Calls getDeviceId on every read.
 */
val deviceId: String get() = getDeviceId()

/** The apps the server can speed up. */
suspend fun getEmitAppData(): ArrayList<AppEntity> =
    RxHttp.postJson(NetUrl.APP_LIST).add("type", "android").toResponse<ArrayList<AppEntity>>().await()
