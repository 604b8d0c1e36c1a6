// Stand-in for the FAB progress circle (its AAR needs the Android support library, which no
// registry here serves), with the members the app calls: a frame around the fab that shows a
// spinning ring (show) until it is hidden or finished (hide, beginFinalAnimation).
package com.github.jorgecastilloprz

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

class FABProgressCircle(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val ring = ProgressBar(context).apply { isIndeterminate = true; visibility = View.GONE }

    init { addView(ring, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)) }

    fun show() { ring.visibility = View.VISIBLE }

    fun hide() { ring.visibility = View.GONE }

    /**
     * This only hides the ring, where the library first plays its completion animation.
     */
    fun beginFinalAnimation() = hide()
}
