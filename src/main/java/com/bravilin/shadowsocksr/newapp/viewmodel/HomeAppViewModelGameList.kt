/*
 * Requests the game list as plain JSON, and RxHttp parses it straight into AppEntity objects. Each
 * game then takes the package name of the first installed app whose name contains its title. The
 * whole list is published, including games that found no match.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.ext.getPkgListNew
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp
import java.util.Locale

suspend fun HomeAppViewModel.loadHomeGameList() {
    val serviceGamelist = RxHttp.postJson(NetUrl.APP_LIST)
        .add("type", "android")
        .toResponse<ArrayList<AppEntity>>()
        .await()
    apps = getPkgListNew()
    // Attach the package name of the first installed app matching each title
    serviceGamelist.forEach { app ->
        val packageEntity = apps.filter {
            it.appName.lowercase(Locale.getDefault()).contains(app.title.lowercase(Locale.getDefault()))
        }
        // Unmatched games keep whatever packageName came from the server response.
        if (packageEntity.isNotEmpty()) {
            app.packageName = packageEntity[0].packageName
        }


    }


    appListLiveData.value = serviceGamelist

}
