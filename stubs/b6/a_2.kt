// Stand-in for the payment SDK's Alipay strategy and its order parameters (billing, not rebuilt).
package b6

class a_2

class c_2 {
    var orderInfo: String? = null
    fun b(orderInfo: String) { this.orderInfo = orderInfo }
}
