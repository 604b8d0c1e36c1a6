/*
 * Binding that exposes only the pay list's root; BaseKtxActivity calls the static inflate by
 * reflection, so its name and single LayoutInflater parameter must stay.
 */
package com.bravilin.shadowsocksr.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.bravilin.shadowsocksr.R

/** The binding of activity_pay_list, written by hand as no build plugin generates it. */
class ActivityPayListBinding private constructor(private val root: View) : ViewBinding {
    override fun getRoot() = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityPayListBinding(inflater.inflate(R.layout.activity_pay_list, null, false))
    }
}
