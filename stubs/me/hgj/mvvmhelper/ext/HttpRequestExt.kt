// Stand-in for MvvmHelper's rxHttpRequest (an AAR no registry here serves): runs onRequest in the
// view model's scope on the main thread, with the screen's loading indicator for loadingType 1,
// and catches what it throws.
package me.hgj.mvvmhelper.ext

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.hgj.mvvmhelper.base.BaseViewModel

class HttpRequestDsl {
    var onRequest: suspend CoroutineScope.() -> Unit = {}
    var loadingType = 0
    var loadingMessage = "请求网络中..."
    var requestCode = ""
}

fun BaseViewModel.rxHttpRequest(block: HttpRequestDsl.() -> Unit): Job {
    val dsl = HttpRequestDsl().apply(block)
    return viewModelScope.launch {
        if (dsl.loadingType == 1) loading.value = dsl.loadingMessage
        try {
            dsl.onRequest(this)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("rxHttpRequest", "request ${dsl.requestCode} failed", e)
        } finally {
            if (dsl.loadingType == 1) loading.value = null
        }
    }
}
