/*
 * Endpoint paths to be resolved against BASE_URL, e.g. APP_LIST, which getEmitAppData posts to.
 * BASE_URL reads the system property once, when NetUrl is first used, so setting the property
 * later changes nothing; without the property the fixed default applies.
 */
package com.bravilin.shadowsocksr.newapp.api

object NetUrl {
    /** The backend; the system property shadowsocksr.backend points it elsewhere on this machine. */
    val BASE_URL: String = System.getProperty("shadowsocksr.backend", "http://127.0.0.1:18790/")

    const val loginbyuuid = "api/loginbyuuid"
    const val loginbyuuidinaes = "api/loginbyuuidinaes"
    const val NOTIFY = "api/notify"
    const val CHECKHB = "api/checkhb"
    const val NOTICE = "api/notice"
    const val VERSION = "api/version"
    const val REGISTER = "api/register"
    const val forgetpass = "api/forgetpass"
    const val RESETPASS = "api/resetpass"
    const val checktraffic = "api/checktraffic"
    const val resetpassnocode = "api/resetpassnocode"
    const val checkloginv2 = "api/checkloginv2"
    const val APP_LIST = "api/applist"
    const val BANNER = "api/banner"
    const val getnodelist = "api/getnodelist"
    const val getDiscount = "api/getdiscount"
    const val pay = "api/pay"
    const val GoodsList = "api/goodslist"
}
