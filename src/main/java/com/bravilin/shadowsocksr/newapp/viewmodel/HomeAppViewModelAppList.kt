/*
 * Filters the getEmitAppData entries down to those whose title appears within an installed app's
 * name, copies the first match's package name onto each, and publishes the result through
 * appListLiveData.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.ext.getEmitAppData
import com.bravilin.shadowsocksr.newapp.ext.getPkgListNew
import java.util.Locale

suspend fun HomeAppViewModel.loadHomeAppList(){
    val appData = getEmitAppData()
    apps = getPkgListNew()
    val thirdAppList = ArrayList<AppEntity>()
    // Keep only entries whose title matches an installed app name
    appData.forEach { app ->
        val packageEntity = apps.filter {
            it.appName.lowercase(Locale.getDefault()).contains(app.title.lowercase(Locale.getDefault()))
        }
        if (packageEntity.isNotEmpty()){
            // The first match in the order of apps decides the package name; entries with no match
            // never reach the list.
            app.packageName = packageEntity[0].packageName
            thirdAppList.add(app)

        }
    }
    appListLiveData.value=thirdAppList
}
