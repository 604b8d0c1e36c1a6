/*
 * setList replaces the rows and clears the selection. onBindViewHolder fills each row and colours
 * it by whether it is the selected position, and every click goes to the one listener. setPosition
 * only stores the index, so the caller must notify the adapter for the highlight to move.
 */
package com.bravilin.shadowsocksr.newapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.newapp.data.bandwidthgoods

/** The packs for sale, a row each with name and price; the chosen row is highlighted. */
class PayGoodsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val data = ArrayList<bandwidthgoods>()
    /**
     * -1 means nothing is selected, since no row position matches it.
     */
    private var selected = -1
    private var onItemClick: ((PayGoodsAdapter, View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (adapter: PayGoodsAdapter, view: View, position: Int) -> Unit) {
        onItemClick = listener
    }

    fun setList(list: Collection<bandwidthgoods>?) {
        data.clear()
        list?.let { data.addAll(it) }
        // Reset because an old position needn't point at the same pack in the new list.
        selected = -1
        notifyDataSetChanged()
    }

    fun setPosition(position: Int) {
        selected = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pay_goods, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goods = data[position]
        holder.itemView.findViewById<TextView>(R.id.goods_name).text = goods.name
        // The price text is shown as given after a dollar sign, e.g. "9.99" becomes "$9.99".
        holder.itemView.findViewById<TextView>(R.id.goods_price).text = "$" + goods.price
        holder.itemView.setBackgroundResource(if (position == selected) R.color.new_pay_money else R.color.new_pay_bg_items)
        // The position is captured at bind time, which stays right while lists change only through
        // setList.
        holder.itemView.setOnClickListener { onItemClick?.invoke(this, it, position) }
    }

    override fun getItemCount() = data.size
}
