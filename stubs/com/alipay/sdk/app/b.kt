// Stand-in for the Alipay SDK's pay task (billing, not rebuilt): every order comes back unpaid.
package com.alipay.sdk.app

import android.app.Activity

class b(private val activity: Activity) {
    fun q(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "unpaid", "result" to "", "memo" to "stand-in: $orderInfo not paid")
}
