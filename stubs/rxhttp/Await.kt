// Stand-in for RxHttp's await extensions: the call runs on an IO thread and its response goes
// through the project's ResponseParser.
package rxhttp

import com.bravilin.shadowsocksr.newapp.api.ResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

fun interface Await<T> {
    suspend fun await(): T
}

fun <T> RxHttp.toAwait(parser: ResponseParser<T>): Await<T> =
    Await { withContext(Dispatchers.IO) { execute().use { parser.onParse(it) } } }

inline fun <reified T> RxHttp.toResponse(): Await<T> = toAwait(object : ResponseParser<T>() {})
