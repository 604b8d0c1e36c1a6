/*
 * Posts {"type":"android"} as JSON to the banner endpoint and publishes the raw response string
 * through bannerLiveData without parsing it.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

suspend fun HomeAppViewModel.loadBanner() {
    val result=RxHttp.postJson(NetUrl.BANNER)
        .add("type", "android")
        .toResponse<String>().await()
    bannerLiveData.value=result
}
