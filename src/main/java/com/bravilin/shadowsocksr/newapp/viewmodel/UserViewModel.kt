/*
 * Drives account and service requests for the UI: login, registration, password reset and change,
 * verification codes, notices, ads, version checks, heartbeats and traffic queries. Each method
 * starts rxHttpRequest, whose onRequest block runs a suspending RxHttp call and awaits its reply.
 * Results reach screens only through the MutableLiveData fields. Most endpoints share one
 * encrypted pattern: a JSONObject is encrypted by AESUtils with Token.Token and posted as a
 * text/plain body, and the reply's string form is decrypted and parsed with Gson. The login and
 * registration paths also write the entered credentials to mmkv and pass every node's server
 * through getIp before publishing the UserInfo.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import androidx.lifecycle.MutableLiveData

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.data.ApiResValue
import com.bravilin.shadowsocksr.newapp.data.NOTIFY
import com.bravilin.shadowsocksr.newapp.data.NoteEntity
import com.bravilin.shadowsocksr.newapp.data.Traffic
import com.bravilin.shadowsocksr.newapp.data.UserInfo
import com.bravilin.shadowsocksr.newapp.data.VersionEntity
import com.bravilin.shadowsocksr.newapp.data.mmkv
import com.bravilin.shadowsocksr.newapp.ext.deviceId
import com.bravilin.shadowsocksr.newapp.util.AESUtils
import com.bravilin.shadowsocksr.newapp.util.Token
import com.bravilin.shadowsocksr.utils.ToastUtils
import com.google.gson.Gson

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.hgj.mvvmhelper.base.BaseViewModel
import me.hgj.mvvmhelper.ext.rxHttpRequest

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

/**
 * Holds no state besides the LiveData fields, and each public method starts its own request; when
 * two requests write the same field, whichever finishes last decides its value.
 */
class UserViewModel : BaseViewModel() {
    /**
     * Set by login, login_ase_test, login_uuid and register, always after every node's server has
     * gone through getIp.
     */
    var userInfoLiveData: MutableLiveData<UserInfo> = MutableLiveData<UserInfo>()
    var noteLiveData: MutableLiveData<NoteEntity> = MutableLiveData<NoteEntity>()
    /**
     * Has the same name as the local in getVersion, which is why that method writes to it through
     * this@UserViewModel.
     */
    var versionData: MutableLiveData<VersionEntity> = MutableLiveData<VersionEntity>()
    /**
     * Only sendSms writes it, and only the value true, once the reply has decrypted without
     * throwing.
     */
    var sendCodeData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Filled by checktraffic from the decrypted traffic reply.
     */
    var TrafficData: MutableLiveData<Traffic> = MutableLiveData<Traffic>()

    //加速器是否开启
    var openStatus: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    //广告数据
    var NOTIFYData: MutableLiveData<NOTIFY> = MutableLiveData<NOTIFY>()

    /**
     * 登陆协程写法
     * @param name String
     * @param pwd String
     * @param forceLogin Boolean
     */
    fun login(name: String, pwd: String, uuid: String, forceLogin: Boolean = false) {
        // An empty name ends the call before anything is written to mmkv or sent; the password and
        // uuid are not checked.
        if (name.isEmpty()) return

        // await() suspends rather than blocks, so the DNS loop below runs only after the reply has
        // been parsed into UserInfo.
        rxHttpRequest {
            onRequest = {
                mmkv.encode("name", name)
                mmkv.encode("pwd", pwd)
                try {
                    //uuid登录
                    val userData = RxHttp.postJson(NetUrl.loginbyuuid)
                        .add("username", name)
                        .add("password", pwd)
                        .add("hbcode", deviceId)
                        .add("uuid", uuid)
                        .add("logintype", "1")
                        .toResponse<UserInfo>()
                        .await()

                    //dns解析
                    for (node in userData.nodes) {
                        // Lookups run one after another, so n nodes cost n resolutions in
                        // sequence; a host that cannot be resolved keeps its name.
                        node.server = getIp(node.server)
                    }
                    // Published only after the whole loop, so observers never see a partly
                    // resolved node list.
                    userInfoLiveData.value = userData
                } catch (e: Exception) {
                    System.out.println("e======$e")
                    // Every failure, whether network, parsing or DNS, is reported with the same
                    // wrong-credentials message.
                    ToastUtils.showShort("用户名或密码错误")
                }
            }
        }
    }

    //加密登录
    fun login_ase_test(name: String, pwd: String, uuid: String, forceLogin: Boolean = false) {
        if (name.isEmpty()) return

        rxHttpRequest {
            onRequest = {
                mmkv.encode("name", name)
                mmkv.encode("pwd", pwd)

                try {
                    //加密登录
                    System.out.println("AES测试开始")
                    // The plain payload has the same fields as the login request except hbcode,
                    // which this path does not send.
                    val loginTestjson = JSONObject()
                    loginTestjson.put("username", name)
                    loginTestjson.put("password", pwd)
                    loginTestjson.put("uuid", uuid)
                    loginTestjson.put("logintype", "1")
                    // Token.Token is used both to get the AESUtils instance and as the key for
                    // each encrypt and decrypt call, so the reply is decrypted with the same key
                    // the request used.
                    val aesUtils = AESUtils.getInstance(Token.Token)
                    val str_json = aesUtils.encrypt(loginTestjson.toString(), Token.Token)

                    // Sent as text/plain, so the encrypted string is the whole raw body rather
                    // than a JSON field.
                    val requestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json)
                    val loginAesData = RxHttp.postBody(NetUrl.loginbyuuidinaes)
                        .setBody(requestBody)
                        .toResponse<Any>()
                        .await()
                    // The reply is typed Any, so its toString() form is what gets decrypted; Gson
                    // then maps the decrypted JSON onto UserInfo.
                    val str_json_good =
                        aesUtils.decrypt(loginAesData.toString(), Token.Token)
                    val gson = Gson()
                    val userInfo = gson.fromJson(str_json_good, UserInfo::class.java)

                    //dns解析
                    for (node in userInfo.nodes) {
                        node.server = getIp(node.server)
                    }

                    userInfoLiveData.value = userInfo
                } catch (e: Exception) {
                    System.out.println("ases===========$e")
                    ToastUtils.showShort("用户名或密码错误")
                }
            }
        }
    }

    //uuid登录
    fun login_uuid(name: String, pwd: String, uuid: String, forceLogin: Boolean = false) {
        // Sends the same request as login; only the field order differs.
        if (name.isEmpty()) return

        rxHttpRequest {
            onRequest = {
                mmkv.encode("name", name)
                mmkv.encode("pwd", pwd)
                try {
                    //uuid登录
                    val userData = RxHttp.postJson(NetUrl.loginbyuuid)
                        .add("username", name)
                        .add("password", pwd)
                        .add("uuid", uuid)
                        .add("hbcode", deviceId)
                        .add("logintype", "1")
                        .toResponse<UserInfo>()
                        .await()

                    //dns解析
                    for (node in userData.nodes) {
                        node.server = getIp(node.server)
                    }
                    userInfoLiveData.value = userData
                } catch (e: Exception) {
                    System.out.println("e======$e")
                    ToastUtils.showShort("用户名或密码错误")
                }
            }
        }
    }

    //  获取广告数据
    fun getNOTIFY() {
        println("获取广告测试=====111==========")
        rxHttpRequest {
            onRequest = {
                try {
                    println("获取广告测试=========222======")
                    val aesUtils = AESUtils.getInstance(Token.Token)

                    // The reply is handled as in login_ase_test: toString(), decrypt, then Gson
                    // into NOTIFY.
                    val noteData = RxHttp.postJson(NetUrl.NOTIFY).toResponse<Any>().await()

                    val str_json = aesUtils.decrypt(noteData.toString(), Token.Token)

                    val gson = Gson()
                    val notifyData = gson.fromJson(str_json, NOTIFY::class.java)
                    System.out.println("广告接口返回===$notifyData")
                    NOTIFYData.value = notifyData
                } catch (e: Exception) {
                    // Failures are only printed, so NOTIFYData keeps its last value and no toast
                    // appears.
                    System.out.println("e====noteData==$e")
                }
            }
            loadingType = 0
            // requestCode goes to the helper with this request and uses the same constant as
            // heartbeat's endpoint.
            requestCode = NetUrl.CHECKHB
        }
    }

    suspend fun getIp(url: String): String {
        return withContext(Dispatchers.IO) {
            try {
                InetAddress.getByName(url).hostAddress
            } catch (e: UnknownHostException) {
                url
            }
        }
    }

    //  获取公告数据
    fun getNote() {
        // A plain JSON endpoint parsed directly as NoteEntity; there is no try, so failures go to
        // the rxHttpRequest helper and noteLiveData is left unchanged.
        rxHttpRequest {
            onRequest = {
                val noteData = RxHttp.postJson(NetUrl.NOTICE).toResponse<NoteEntity>().await()
                noteLiveData.value = noteData
            }
            loadingType = 0
        }
    }

    //  获取最新版本
    fun getVersion() {
        // Without a try, a decrypt or parse failure leaves onRequest for the helper, and
        // versionData keeps its old value.
        rxHttpRequest {
            onRequest = {
                val aesUtils = AESUtils.getInstance(Token.Token)

                val versionData = RxHttp.postJson(NetUrl.VERSION).toResponse<Any>().await()

                val str_json_rest = aesUtils.decrypt(versionData.toString(), Token.Token)
                System.out.println("getVersion========$str_json_rest")

                val gson = Gson()
                val verData = gson.fromJson(str_json_rest, VersionEntity::class.java)

                this@UserViewModel.versionData.value = verData
            }

            loadingType = 0
        }
    }

    //注册
    fun register(name: String, pwd: String, code: String, uuid: String) {
        rxHttpRequest {
            // The label lets both the email check and a non-100 reply leave the block early with
            // return@onRequest.
            onRequest = onRequest@{
                // An address that fails checkEditInput stops registration before credentials are
                // saved or any request is sent.
                if (!checkEditInput(name)) {
                    ToastUtils.showShort("请输入正确的邮箱格式")
                    return@onRequest
                }
                mmkv.encode("name", name)
                mmkv.encode("pwd", pwd)
                try {
                    val json = JSONObject()
                    json.put("username", name)
                    json.put("password", pwd)
                    json.put("jiqi_code", code)
                    json.put("hbcode", deviceId)
                    val aesUtils = AESUtils.getInstance(Token.Token)
                    val str_json = aesUtils.encrypt(json.toString(), Token.Token)
                    val requestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json)

                    val registerData = RxHttp.postBody(NetUrl.REGISTER)
                        .setBody(requestBody)
                        .toResponse<ApiResValue>()
                        .await()
                    System.out.println("str_json_rest===$registerData")

                    aesUtils.decrypt(registerData.data, Token.Token)
                    System.out.println("str_json_rest==ApiResValue=$registerData")
                    // Code 100 is the only success value; any other code shows the server's
                    // message and skips the follow-up login.
                    if (registerData.code != 100) {
                        ToastUtils.showShort(registerData.message)
                        return@onRequest
                    }
                    System.out.println("注册成功")
                    ToastUtils.showShort("注册成功")
                    //uuid 登录
                    val json2 = JSONObject()
                    json2.put("username", name)
                    json2.put("password", pwd)
                    json2.put("uuid", uuid)
                    json2.put("logintype", "1")
                    val str_json_login = aesUtils.encrypt(json2.toString(), Token.Token)
                    val requestBody_login = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json_login)
                    val registerLoginData = RxHttp.postBody(NetUrl.loginbyuuidinaes)
                        .setBody(requestBody_login)
                        .toResponse<Any>()
                        .await()

                    val str_json_good = aesUtils.decrypt(registerLoginData.toString(), Token.Token)
                    //字符串转对象
                    val userInfo = Gson().fromJson(str_json_good, UserInfo::class.java)


                    //dns解析
                    for (node in userInfo.nodes) {
                        node.server = getIp(node.server)
                    }

                    userInfoLiveData.value = userInfo
                } catch (e: Exception) {
                    System.out.println("e======$e")
                    ToastUtils.showShort(e.message.toString())
                }


            }
            loadingType = 1
            loadingMessage = "正在注册中..."
        }

    }

    fun checkEditInput(email: String?): Boolean {
        val b: Boolean = (email?.length ?: 0) > 0 &&
                Pattern.compile("[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,}")
                    .matcher(email ?: "").matches()
        return b
    }

    //发送验证码
    fun sendSms(username: String) {
        rxHttpRequest {
            onRequest = {
                try {
                    val json = JSONObject()
                    json.put("username", username)

                    val aesUtils = AESUtils.getInstance(Token.Token)
                    val str_json = aesUtils.encrypt(json.toString(), Token.Token)
                    val requestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json)


                    // The code request goes to the forgetpass endpoint with only the username
                    // encrypted.
                    val sendSmsData = RxHttp.postBody(NetUrl.forgetpass)
                        .setBody(requestBody)
                        .toResponse<Any>()
                        .await()
                    // If decrypt throws, the catch shows the toast and sendCodeData is not set.
                    aesUtils.decrypt(sendSmsData.toString(), Token.Token)
                    sendCodeData.value = true
                } catch (e: Exception) {
                    ToastUtils.showShort("用户名错误，请重试")
                    System.out.println("e====repassword==$e")
                }
            }
            loadingType = 1
        }
    }

    /**
     * Resets the password with the emailed code. Success is silent and is published to no
     * LiveData, while any exception shows its message as a toast.
     */
    fun forget(name: String, pwd: String, code: String, uuid: String) {
        rxHttpRequest {
            onRequest = {
                mmkv.encode("name", name)
                mmkv.encode("pwd", pwd)
                try {
                    val json = JSONObject()
                    json.put("username", name)
                    json.put("password", pwd)
                    json.put("jiqi_code", code)
                    val aesUtils = AESUtils.getInstance(Token.Token)
                    val str_json = aesUtils.encrypt(json.toString(), Token.Token)
                    val requestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json)

                    val forgetData = RxHttp.postBody(NetUrl.RESETPASS)
                        .setBody(requestBody)
                        .toResponse<Any>()
                        .await()

                    aesUtils.decrypt(forgetData.toString(), Token.Token)
                } catch (e: Exception) {
                    System.out.println("=======e===========重置密码======$e")
                    ToastUtils.showShort(e.message.toString())
                }


            }
        }

    }

    /**
     * Reports the username and deviceId to CHECKHB and posts the reply into noteLiveData, the same
     * field getNote fills, so observers cannot tell the two sources apart. postValue hands the
     * value to the main thread instead of setting it in place.
     */
    fun heartbeat(name: String) {
        rxHttpRequest {
            loadingType = 1
            onRequest = {
                val noteData = RxHttp
                    .postJson(NetUrl.CHECKHB)
                    .add("username", name)
                    .add("hbcode", deviceId)
                    .toResponse<NoteEntity>()
                    .await()
                noteLiveData.postValue(noteData)
            }
        }
    }

    /**
     * Encrypts only the username. With no try, errors go to the rxHttpRequest helper and
     * TrafficData keeps its old value.
     */
    fun checktraffic(name: String) {
        rxHttpRequest {
            onRequest = {
                val json = JSONObject()
                json.put("username", name)
                val aesUtils = AESUtils.getInstance(Token.Token)
                val str_json_login = aesUtils.encrypt(json.toString(), Token.Token)
                val requestBody_login = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json_login)

                val data = RxHttp.postBody(NetUrl.checktraffic)
                    .setBody(requestBody_login)
                    .toResponse<Any>()
                    .await()

                val str_json_rest = aesUtils.decrypt(data.toString(), Token.Token)

                //json字符串转对象
                val gson = Gson()
                val trafficData = gson.fromJson(str_json_rest, Traffic::class.java)
                TrafficData.value = trafficData
            }
        }
    }

    /**
     * 重置密码
     * @param username String
     * @param password String
     * @param origin_password String
     */
    fun repassword(username: String, password: String, origin_password: String) {
        // Writes to the mmkv keys username, password and origin_password, which are separate from
        // the name and pwd keys that the login methods write.
        rxHttpRequest {
            onRequest = {
                mmkv.encode("username", username)
                mmkv.encode("password", password)
                mmkv.encode("origin_password", origin_password)

                try {
                    val json = JSONObject()
                    json.put("username", username)
                    json.put("password", password)
                    json.put("origin_password", origin_password)
                    val aesUtils = AESUtils.getInstance(Token.Token)


                    val str_json = aesUtils.encrypt(json.toString(), Token.Token)


                    val requestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), str_json)
                    val repasswordData = RxHttp.postBody(NetUrl.resetpassnocode)
                        .setBody(requestBody)
                        .toResponse<ApiResValue>()
                        .await()
                    aesUtils.decrypt(repasswordData.data, Token.Token)


                    // A reply code of 100 means the password was changed; other codes show the
                    // server message, and every thrown exception is reported as a wrong original
                    // password.
                    if (repasswordData.code == 100) {
                        ToastUtils.showShort("修改成功")
                    } else {
                        ToastUtils.showShort(repasswordData.message)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("原始密码错误")
                    System.out.println("e====repassword==$e")
                }
            }
        }
    }

}
