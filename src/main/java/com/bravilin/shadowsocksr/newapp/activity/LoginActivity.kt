/*
 * Login screen. Each submit makes a fresh uuid and sends it with the name and password through
 * UserViewModel. When userInfoLiveData delivers a user, User stores it with that uuid, the name is
 * saved under username for EmitInfoActivity, and the main screen replaces this one.
 */
package com.bravilin.shadowsocksr.newapp.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.newapp.data.User
import com.bravilin.shadowsocksr.newapp.viewmodel.UserViewModel
import me.hgj.mvvmhelper.ext.textString
import me.hgj.mvvmhelper.ext.toStartActivity
import java.util.UUID

class LoginActivity : AppCompatActivity() {
    /** A new uuid per login; the server knows the account's latest one. */
    private var uuid = ""

    companion object {
        fun start() {
            toStartActivity(LoginActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        val name = findViewById<EditText>(R.id.login_name)
        val password = findViewById<EditText>(R.id.login_password)
        userViewModel.userInfoLiveData.observe(this) {
            // uuid is the one from the latest submit, since each tap overwrites the field before
            // its request.
            User.login(it, uuid)
            // apply writes in the background; the commit in User.login has already stored the
            // user.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("username", name.textString()).apply()
            startActivity(Intent(this, EmitInfoActivity::class.java))
            finish()
        }
        findViewById<View>(R.id.login_submit).setOnClickListener {
            uuid = UUID.randomUUID().toString()
            userViewModel.login_ase_test(name.textString(), password.textString(), uuid)
        }
    }
}
