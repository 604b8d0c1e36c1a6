/*
 * A subclass fixes T, as in object : ResponseParser<Foo>() {}, and onParse turns one OkHttp
 * response into that type.
 */
package com.bravilin.shadowsocksr.newapp.api

import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Reads the server's envelope {"code":200,"msg":"ok","data":...} and returns its data as T, the
 * type argument of the subclass; a String stays the encrypted text. Any other code is an error.
 */
abstract class ResponseParser<T> {
    /**
     * Needs a direct subclass with a concrete type argument; otherwise the cast fails or T can't
     * be resolved.
     */
    private val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    fun onParse(response: Response): T {
        // A missing or empty body gives JsonNull, and asJsonObject then throws
        // IllegalStateException.
        val envelope = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
        // E.g. an envelope code of 401 with no msg, on an HTTP 200 reply, throws "HTTP 200".
        if (envelope["code"]?.asInt != 200) throw IOException(envelope["msg"]?.asString ?: "HTTP ${response.code}")
        // A missing data field gives null.
        return Gson().fromJson(envelope["data"], type)
    }
}
