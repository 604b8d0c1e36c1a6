// Stand-in for material's Snackbar (an AAR no registry here serves): a bar of text laid over the
// bottom of the screen's content, taken away again after its duration.
package com.google.android.material.snackbar

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class Snackbar private constructor(private val parent: ViewGroup, text: CharSequence, private val duration: Int) {
    val view = TextView(parent.context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
        setPadding(32, 24, 32, 24)
    }

    fun show() {
        parent.addView(view, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        parent.postDelayed({ parent.removeView(view) }, if (duration == LENGTH_LONG) 2750L else 1500L)
    }

    companion object {
        const val LENGTH_SHORT = -1
        const val LENGTH_LONG = 0

        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int): Snackbar {
            var v: View = view
            // This stops at the first FrameLayout, where material keeps climbing toward a
            // CoordinatorLayout or the content view.
            while (v !is FrameLayout && v.parent is View) v = v.parent as View
            return Snackbar(v as ViewGroup, text, duration)
        }
    }
}
