/*
 * Keeps the login in the "user" preferences file as Gson JSON plus the uuid. Screens and the login
 * check read it back, and exit wipes both.
 */
package com.bravilin.shadowsocksr.newapp.data

import android.content.Context
import com.bravilin.shadowsocksr.ShadowsocksApplication
import com.google.gson.Gson

/** What a login returns. */
data class UserInfo(val nodes: ArrayList<AppNode>)

/** The logged-in user and the uuid of that login, kept across restarts until exit(). */
object User {
    /**
     * Fetched on every access, so it needs ShadowsocksApplication.app to be set.
     */
    private val store get() = ShadowsocksApplication.app.getSharedPreferences("user", Context.MODE_PRIVATE)

    val uuid: String? get() = store.getString("uuid", null)

    fun getUserInfo(): UserInfo? = store.getString("userInfo", null)?.let { Gson().fromJson(it, UserInfo::class.java) }

    /**
     * commit writes synchronously, so the next screen sees the user.
     */
    fun login(userInfo: UserInfo, uuid: String) =
        store.edit().putString("userInfo", Gson().toJson(userInfo)).putString("uuid", uuid).commit()

    fun exit() = store.edit().clear().commit()
}
