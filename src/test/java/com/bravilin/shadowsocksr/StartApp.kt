/*
 * Walks the app screen by screen. It prints each activity's visible texts, waits up to five
 * seconds for the activity to finish, then builds the activity it started, passing the same
 * intent. The walk stops when a screen stays open past the wait or finishes without starting
 * another.
 */
package com.bravilin.shadowsocksr

import android.app.Activity
import com.bravilin.shadowsocksr.newapp.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (mvn -q test -Dtest=StartApp), not a test: starts the backend
 * stand-in, launches the launcher activity under Robolectric and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        startDevice()
        var screen: Activity? = Robolectric.setupActivity(SplashActivity::class.java)
        while (screen != null) {
            println("== ${screen.javaClass.simpleName}: ${texts(screen.window.decorView).joinToString(" | ")}")
            val current: Activity = screen
            // runCatching turns waitUntil's timeout into null, which ends the loop instead of
            // failing the run.
            val next = runCatching { waitUntil(5_000) { current.isFinishing } }.map {
                shadowOf(current).nextStartedActivity ?: shadowOf(ShadowsocksApplication.app).nextStartedActivity
            }.getOrNull()
            @Suppress("UNCHECKED_CAST")
            screen = next?.let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
        }
    }
}
