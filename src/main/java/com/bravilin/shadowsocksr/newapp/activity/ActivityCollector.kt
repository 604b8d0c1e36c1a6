/*
 * BaseKtxActivity adds each screen in onCreate and removes it in onDestroy, so finishAll reaches
 * every screen still open.
 */
package com.bravilin.shadowsocksr.newapp.activity

import android.app.Activity

/** The screens that are open, so that all of them can be closed at once. */
object ActivityCollector {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) = activities.add(activity)

    fun removeActivity(activity: Activity) = activities.remove(activity)

    fun finishAll() {
        // Loops over a copy, so removals while finishing can't disturb the iteration; screens
        // already finishing are skipped.
        activities.toList().filterNot { it.isFinishing }.forEach { it.finish() }
        activities.clear()
    }
}
