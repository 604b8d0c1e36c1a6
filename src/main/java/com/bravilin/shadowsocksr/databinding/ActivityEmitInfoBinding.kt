/*
 * inflate inflates the activity layout without a parent and wraps its root, and construction then
 * finds the included emit_info view and the state text inside it.
 */
package com.bravilin.shadowsocksr.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bravilin.shadowsocksr.R

/** The binding of activity_emit_info, written by hand as no build plugin generates it. */
class ActivityEmitInfoBinding private constructor(private val root: View) : ViewBinding {
    /**
     * Looked up at construction, so a layout lacking emit_info throws as soon as inflate runs.
     */
    val emitInfo = LayoutEmitInfoBinding(root.findViewById(R.id.emit_info))

    override fun getRoot() = root

    companion object {
        /**
         * Static, so BaseKtxActivity can find inflate(LayoutInflater) by reflection and call it
         * with no receiver.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityEmitInfoBinding(inflater.inflate(R.layout.activity_emit_info, null, false))
    }
}

/** The binding of layout_emit_info, included in activity_emit_info. */
class LayoutEmitInfoBinding(private val root: View) : ViewBinding {
    val nodeConnState: TextView = root.findViewById(R.id.node_conn_state)

    override fun getRoot() = root
}
