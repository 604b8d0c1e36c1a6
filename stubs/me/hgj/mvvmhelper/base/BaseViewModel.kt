// Stand-in for MvvmHelper's BaseViewModel (an AAR no registry here serves): a ViewModel whose
// loading value asks its screen to show (a message) or hide (null) the loading indicator.
package me.hgj.mvvmhelper.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    val loading = MutableLiveData<String?>()
}
