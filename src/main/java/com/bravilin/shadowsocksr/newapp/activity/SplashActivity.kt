/*
 * Shows the splash layout, then moves on to either EmitInfoActivity (when User.getUserInfo()
 * returns non-null) or LoginActivity. It moves on when UserViewModel's notification data arrives
 * or after 3000 ms, whichever comes first. When the data arrives, it is copied into the default
 * shared preferences before leaving. The hasNavigated flag and the shared main-thread handler make
 * sure only one of these two paths starts an activity.
 */
package com.bravilin.shadowsocksr.newapp.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.viewmodel.UserViewModel

class SplashActivity : AppCompatActivity() {
    /**
     * Set on the first call to navigateToNextScreen, so the later of the timer and the observer
     * returns without opening a second screen.
     */
    private var hasNavigated = false
    private val handler = Handler(Looper.getMainLooper())

    private fun navigateToNextScreen() {
        if (hasNavigated) return
        hasNavigated = true
        // When the data arrives first, this cancels the pending 3000 ms fallback.
        handler.removeCallbacksAndMessages(null)
        val intent = if (User.getUserInfo() != null) {
            Intent(this,EmitInfoActivity::class.java)
        } else {
            Intent(this, LoginActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
    /**
     * Left empty so the back key does nothing while the splash is showing.
     */
    override fun onBackPressed() {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Fallback path: if no notification data has arrived after 3000 ms, navigation happens
        // anyway with whatever preferences are already stored.
        handler.postDelayed({ navigateToNextScreen() }, 3000)
        val userViewModel=ViewModelProvider(this).get(UserViewModel::class.java)
        // Each emission overwrites the stored notification and poster strings and always sets
        // gametype to "1". apply() writes asynchronously, so the next screen may start before the
        // disk write finishes.
        userViewModel.NOTIFYData.observe(this){
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            editor.putString("user_notify1",it.user_notify1)
            editor.putString("detail_notify1",it.detail_notify1)
            editor.putString("detail_notify2",it.detail_notify2)
            editor.putString("poster1",it.poster1)
            editor.putString("poster2",it.poster2)
            editor.putString("posterlink1",it.posterlink1)
            editor.putString("posterlink2",it.posterlink2)
            editor.putString("gametype","1")
            editor.apply()
            navigateToNextScreen()
        }
        // Called after the observer is registered, so a result posted by this request reaches the
        // block above.
        userViewModel.getNOTIFY()

    }
    override fun onDestroy() {
        // Drops the pending timeout so it cannot start an activity after this one is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
