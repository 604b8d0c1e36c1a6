/*
 * Fetches an encrypted node list for a user and group and measures each node's ping, publishing
 * both results through one shared LiveData. getNodeList builds a JSON request, AES-encrypts it
 * with Token.Token, posts it, then decrypts the reply with the same key and parses it with Gson.
 * getNodePing takes a node list, fills in delay fields on those same objects through getPing, and
 * republishes the list.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import androidx.lifecycle.MutableLiveData
import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.data.AppNode
import com.bravilin.shadowsocksr.newapp.data.AppNodeList
import com.bravilin.shadowsocksr.newapp.data.NodeDelay
import com.bravilin.shadowsocksr.newapp.data.mmkv
import com.bravilin.shadowsocksr.newapp.ext.PingNet
import com.bravilin.shadowsocksr.newapp.ext.PingNetEntity
import com.bravilin.shadowsocksr.newapp.util.AESUtils
import com.bravilin.shadowsocksr.newapp.util.Token
import com.bravilin.shadowsocksr.utils.ToastUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.hgj.mvvmhelper.base.BaseViewModel
import me.hgj.mvvmhelper.ext.rxHttpRequest
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp
import java.util.ArrayList

class NodeViewModel : BaseViewModel() {

    /**
     * Both getNodeList and getNodePing assign this, so whichever request finishes last decides
     * what observers see.
     */
    var nodesLiveData = MutableLiveData<ArrayList<AppNode>>()

    fun getNodeList(username: String?, groupId: String?) {
        // Only non-null empty strings stop the call; null arguments still go on to the request.
        if (username?.isEmpty() == true || groupId?.isEmpty() == true) {
            return
        }

        rxHttpRequest {
            onRequest = {
                mmkv.encode("username", username);
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("username", username)
                    jsonObject.put("group_id", groupId)
                    val aesUtils = AESUtils.getInstance(Token.Token)
                    val strJson = aesUtils.encrypt(jsonObject.toString(), Token.Token)
                    val body = RequestBody.create("text/plain".toMediaTypeOrNull(), strJson)
                    val responseBlock = RxHttp.postBody(NetUrl.getnodelist).setBody(body).toResponse<String>()
                    val string =  responseBlock.await()
                    // The raw response body is decrypted with the same key used for the request.
                    val decrypt = aesUtils.decrypt(string.toString(), Token.Token)
                    val nodeList = Gson().fromJson<AppNodeList>(decrypt, AppNodeList::class.java)
                    nodesLiveData.value = nodeList.nodes
                    println("nodesLiveData.value===节点刷新集合====${nodesLiveData.value}")
                } catch (e: Exception) {
                    // Any failure in encrypting, sending, decrypting or parsing lands here, so the
                    // LiveData keeps its previous list and only a short toast is shown.
                    println("e======$e")
                    ToastUtils.showShort("节点列表错误")
                }
            }
        }


    }


    fun getNodePing(nodes: ArrayList<AppNode>, isPing: Boolean = false) {
        rxHttpRequest {
            // When isPing is false, no onRequest block is assigned, so nothing is measured or
            // published.
            if (isPing) {
                println("notepingg== 1")
                onRequest = {
                    println("noteping== 2")
                    nodes.forEach {
                        println("noteping== 3 ${it.server}")
                        // Nodes are pinged one after another and changed in place, so total time
                        // grows with the number of nodes.
                        val nodeDelay = getPing(it.server)
                        it.mm = nodeDelay.mm
                        it.delay = nodeDelay.delay
                        println("it======pingg${it.mm}===========${it.delay}===========${it.server}===========${it.name}")
                    }
                    nodesLiveData.value = nodes
                }
            }
        }

    }


    suspend fun getPing(url: String?): NodeDelay {
       // Starts from the timeout label and a delay of 999, which are returned whenever the ping
       // fails.
       val nodeDelay =  NodeDelay(mm = "超时",delay = 999)
        withContext(Dispatchers.IO) {
            val entity = PingNet.ping(PingNetEntity(url, 1, 2, StringBuffer()))
            if (entity.isResult) {
                val pingTime = if (entity.pingTime.contains("ms")) {
                    entity.pingTime.replace("ms", "")
                } else {
                   entity.pingTime
                }
                // For example, "23.4ms" becomes "23.4", then 23.4, then 23, giving mm "23ms"; a
                // value that isn't numeric throws NumberFormatException out of getPing.
                val delay = pingTime.toDouble().toInt()
                nodeDelay.mm = "${delay}ms"
                nodeDelay.delay = delay
            } else {
                nodeDelay.mm = "超时"
                nodeDelay.delay = 999
            }
        }
        return nodeDelay
    }

}
