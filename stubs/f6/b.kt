// Stand-in for the payment SDK's WeChat strategy and its order fields (billing, not rebuilt).
package f6

class b private constructor() {
    companion object {
        @JvmStatic
        fun c() = b()
    }
}

class c_2 {
    val fields = HashMap<String, String?>()
    fun h(appId: String?) { fields["appId"] = appId }
    fun i(nonceStr: String?) { fields["nonceStr"] = nonceStr }
    fun j(packageValue: String?) { fields["packageValue"] = packageValue }
    fun k(partnerId: String?) { fields["partnerId"] = partnerId }
    fun l(prepayId: String?) { fields["prepayId"] = prepayId }
    fun n(timeStamp: String?) { fields["timeStamp"] = timeStamp }
    fun m(sign: String?) { fields["sign"] = sign }
}
