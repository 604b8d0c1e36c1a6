/*
 * A FrameLayout holding a platform Toolbar and a TextView, added in that order so the title draws
 * on top, centred whatever the Toolbar shows at its sides.
 */
package com.bravilin.shadowsocksr.newapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toolbar

/** A toolbar with a title centred over it. */
class CustomToolBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Exposed so callers can configure the Toolbar itself; its own title is separate from
     * setCenterTitle.
     */
    val baseToolBar = Toolbar(context)
    private val centerTitle = TextView(context)

    init {
        addView(baseToolBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(centerTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setCenterTitle(title: CharSequence) {
        centerTitle.text = title
    }
}
