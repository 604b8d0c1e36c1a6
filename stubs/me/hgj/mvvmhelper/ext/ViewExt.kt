// Stand-in for MvvmHelper's view helpers (an AAR no registry here serves), under the names the
// project calls: b hides a view, d reads an EditText, e_2 sets one click listener on each view,
// k_2 makes a RecyclerView a vertical list, CommExtKt.e starts an activity from the app.
package me.hgj.mvvmhelper.ext

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import me.hgj.mvvmhelper.base.a

fun b(view: View) { view.visibility = View.GONE }

fun d(editText: EditText): String = editText.text.toString()

object e_2 {
    @JvmStatic
    fun b(views: Array<View>, onClick: (View) -> Unit) = views.forEach { it.setOnClickListener(onClick) }
}

object k_2 {
    @JvmStatic
    fun b(recyclerView: RecyclerView): RecyclerView = recyclerView.apply { orientation = LinearLayout.VERTICAL }
}

object CommExtKt {
    @JvmStatic
    fun e(activityClass: Class<*>) =
        a().startActivity(Intent(a(), activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
