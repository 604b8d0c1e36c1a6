/*
 * Helper functions for the app's screens. They read the device id and app version, build the list
 * of installed apps plus three fixed routing entries, and hide views. Extensions set up the
 * toolbar, check phone-number format, load images through Glide and toggle password visibility.
 */
package com.bravilin.shadowsocksr.newapp.ext

import android.content.pm.PackageManager
import android.provider.Settings
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bravilin.shadowsocksr.R
import com.bravilin.shadowsocksr.ShadowsocksApplication
import com.bravilin.shadowsocksr.newapp.data.AppPackageEntity
import com.bravilin.shadowsocksr.newapp.widget.CustomToolBar
import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.hgj.mvvmhelper.base.appContext
import me.hgj.mvvmhelper.ext.gone
import me.hgj.mvvmhelper.ext.textString

fun getDeviceId(): String {
    // Reads the ANDROID_ID secure setting through the application context.
    return Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
}


/**
 * Runs the package query on the IO dispatcher and pairs each package name with its label. If
 * anything throws, the stack trace is printed and the entries added so far are returned, possibly
 * without the fixed entries.
 */
suspend fun getPkgListNew():MutableList<AppPackageEntity>{
    var pkgList= mutableListOf<AppPackageEntity>()
    withContext(Dispatchers.IO) {
        try {
            var packages =
                ShadowsocksApplication.app.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            for (pkgInfo in packages) {
                val packageName = pkgInfo.packageName
                val appName =
                    ShadowsocksApplication.app.packageManager.getApplicationLabel(pkgInfo.applicationInfo).toString()

                pkgList.add(AppPackageEntity(packageName, appName))
            }
            // Fixed entries appended after the installed apps
            pkgList.add(AppPackageEntity("zhineng", "全局加速"))
            pkgList.add(AppPackageEntity("haiwai", "加速海外"))
            pkgList.add(AppPackageEntity("guonei", "加速国内"))
        }catch (error:Throwable){
            error.printStackTrace()
        }
    }
    return pkgList
}
/**
 * Returns the app's versionName, or an empty string if the package lookup fails.
 */
fun getVersion(): String {
    return try {
        val manager = appContext.packageManager
        val info = manager.getPackageInfo(
            appContext.packageName, 0
        )
        info.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}
/**
 * Null arguments are skipped, so optional views can be passed directly.
 */
fun inVisibleViews(vararg views: View?) {
    for (view in views) {
        if (view != null) {
            view.gone()
        }
    }
}
/**
 * Clears the centered title and shows titleStr as the toolbar title. onBack receives this toolbar,
 * and the toolbar is returned for chaining.
 */
fun CustomToolBar.initBack(
    titleStr: String = "标题",
    @DrawableRes i: Int = R.drawable.ic_back,
    onBack: (CustomToolBar) -> Unit
): CustomToolBar {
    this.setCenterTitle("")
    this.baseToolBar.setNavigationIcon(i)
    this.baseToolBar.title= titleStr
    this.baseToolBar.setNavigationOnClickListener {
        onBack(this)
    }
    return this
}
fun String.isPhone(): Boolean {
    // matches() requires the whole string to fit, so there are 11 digits with an optional leading
    // 0. For example, "13812345678" and "013812345678" pass, while "12812345678" fails.
    val regex = Regex("0?(13|14|15|16|17|18|19)[0-9]{9}")
    return matches(regex)
}
fun ImageView.loadImg(url:String) {
   Glide.with(context).load(url).into(this)
}
fun EditText.showPwd(isVisible:Boolean) {
    inputType = if (isVisible)
        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    else
        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
    // Puts the cursor back at the end of the text after the input type changes.
    setSelection(textString().length)
}
