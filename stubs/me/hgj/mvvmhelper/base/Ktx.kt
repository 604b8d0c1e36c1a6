// Stand-in for MvvmHelper's appContext: the running Application, as Android's ActivityThread knows it.
package me.hgj.mvvmhelper.base

import android.app.Application

val appContext: Application
    get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
