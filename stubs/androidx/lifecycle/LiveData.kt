// Stand-in for androidx.lifecycle's LiveData / MutableLiveData / Observer (AARs no registry here
// serves): holds a value and hands each new one to its observers on the main thread while their
// owner is not destroyed.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

fun interface Observer<T> {
    fun onChanged(value: T)
}

open class LiveData<T> {
    private val observers = LinkedHashMap<Observer<in T>, LifecycleOwner>()
    private var version = 0
    private var data: Any? = null

    open val value: T?
        @Suppress("UNCHECKED_CAST") get() = data as T?

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // In this stub, any owner that is not destroyed gets values, even before it starts, while
        // the library delivers only while the owner is at least STARTED.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        observers[observer] = owner
        @Suppress("UNCHECKED_CAST")
        if (version > 0) observer.onChanged(data as T)
    }

    protected fun set(value: T?) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "setValue off the main thread" }
        data = value
        version++
        for ((observer, owner) in observers.entries.toList()) {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) observers.remove(observer)
            else @Suppress("UNCHECKED_CAST") observer.onChanged(value as T)
        }
    }

    protected fun post(value: T?) {
        Handler(Looper.getMainLooper()).post { set(value) }
    }
}

open class MutableLiveData<T> : LiveData<T>() {
    override var value: T?
        get() = super.value
        set(v) = set(v)

    fun postValue(value: T?) = post(value)
}
