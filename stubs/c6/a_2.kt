// Stand-in for the payment SDK's entry point (billing, not rebuilt): no payment is ever made, so
// each order ends on its callback's unpaid path.
package c6

import android.app.Activity

object a_2 {
    @JvmStatic
    fun a(strategy: b6.a_2, activity: Activity, params: b6.c_2, callback: a.a) =
        callback.onError(-1, 0, mapOf("orderInfo" to params.orderInfo.orEmpty()), "unpaid")

    @JvmStatic
    fun a(strategy: f6.b, activity: Activity, params: f6.c_2, callback: a.aa) {
        callback.onPrepay()
        callback.onCancel()
    }
}
