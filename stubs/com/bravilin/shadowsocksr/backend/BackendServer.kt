// Stand-in for the app's backend server (it can't be had here): a small HTTP server on this
// machine, at NetUrl.BASE_URL, that answers every path the app calls from its own state, seeded
// from backend.json. Bodies come as AES text (AESUtils with Token) or as plain JSON; answers come
// in one envelope, {"code":200,"msg":"ok","data":...}, or {"code":500,"msg":why} on an error.
// Nodes live on this machine: on the server's own host, port 0 meaning the server's own port.
package com.bravilin.shadowsocksr.backend

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.util.AESUtils
import com.bravilin.shadowsocksr.newapp.util.Token
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.security.MessageDigest
import java.util.UUID

class BackendServer(url: String = NetUrl.BASE_URL) {
    class Account(var password: String, var uuid: String = "", var resetCode: String? = null, val used: Long = 0, val total: Long = 10L shl 30)

    private val uri = URI(url)
    private val seed = JsonParser.parseReader(javaClass.getResourceAsStream("backend.json")!!.reader()).asJsonObject
    val accounts = HashMap<String, Account>()
    private val aes = AESUtils.getInstance(Token.Token)
    private val gson = Gson()
    private val packs = seed["goods"].asJsonArray.map { it.asJsonObject }
    private var orders = 0
    private lateinit var server: HttpServer

    init {
        for (u in seed["users"].asJsonArray.map { it.asJsonObject })
            accounts[u["username"].asString] = Account(u["password"].asString, used = u["used"].asLong, total = u["total"].asLong)
    }

    fun start(): BackendServer = apply {
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0)
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private class Refused(message: String) : Exception(message)

    private fun serve(exchange: HttpExchange) {
        val plain = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/json")
        val text = exchange.requestBody.readBytes().decodeToString()
        val answer = JsonObject()
        try {
            val body = when {
                text.isBlank() -> JsonObject()
                plain -> JsonParser.parseString(text).asJsonObject
                else -> JsonParser.parseString(aes.decrypt(text, Token.Token)).asJsonObject
            }
            val data = answer(exchange.requestURI.path.removePrefix("/"), body, plain)
            answer.addProperty("code", 200)
            answer.addProperty("msg", "ok")
            answer.add("data", data)
        } catch (e: Refused) {
            answer.addProperty("code", 500)
            answer.addProperty("msg", e.message)
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun encrypted(value: Any): JsonElement = gson.toJsonTree(aes.encrypt(value as? String ?: gson.toJson(value), Token.Token))

    private fun JsonObject.text(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun account(body: JsonObject) = accounts[body.text("username")] ?: throw Refused("用户不存在")

    private fun loggedIn(body: JsonObject): JsonObject {
        val account = account(body)
        if (account.password != body.text("password")) throw Refused("密码错误")
        account.uuid = body.text("uuid")
        return JsonObject().apply { add("nodes", nodes()) }
    }

    private fun nodes() = JsonArray().apply {
        for (node in seed["nodes"].asJsonArray.map { it.asJsonObject.deepCopy() }) {
            node.addProperty("server", uri.host)
            if (node["port"].asInt == 0) node.addProperty("port", uri.port)
            add(node)
        }
    }

    private fun result(code: Int, message: String, username: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", encrypted(username))
    }

    private fun goods(id: String) =
        packs.firstOrNull { it.text("id") == id } ?: throw Refused("商品不存在")

    private fun price(goods: JsonObject, code: String): Double {
        val off = seed["discounts"].asJsonObject[code]?.asDouble ?: 0.0
        return maxOf(0.0, goods["price"].asDouble - off)
    }

    private fun answer(path: String, body: JsonObject, plain: Boolean): JsonElement = when (path) {
        NetUrl.loginbyuuid -> loggedIn(body)
        NetUrl.loginbyuuidinaes -> encrypted(loggedIn(body))
        NetUrl.checkloginv2 -> encrypted(if (account(body).uuid == body.text("uuid")) "1" else "0")
        NetUrl.REGISTER -> {
            val name = body.text("username")
            if (name in accounts) result(101, "用户名已被注册", name)
            else result(100, "注册成功", name).also { accounts[name] = Account(body.text("password")) }
        }
        NetUrl.forgetpass -> {
            account(body).resetCode = (100000..999999).random().toString()
            encrypted("验证码已发送")
        }
        NetUrl.RESETPASS -> {
            val account = account(body)
            if (account.resetCode == null || account.resetCode != body.text("jiqi_code")) throw Refused("验证码错误")
            account.password = body.text("password")
            account.resetCode = null
            encrypted("重置成功")
        }
        NetUrl.resetpassnocode -> {
            val account = account(body)
            if (account.password != body.text("origin_password")) result(101, "原始密码错误", body.text("username"))
            else result(100, "修改成功", body.text("username")).also { account.password = body.text("password") }
        }
        NetUrl.checktraffic -> account(body).let { encrypted(mapOf("used" to it.used, "total" to it.total)) }
        NetUrl.CHECKHB -> {
            account(body)
            gson.toJsonTree(mapOf("content" to "${body.text("username")} 在设备 ${body.text("hbcode")} 上在线"))
        }
        NetUrl.NOTICE -> gson.toJsonTree(mapOf("content" to seed["notice"].asString))
        NetUrl.NOTIFY -> encrypted(seed["notify"])
        NetUrl.VERSION -> encrypted(mapOf("version" to seed["version"].asString))
        NetUrl.getnodelist -> account(body).let { encrypted(JsonObject().apply { add("nodes", nodes()) }) }
        NetUrl.APP_LIST -> if (plain) seed["apps"] else encrypted(seed["apps"])
        NetUrl.BANNER -> gson.toJsonTree(seed["banners"].toString())
        NetUrl.GoodsList -> {
            val vip = body["is_vip"].asInt
            val offered = packs.filter { it["is_vip"].asInt == vip }
            encrypted(mapOf(
                "basicgoodslist" to offered.filter { it["type"].asInt == 0 },
                "bandwidthgoodslist" to offered.filter { it["type"].asInt != 0 }))
        }
        NetUrl.getDiscount -> encrypted(mapOf("discount" to "%.2f".format(price(goods(body.text("goods_id")), body.text("agent_code")))))
        NetUrl.pay -> {
            account(body)
            val goods = goods(body.text("goods_id"))
            val total = "%.2f".format(price(goods, body.text("agent_code")))
            val order = "SSR${System.currentTimeMillis()}${++orders}"
            when (body.text("iotpaytype")) {
                "ALIPAY_MOBILE" -> encrypted(mapOf("payParams" to
                    "out_trade_no=$order&subject=${goods.text("name")}&total_amount=$total&buyer=${body.text("username")}"))
                "WX_APP" -> {
                    val fields = linkedMapOf<String, Any>("appId" to "wx-standin", "nonceStr" to UUID.randomUUID().toString().take(16),
                        "packageValue" to "Sign=WXPay", "partnerId" to "standin", "prepayId" to "$order-$total",
                        "timeStamp" to System.currentTimeMillis() / 1000)
                    val digest = MessageDigest.getInstance("SHA-256").digest(fields.entries.joinToString("&").toByteArray())
                    fields["sign"] = digest.joinToString("") { "%02x".format(it) }
                    encrypted(mapOf("payParams" to fields))
                }
                else -> throw Refused("不支持的支付方式")
            }
        }
        else -> throw Refused("unknown path $path")
    }
}
