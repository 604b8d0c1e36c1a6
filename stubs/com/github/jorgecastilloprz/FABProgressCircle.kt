// Stand-in for the FAB progress circle (an AAR no registry here serves): a frame around the fab
// that shows a spinning ring (n) until it is finished (e).
package com.github.jorgecastilloprz

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

class FABProgressCircle(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val ring = ProgressBar(context).apply { isIndeterminate = true; visibility = View.GONE }

    init { addView(ring, LayoutParams(-1, -1, Gravity.CENTER)) }

    fun n() { ring.visibility = View.VISIBLE }

    fun e() { ring.visibility = View.GONE }
}
