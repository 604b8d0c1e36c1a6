/*
 * Drives a purchase screen. Each request method builds a JSON object from its arguments and
 * encrypts its string form with an AESUtils instance keyed by Token.Token. It posts the ciphertext
 * as a text/plain body, decrypts the response with the same key, maps it with Gson into a data
 * class and publishes it through one of the MutableLiveData fields. All of this runs inside
 * rxHttpRequest's onRequest block, where any exception is caught and printed, so on failure the
 * matching LiveData is not assigned. getPaygoods also copies basic packages into the bandwidth
 * list before publishing, and getIp resolves a host name on the IO dispatcher.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import androidx.lifecycle.MutableLiveData
import com.bravilin.shadowsocksr.newapp.api.NetUrl
import com.bravilin.shadowsocksr.newapp.api.ResponseParser
import com.bravilin.shadowsocksr.newapp.data.DiscountPrice
import com.bravilin.shadowsocksr.newapp.data.Goods
import com.bravilin.shadowsocksr.newapp.data.PayInfo
import com.bravilin.shadowsocksr.newapp.data.WxPayInfo
import com.bravilin.shadowsocksr.newapp.data.bandwidthgoods
import com.bravilin.shadowsocksr.newapp.data.basicgoods
import com.bravilin.shadowsocksr.newapp.util.AESUtils
import com.bravilin.shadowsocksr.newapp.util.Token
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.hgj.mvvmhelper.base.BaseViewModel
import me.hgj.mvvmhelper.ext.rxHttpRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import rxhttp.toAwait
import rxhttp.wrapper.param.RxHttp
import java.net.InetAddress

class PayViewModel : BaseViewModel() {
	/**
	 * Receives the whole Goods object from getPaygoods, including its bandwidth list after the
	 * basic packages have been appended.
	 */
	var PayGoodsData = MutableLiveData<Goods>()
	/**
	 * Receives the same list object as PayGoodsData's bandwidthgoodslist, so both show the merged
	 * items.
	 */
	var PayGoodsDatas = MutableLiveData<ArrayList<bandwidthgoods>>()
	/**
	 * Receives the basic list exactly as decrypted; converting it does not change it.
	 */
	var PaybasicgoodsDatas = MutableLiveData<ArrayList<basicgoods>>()
	var PayInfoData = MutableLiveData<PayInfo>()
	var WxPayInfoData = MutableLiveData<WxPayInfo>()
	var DiscountPriceData = MutableLiveData<DiscountPrice>()

	/**
	 * The discount code goes to the server under the key agent_code, the same key Pay uses for its
	 * agent_code argument.
	 */
	fun GetDiscount(goods_id:String,discount_code:String){
		rxHttpRequest {
			onRequest = {
				try {
					val goodsdata = JSONObject()
					goodsdata.put("goods_id", goods_id)
					goodsdata.put("agent_code", discount_code)
					// One key string is used both to get the AESUtils instance and for each
					// encrypt and decrypt call, so the request and response must use the same
					// Token value.
					val Token = Token.Token
					val aesUtils = AESUtils.getInstance(Token)
					val encrypt = aesUtils.encrypt(goodsdata.toString(), Token)
					val body = encrypt.toRequestBody("text/plain".toMediaType())
					// ResponseParser<Any> returns a parsed value whose string form is treated as
					// ciphertext and decrypted below.
					val rest_json = RxHttp.postBody(NetUrl.getDiscount).setBody(body)
						.toAwait(object : ResponseParser<Any>() {}).await()
					//解密
					val decrypt =
						aesUtils.decrypt(rest_json.toString(), Token)
					println("解密============$decrypt")
					val discountdatas = Gson().fromJson(decrypt, DiscountPrice::class.java)
					println("=====goodsdata====$discountdatas")
					// This uses setValue, which LiveData only accepts on the main thread, and it
					// is reached only if the request, decryption and Gson mapping all succeed.
					DiscountPriceData.value = discountdatas
				} catch (e: Exception) {
					println("e====PayGoodsData==Paymode1=====" + e)
				}
			}
		}
	}

	/**
	 * Sends goods_id, iotpaytype, username and agent_code, and maps the decrypted reply to
	 * PayInfo.
	 */
	fun  Pay(goods_id:String,iotpaytype:String,username:String,agent_code:String){
		rxHttpRequest {
			onRequest = {
				try {
					val goodsdata = JSONObject()
					goodsdata.put("goods_id", goods_id)
					goodsdata.put("iotpaytype", iotpaytype)
					goodsdata.put("username", username)
					goodsdata.put("agent_code", agent_code)
					val Token = Token.Token
					val aesUtils = AESUtils.getInstance(Token)
					val encrypt = aesUtils.encrypt(goodsdata.toString(), Token)
					val body = encrypt.toRequestBody("text/plain".toMediaType())
					val rest_json = RxHttp.postBody(NetUrl.pay).setBody(body)
						.toAwait(object : ResponseParser<Any>() {}).await()
					//解密
					val decrypt =
						aesUtils.decrypt(rest_json.toString(), Token)
					val paydatas = Gson().fromJson(decrypt, PayInfo::class.java)
					println("=====goodsdata====$paydatas")
					PayInfoData.value = paydatas
				} catch (e: Exception) {
					println("e====PayGoodsData==Paymode1=====" + e)
				}
			}
		}
	}

	/**
	 * Builds the same payload and posts it to the same NetUrl.pay as Pay. The only difference is
	 * that the reply is mapped to WxPayInfo and published on WxPayInfoData.
	 */
	fun  Pay_wxpay(goods_id:String,iotpaytype:String,username:String,agent_code:String){
		rxHttpRequest {
			onRequest = {
				try {
					val goodsdata = JSONObject()
					goodsdata.put("goods_id", goods_id)
					goodsdata.put("iotpaytype", iotpaytype)
					goodsdata.put("username", username)
					goodsdata.put("agent_code", agent_code)
					val Token = Token.Token
					val aesUtils = AESUtils.getInstance(Token)
					val encrypt = aesUtils.encrypt(goodsdata.toString(), Token)
					val body = encrypt.toRequestBody("text/plain".toMediaType())
					val rest_json = RxHttp.postBody(NetUrl.pay).setBody(body)
						.toAwait(object : ResponseParser<Any>() {}).await()
					//解密
					val decrypt =
						aesUtils.decrypt(rest_json.toString(), Token)
					val wxpaydatas = Gson().fromJson(decrypt, WxPayInfo::class.java)
					println("=====goodsdata====$wxpaydatas")
					WxPayInfoData.value = wxpaydatas
				} catch (e: Exception) {
					println("e====PayGoodsData==Paymode1=====" + e)
				}
			}
		}
	}

	//ip地址
	suspend fun getIp(host: String): String {
		// getByName does a blocking lookup, hence the IO dispatcher. An unknown host makes it
		// throw out of getIp rather than return this empty string.
		var ipStr = ""
		withContext(Dispatchers.IO) {
			val inetAddress = InetAddress.getByName(host)
			ipStr = inetAddress.hostAddress
		}
		return ipStr
	}
	/**
	 * is_vip is put into the JSON as a number, not a string.
	 */
	fun getPaygoods(name: String, is_vip: Int) {
		rxHttpRequest {
			onRequest = {
				try {
					val goodsdata = JSONObject()
					goodsdata.put("username", name)
					goodsdata.put("is_vip", is_vip)
					val Token = Token.Token
					val aesUtils = AESUtils.getInstance(Token)
					val encrypt = aesUtils.encrypt(goodsdata.toString(), Token)
					val body = encrypt.toRequestBody("text/plain".toMediaType())
					val rest_json = RxHttp.postBody(NetUrl.GoodsList).setBody(body)
						.toAwait(object : ResponseParser<Any>() {}).await()
					//解密
					val decrypt =
						aesUtils.decrypt(rest_json.toString(), Token)
					val goodsdatas = Gson().fromJson(decrypt, Goods::class.java)
					println("rest_json========goodsdata=======$goodsdatas")
					// Conversion runs only for a non-null, non-empty basic list. When the list is
					// null, PaybasicgoodsDatas is still set to null below.
					if (goodsdatas.basicgoodslist != null) {
						if (goodsdatas.basicgoodslist.size > 0) {
							val basicgoodslist: java.util.ArrayList<basicgoods> = goodsdatas.basicgoodslist
							println("基础包转换goodsdata.basicgoodslist=====$basicgoodslist")
							for (i in basicgoodslist.indices) {
								println("基础包转换")
								//基础包转换为宽带包
								val bandwidth = bandwidthgoods(
									if (basicgoodslist[i].id == null) "" else basicgoodslist[i].id,
									if (basicgoodslist[i].sku == null) "" else basicgoodslist[i].sku,
									if (basicgoodslist[i].name == null) "" else basicgoodslist[i].name,
									if (basicgoodslist[i].logo == null) "" else basicgoodslist[i].logo,
									if (basicgoodslist[i].traffic == null) "" else basicgoodslist[i].traffic,
									basicgoodslist[i].type,
									basicgoodslist[i].price,
									if (basicgoodslist[i].iosid == null) "" else basicgoodslist[i].iosid,
									if (basicgoodslist[i].desc == null) "" else basicgoodslist[i].desc,
									if (basicgoodslist[i].days == null) "" else basicgoodslist[i].days,
									if (basicgoodslist[i].color == null) "" else basicgoodslist[i].color,
									basicgoodslist[i].sort,
									basicgoodslist[i].is_limit,
									basicgoodslist[i].is_hot,
									basicgoodslist[i].is_vip,
									basicgoodslist[i].status,
									if (basicgoodslist[i].created_at == null) "" else basicgoodslist[i].created_at,
									if (basicgoodslist[i].updated_at == null) "" else basicgoodslist[i].updated_at,
									if (basicgoodslist[i].deleted_at == null) "" else basicgoodslist[i].deleted_at
								)
								// Appends in place, so the published bandwidth list keeps the
								// server's own bandwidth items first, followed by one converted
								// item for each basic item in order.
								goodsdatas.bandwidthgoodslist.add(bandwidth)
							}
						}
					}
					// All three values are set one after another, only after conversion has
					// finished.
					PayGoodsData.value = goodsdatas
					PayGoodsDatas.value = goodsdatas.bandwidthgoodslist
					PaybasicgoodsDatas.value = goodsdatas.basicgoodslist
				} catch (e: Exception) {
					println("e====PayGoodsData==MODE22$e")
				}
			}
		}
	}
}
