/*
 * View-model state that outlives configuration changes: apps holds package and name pairs, and
 * appListLiveData holds the app list for observers.
 */
package com.bravilin.shadowsocksr.newapp.viewmodel

import androidx.lifecycle.MutableLiveData
import com.bravilin.shadowsocksr.newapp.data.AppEntity
import com.bravilin.shadowsocksr.newapp.data.AppPackageEntity
import me.hgj.mvvmhelper.base.BaseViewModel

class GameListViewModel : BaseViewModel() {
    var apps: MutableList<AppPackageEntity> = mutableListOf()
    val appListLiveData = MutableLiveData<ArrayList<AppEntity>>()
}
