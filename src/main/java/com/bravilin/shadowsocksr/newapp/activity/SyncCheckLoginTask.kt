/*
 * Builds an AES-encrypted JSON body with username, uuid and logintype 1. It posts the body as
 * text/plain to the check-login endpoint on a new thread and decrypts the "data" field of the
 * reply. The result goes to the activity through set_check_login. On any value other than 1, the
 * task shows a message and waits 2 s. It then cancels the traffic, check-login and ping timers
 * with their tasks and shuts the app down.
 */
package com.bravilin.shadowsocksr.newapp.activity

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.util.AESUtils
import com.bravilin.shadowsocksr.newapp.util.Token
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Checks whether this login is still the active session. Any answer other than 1 clears the user and
 * ends the process; a failed call or an unreadable answer is only logged.
 */
internal class SyncCheckLoginTask(private val username: String, private val uuid: String,private val activity: EmitInfoActivity) : Function0<Unit> {
    override fun invoke() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("username", username)
            jsonObject.put("uuid",uuid)
            jsonObject.put("logintype", 1)
            // Token.Token is the key both for encrypting this body and for decrypting the reply's
            // data with the same instance.
            val instance = AESUtils.getInstance(Token.Token)
            val json: String = instance.encrypt(jsonObject.toString(),Token.Token)
            val mediaType = "text/plain".toMediaTypeOrNull()
            // The body is built once, outside the thread, and the thread captures it.
            val requestBody: RequestBody =
                RequestBody.create(mediaType, json)
            // execute() blocks, so the call runs on a new thread. The surrounding try only covers
            // building the request, so the thread catches what the call and the answer throw.
            thread  {
                try {
                    val okHttpClient = OkHttpClient()
                    val build = Request.Builder().url(NetUrl.BASE_URL + NetUrl.checkloginv2).post(requestBody).build()
                    // body is nullable. A null body or null string skips all handling without any
                    // error.
                    val responseBody = okHttpClient.newCall(build).execute().body
                    val string = responseBody?.string()
                    if (string != null) {
                        val jsonObject1 = JSONObject(string)
                        // getString throws if "data" is absent, and decrypt.toInt() on non-numeric
                        // plaintext; the catch below logs either.
                        val data = jsonObject1.getString("data")

                        val decrypt = instance.decrypt(data,Token.Token)
                        println("多端登录------------"+decrypt.toInt())

                        // The decrypted text is parsed as an Int. For example, "1" keeps the
                        // session, while "0" or "2" starts the logout path.
                        if (decrypt.toInt()==1){
                            activity.set_check_login(true)
                        }
                        else{
                            activity.set_check_login(false)
                            activity.showShort("已经在其他设备登陆,请重新登录")
                            // runBlocking holds this worker thread for 2 s, so the short message
                            // is on screen before the shutdown steps begin.
                            runBlocking {
                                delay(2000)
                            }
                            // Each timer and its task are cancelled and set to null only when the
                            // timer is non-null. A task whose timer is already null is left as it
                            // is.
                            if (activity.timer_Traffic!=null){
                                activity.timer_Traffic?.cancel()
                                activity.timer_Traffic=null
                                activity.task_Traffic?.cancel()
                                activity.task_Traffic=null
                            }
                            if (activity.timer_checkLogin!=null){
                                activity.timer_checkLogin?.cancel()
                                activity.timer_checkLogin=null
                                activity.task_checkLogin?.cancel()
                                activity.task_checkLogin=null
                            }
                            if (activity.timer_ping!=null){
                                activity.timer_ping?.cancel()
                                activity.timer_ping=null
                                activity.task_ping?.cancel()
                                activity.task_ping=null
                            }
                            // Shutdown order: the child process is killed first, then User.exit
                            // runs, then System.exit(0).
                            activity.kill_child_Process()
                            println("已经在其他设备登陆,请重新登录")
                            User.exit()
                            System.exit(0)
                            activity.finish()
                            activity.onDestroy()
                            ActivityCollector.finishAll()
                            activity.killAppProcess()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Network, JSON, decrypt and number-format failures land here and leave the
                    // check-login flag unchanged.
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            // Only failures while building the JSON, encrypting or creating the body reach this
            // catch.
            e.printStackTrace()
        }
    }
}
