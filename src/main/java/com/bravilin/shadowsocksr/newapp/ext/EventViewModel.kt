package com.bravilin.shadowsocksr.newapp.ext

import androidx.lifecycle.MutableLiveData

/** App-wide events. */
object EventViewModel {
    /** Fires whenever the app or node that the tunnel runs for changes. */
    val emitEvent = MutableLiveData<Boolean>()
}
