// Stand-in for androidx.recyclerview's RecyclerView (an AAR no registry here serves): a vertical
// list that shows one row per adapter item and redraws its rows on notifyDataSetChanged.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

open class RecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var adapter: Adapter<*>? = null
        set(value) {
            field?.recyclerView = null
            field = value
            value?.recyclerView = this
            fillRows()
        }

    init { orientation = VERTICAL }

    internal fun fillRows() {
        removeAllViews()
        @Suppress("UNCHECKED_CAST") val rows = adapter as Adapter<ViewHolder>? ?: return
        for (position in 0 until rows.getItemCount()) {
            // Each row gets a new holder of view type 0, while the library asks getItemViewType
            // and recycles holders.
            val holder = rows.onCreateViewHolder(this, 0)
            rows.onBindViewHolder(holder, position)
            addView(holder.itemView)
        }
    }

    open class ViewHolder(val itemView: View)

    abstract class Adapter<VH : ViewHolder> {
        internal var recyclerView: RecyclerView? = null
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        abstract fun getItemCount(): Int
        fun notifyDataSetChanged() { recyclerView?.fillRows() }
    }
}
