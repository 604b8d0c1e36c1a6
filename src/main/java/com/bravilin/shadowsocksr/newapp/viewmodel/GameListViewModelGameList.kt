/*
 * Fetches the game list through an encrypted exchange and links each game to an installed app. The
 * request JSON {"type":"android"} is encrypted by AESUtils with Token.Token and sent as a
 * text/plain body. The reply is decrypted with the same key, and Gson parses it into AppEntity
 * objects. Every parsed game is published, whether it matched or not, but only matched games get a
 * package name.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.ext.getPkgListNew
import com.bravilin.shadowsocksr.newapp.util.AESUtils
import com.bravilin.shadowsocksr.newapp.util.Token
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp
import java.util.Locale

suspend fun GameListViewModel.loadGameList() {
    val gson = Gson()
    val jsonObject = JSONObject()
    val mAESUtils = AESUtils.getInstance(Token.Token)
    jsonObject.put("type", "android")
    val data = mAESUtils.encrypt(jsonObject.toString(), Token.Token)

    val mediaType = "text/plain".toMediaTypeOrNull()
    val requestBody = RequestBody.create(mediaType, data)
    val deferredResult = RxHttp.postBody(NetUrl.APP_LIST)
        .setBody(requestBody)
        .toResponse<String>().await()
    // The reply is decrypted under the same Token.Token key used for the request, so the server
    // must return a payload encrypted with that key.
    val decryptData= mAESUtils.decrypt(deferredResult.toString(), Token.Token)
    val serviceGamelist = gson.fromJson<ArrayList<AppEntity>>(
        decryptData,
        object : TypeToken<ArrayList<AppEntity?>?>() {}.type
    )
    println("获取游戏列表===="+decryptData)
    apps = getPkgListNew()
    if (serviceGamelist != null) {
        // Attach the package name of the first installed app matching each title
        serviceGamelist.forEach { app ->
            val packageEntity = apps.filter {
                // An installed app matches when its lowercased name contains the lowercased title,
                // so installed "Chess Pro" matches title "chess".
                it.appName.lowercase(Locale.getDefault()).contains(app.title.lowercase(Locale.getDefault()))
            }
            if (packageEntity.isNotEmpty()) {
                // Games without a match keep the packageName that was parsed from the reply.
                app.packageName = packageEntity[0].packageName
            }


        }
        println("获取游戏列表"+serviceGamelist)
    }


    // When Gson yields null, the matching step is skipped and null itself is posted.
    appListLiveData.value = serviceGamelist

}
