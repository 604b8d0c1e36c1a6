/*
 * Goods-list and payment answers as Gson reads them: Goods splits basic and bandwidth packs, and
 * the payment classes carry parameters either as one string in PayInfo or as named fields in
 * WxPayInfo.
 */
package com.bravilin.shadowsocksr.newapp.data

/**
 * Gson ignores Kotlin nullability, so bandwidthgoodslist can still be null when its key is absent.
 */
data class Goods(val basicgoodslist: ArrayList<basicgoods>?, val bandwidthgoodslist: ArrayList<bandwidthgoods>)

data class basicgoods(
    val id: String?,
    val sku: String?,
    val name: String?,
    val logo: String?,
    val traffic: String?,
    val type: Int,
    val price: String,
    val iosid: String?,
    val desc: String?,
    val days: String?,
    val color: String?,
    val sort: Int,
    val is_limit: Int,
    val is_hot: Int,
    val is_vip: Int,
    val status: Int,
    val created_at: String?,
    val updated_at: String?,
    val deleted_at: String?,
)

/** The order string for Alipay. */
data class PayInfo(val payParams: String)

data class WxPayInfo(val payParams: PayParams) {
    data class PayParams(
        val appId: String,
        val nonceStr: String,
        val packageValue: String,
        val partnerId: String,
        val prepayId: String,
        val timeStamp: Long,
        val sign: String,
    )
}
