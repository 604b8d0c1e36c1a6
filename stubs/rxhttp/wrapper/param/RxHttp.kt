// Stand-in for RxHttp (no registry here serves it): a POST to NetUrl.BASE_URL + path, with a JSON
// body built by add() or a body given to setBody(), made with okhttp.
package rxhttp.wrapper.param

import com.bravilin.shadowsocksr.newapp.api.NetUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class RxHttp private constructor(private val path: String) {
    private val json = JSONObject()
    private var body: RequestBody? = null

    fun add(key: String, value: Any?) = apply { json.put(key, value) }

    fun setBody(body: RequestBody) = apply { this.body = body }

    /** Blocks until the server answers. */
    fun execute(): Response = client.newCall(
        Request.Builder().url(NetUrl.BASE_URL + path)
            .post(body ?: json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
    ).execute()

    companion object {
        private val client = OkHttpClient()

        @JvmStatic
        fun postJson(path: String) = RxHttp(path)

        @JvmStatic
        fun postBody(path: String) = RxHttp(path)
    }
}
