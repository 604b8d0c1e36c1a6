// Stand-in for the payment SDK's callbacks (billing, not rebuilt): a for Alipay, aa for WeChat.
package a

interface a {
    fun onSuccess(code: Int, requestType: Int, content: Map<String, String>)
    fun onError(code: Int, requestType: Int, content: Map<String, String>, error: String)
    fun onCancel()
}

interface aa {
    fun onPrepay()
    fun onSuccess()
    fun onFail(p0: Int, p1: String?)
    fun onCancel()
}
