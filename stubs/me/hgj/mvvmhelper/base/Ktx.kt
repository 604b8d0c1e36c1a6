// Stand-in for MvvmHelper's a(): the running Application, as Android's ActivityThread knows it.
package me.hgj.mvvmhelper.base

import android.app.Application

fun a(): Application =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
