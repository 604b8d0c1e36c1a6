// Stand-in for MvvmHelper's view helpers (an AAR no registry here serves), with the members the
// project calls: gone hides a view, textString reads a TextView, setOnclickNoRepeat sets one click
// listener on each view (without the library's guard against quick repeats), vertical makes a
// RecyclerView a vertical list, toStartActivity starts an activity from the app.
package me.hgj.mvvmhelper.ext

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hgj.mvvmhelper.base.appContext

fun View.gone() { visibility = View.GONE }

fun TextView.textString(): String = text.toString()

fun setOnclickNoRepeat(vararg views: View?, onClick: (View) -> Unit) =
    views.forEach { it?.setOnClickListener(onClick) }

fun RecyclerView.vertical(): RecyclerView = apply { orientation = LinearLayout.VERTICAL }

fun toStartActivity(clz: Class<*>) =
    appContext.startActivity(Intent(appContext, clz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
