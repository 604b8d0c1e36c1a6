/*
 * Lets a logged-in user pick a goods plan, a pay type and an optional discount code, then asks
 * PayViewModel for an order and hands the returned parameters to a payment SDK. initView checks
 * the login, requests the goods list with the stored username and sets up the list adapter.
 * onBindViewClick stores the user's choices in fields and starts requests. onRequestSuccess
 * observes the view model's LiveData and fills the list, launches a payment or updates the price.
 * Submit reads the stored goods_id and pay_type, so it goes ahead only after a goods row and a pay
 * row have both been tapped.
 */
package com.bravilin.shadowsocksr.newapp.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import b6.c_2

import com.alipay.sdk.app.b
import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.databinding.ActivityPayListBinding
import com.bravilin.shadowsocksr.newapp.adapter.PayGoodsAdapter
import com.bravilin.shadowsocksr.newapp.base.BaseKtxActivity
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.data.WxPayInfo
import com.bravilin.shadowsocksr.newapp.data.bandwidthgoods
import com.bravilin.shadowsocksr.newapp.ext.initBack
import com.bravilin.shadowsocksr.newapp.viewmodel.PayViewModel
import com.bravilin.shadowsocksr.utils.ToastUtils
import com.just.agentweb.AgentWeb

import me.hgj.mvvmhelper.ext.setOnclickNoRepeat
import me.hgj.mvvmhelper.ext.toStartActivity
import me.hgj.mvvmhelper.ext.vertical

class PayGoodsActivity : BaseKtxActivity<PayViewModel, ActivityPayListBinding>() {

    lateinit var mActivity: AppCompatActivity
    lateinit var context1: Context
    /**
     * postion_id and goods_id both receive the tapped goods' id. postion_id gates the discount
     * request and goods_id gates submit.
     */
    var postion_id: String? = null
    var goods_id: String? = null
    /**
     * pay_type is set to exactly "WX_APP" or "ALIPAY_MOBILE" by the pay rows. While it is null,
     * submit only shows the choose prompt.
     */
    var pay_type: String? = null
    /**
     * username is copied from default shared preferences in initView and sent with every goods and
     * pay request. It is "" when nothing is stored.
     */
    var username: String? = null
    var mAgentWeb: AgentWeb? = null
    var type = 1
    private var payGoodsAdapter: PayGoodsAdapter? = null
    /**
     * These lazy lookups run findViewById on first access, so they must not be read before the
     * layout has been inflated.
     */
    private val pay_back: ImageView by lazy { findViewById(R.id.pay_back) } //返回键
    private val pay_submit: TextView by lazy { findViewById(R.id.pay_submit) }

    private val discount_submit: TextView by lazy { findViewById(R.id.discount_submit) }

    val discountText : EditText by lazy { findViewById(R.id.discount_text) }

    private val tv_pay_wx: LinearLayout by lazy { findViewById(R.id.tv_pay_wx) }
    private val tv_pay_zfb: LinearLayout by lazy { findViewById(R.id.tv_pay_zfb) }
    private val tv_pay_info: TextView by lazy { findViewById(R.id.tv_pay_info) }
    private val tv_pay_info_02: TextView by lazy { findViewById(R.id.tv_pay_info_02) }
    private val pay_vip: TextView by lazy { findViewById(R.id.pay_vip) }
    private val pay_hight_vip: TextView by lazy { findViewById(R.id.pay_hight_vip) }

    val PayList_LV: RecyclerView by lazy {
        findViewById(R.id.lv_paylist_01)

    }
    val PayList_LV02: RecyclerView by lazy {
        findViewById(R.id.lv_paylist_02)
    }
    private var emitApp: AppEntity? = null

    var select_type = 1

    override fun showToolBar(): Boolean = true

    companion object {
        private const val REQUEST_CONNECT = 1
        private const val TAG = "Shadowsocks"
        const val ACTION_NOTIFY_PAY_RESULT =
            "notify_pay_result"

        /**
         * 启动当前Activity的方法
         */
        fun start() {
            toStartActivity(PayGoodsActivity::class.java)
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        context1 = applicationContext

        // Without user info the screen redirects to login and returns early, so no adapter,
        // listeners or requests are set up.
        if (User.getUserInfo() == null) {
            LoginActivity.start()
            finish()
            return
        } else {
            var shp = PreferenceManager.getDefaultSharedPreferences(this)
            var username1 = shp.getString("username", "")
            // The second argument chooses the goods group. The tab handlers below pass 0 for
            // pay_vip and 1 for pay_hight_vip.
            getMViewModel().getPaygoods(username1.toString(), 1)
            username=username1
        }


        payGoodsAdapter = PayGoodsAdapter().apply {
            // Each tapped row is cast to bandwidthgoods, so the adapter must hold only that type.
            // The row's price is shown with a "$" prefix. setPosition plus a full
            // notifyDataSetChanged redraws every row so the chosen one can be marked.
            setOnItemClickListener { adapter, view, position ->

              postion_id =  (data[position] as bandwidthgoods).getId()
                System.out.println("position===============" + position + "====" + (data[position] as bandwidthgoods).getName())

                tv_pay_info.setText("$"+(data[position] as bandwidthgoods).getPrice())
                tv_pay_info_02.setText("一加拿大元约等于5人民币")
                goods_id = (data[position] as bandwidthgoods).getId()

                payGoodsAdapter?.setPosition(position)
                payGoodsAdapter?.notifyDataSetChanged()

            }
        }
        discount_submit.setOnClickListener {
            // A discount needs a selected goods. The code text is sent as typed, even when empty,
            // and the result comes back through DiscountPriceData.
            if(postion_id!=null) {
                getMViewModel().GetDiscount(postion_id!!, discountText.text.toString())
            }else{
                ToastUtils.showShort("请选择套餐和支付方式")
            }
        }



        pay_vip.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_btn_bg_select)
        pay_hight_vip.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_btn_bg)

        PayList_LV.vertical().adapter = payGoodsAdapter





        getMToolbar().initBack("") { finish() }

    }
    @SuppressLint("ResourceAsColor")
    override fun onBindViewClick() {
        // One handler serves all six views and dispatches on the clicked view's id.
        setOnclickNoRepeat(
            tv_pay_wx,
            tv_pay_zfb,
            pay_back,
            pay_vip,
            pay_hight_vip,
            pay_submit
        ) {
            when (it.id) {
                // Tapping a pay row highlights it, resets the other row and records the matching
                // pay type.
                tv_pay_wx.id -> {
                    tv_pay_wx.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_pay_money)

                    tv_pay_zfb.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_pay_bg_items)
                    pay_type = "WX_APP"
                }
                tv_pay_zfb.id -> {
                    tv_pay_wx.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_pay_bg_items)
                    tv_pay_zfb.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_pay_money)
                    pay_type = "ALIPAY_MOBILE"
                }
                pay_vip.id -> {
                    pay_vip.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_btn_bg_select)
                    pay_hight_vip.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_btn_bg)
                    getMViewModel().getPaygoods(username.toString(), 0)
                }
                pay_hight_vip.id -> {
                    pay_vip.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_btn_bg)
                    pay_hight_vip.setBackgroundResource(com.bravilin.shadowsocksr.R.color.new_btn_bg_select)
                    getMViewModel().getPaygoods(username.toString(), 1)
                }
                pay_submit.id -> {
                    // Both the goods and the pay type must be chosen. The discount text goes with
                    // the order, so the server can apply the same code that was previewed.
                    if (pay_type != null && goods_id != null) {
                        if (pay_type!!.contains("ALIPAY_MOBILE")) {
                            getMViewModel().Pay(
                                goods_id.toString(),
                                pay_type.toString(),
                                username.toString(),
                                discountText.text.toString()
                            )
                        }else if(pay_type!!.contains("WX_APP")){
                            System.out.println("微信支付==")


                            getMViewModel().Pay_wxpay(
                                goods_id.toString(),
                                pay_type.toString(),
                                username.toString(),
                                discountText.text.toString()
                            )
                        }else {
                            ToastUtils.showShort("请选择套餐和支付方式")
                        }
                    }else {
                        ToastUtils.showShort("请选择套餐和支付方式")
                    }
                }
                pay_back.id -> {
                    finish()
                }
            }
        }
    }


    /**
     * Only re-reads the user info; the result is not kept.
     */
    override fun onLoadRetry() {

        User.getUserInfo()
    }

    @SuppressLint("SetTextI18n")
    override fun onRequestSuccess() {
        //请求成功，开始加载数据
        System.out.println("==========测试 装在===")
        // Observers are tied to this activity's lifecycle. setList replaces the adapter's whole
        // list each time a new goods list arrives.
        getMViewModel().PayGoodsDatas.observe(this) { it1 ->

            System.out.println("==========测试 装2222在===" + payGoodsAdapter?.data?.size + "===" + it1.size)

            payGoodsAdapter?.apply {
                setList(it1)

                System.out.println("==========测试 装333在===" + payGoodsAdapter?.data?.size)


            }

        }

        getMViewModel().PayInfoData.observe(this)
        {
      System.out.println("==========支付宝 PayInfoData==="+it.payParams)
            // The payment starts only if pay_type still matches. If the user switched pay type
            // before the response arrived, the response is ignored.
            if(pay_type=="ALIPAY_MOBILE"){
                alipay(it.payParams)
            }

        }

        getMViewModel().WxPayInfoData.observe(this)
        {

            System.out.println("==========微信 PayInfoData==="+it.payParams)
            // The same guard applies here: WeChat pay data starts a payment only while WX_APP is
            // the chosen type.
            if(pay_type=="WX_APP"){

                wxpay(it)
            }

        }

        getMViewModel().DiscountPriceData.observe(this)
        {

            // The discounted amount replaces the shown price. Tapping a goods row later puts the
            // full price back.
            tv_pay_info.setText("$"+it.discount)

        }


    }

    //用户信息改变
    fun onUserInfoChange() {

        User.getUserInfo()


    }


    /**
     * The order call runs on a new background thread, and the dialog is posted back through
     * runOnUiThread because dialogs must be shown from the main thread.
     */
    fun payHK(orderInfo: String){
        val payRunnable = Runnable {
            val alipay = b(this)
            alipay.q(orderInfo, true)


            runOnUiThread {
                showAlert(this, "支付失败")
            }

        }
        val payThread  = Thread(payRunnable);
        payThread.start()


    }

    private fun showAlert(ctx: Context, info: String) {
        showAlert(ctx, info, null)
    }

    /**
     * The positive button has no click handler, so it only closes the dialog. The dismiss listener
     * may be null.
     */
    private fun showAlert(ctx: Context, info: String, listener: DialogInterface.OnDismissListener?) {
        AlertDialog.Builder(ctx)
            .setMessage(info)
            .setPositiveButton(com.bravilin.shadowsocksr.R.string.confirm, null)
            .setOnDismissListener(listener)
            .show()
    }

    /**
     * orderInfo is the payParams string from PayInfoData. It is stored in the parameter object and
     * passed with this activity and a callback that reports the result code in a toast.
     */
    private fun alipay(orderInfo: String) {
        val aliPay = b6.a_2()
        val params = c_2() //集成参数
        params.b(orderInfo)
        c6.a_2.a(aliPay, this, params, object : a.a {
            override fun onSuccess(code: Int, requestType: Int, content: Map<String, String>) {
                // 支付成功回调
                ToastUtils.showShort("支付结果$code")
            }

            override fun onError(
                code: Int,
                requestType: Int,
                content: Map<String, String>,
                error: String
            ) {  // 支付失败回调

                ToastUtils.showShort("支付结果$code")
            }

            override fun onCancel() {
                // 发起支付取消回调
                ToastUtils.showShort("支付结果取消")
            }



        })

    }



    /**
     * Each field of the server's payParams is copied into the parameter object, with timeStamp
     * turned into a string. onPrepay shows loading and every later callback dismisses it. Only
     * success finishes the activity, so after a failure or cancel the user stays here and can
     * retry.
     */
    private fun wxpay(wxpayInfo: WxPayInfo) {


        val wxApi = f6.b.c()
        val wxParams = f6.c_2()
        wxParams.h(wxpayInfo.payParams.appId)
        wxParams.i(wxpayInfo.payParams.nonceStr)
        wxParams.j(wxpayInfo.payParams.packageValue)
        wxParams.k(wxpayInfo.payParams.partnerId)
        wxParams.l(wxpayInfo.payParams.prepayId)
        wxParams.n(wxpayInfo.payParams.timeStamp.toString())
        wxParams.m(wxpayInfo.payParams.sign)
        c6.a_2.a(wxApi, this, wxParams, object : a.aa {
            override fun onPrepay() {
                showLoading()
            }

            override fun onSuccess() {
                dismissLoading()
                ToastUtils.showShort("微信支付成功")
                finish()
            }

            override fun onFail(p0: Int, p1: String?) {
                dismissLoading()
                ToastUtils.showShort("微信支付失败")


            }

            override fun onCancel() {
                dismissLoading()
                ToastUtils.showShort("微信支付取消")

            }
        })

    }



}
