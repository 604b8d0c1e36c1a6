/*
 * Draws the list given to setData as a polyline across the full width, with points evenly spaced.
 */
package com.bravilin.shadowsocksr.newapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** A line of ping delays, 0 to 100 ms from bottom to top. */
class DelayChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: List<Int> = emptyList()
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x2E, 0x7D, 0x32)
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }

    fun setData(delays: List<Int>) {
        // Keeps the caller's list, not a copy, and only this call asks for a redraw.
        data = delays
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // One point draws no line, and size - 1 would be zero.
        if (data.size < 2) return
        val path = Path()
        val step = width / (data.size - 1f)
        // Delays are clamped to 0..100, e.g. 25 ms on a view 200 px high gives y = 200 - 0.25 *
        // 200 = 150.
        data.forEachIndexed { i, delay ->
            val y = height - delay.coerceIn(0, 100) / 100f * height
            if (i == 0) path.moveTo(0f, y) else path.lineTo(i * step, y)
        }
        canvas.drawPath(path, paint)
    }
}
