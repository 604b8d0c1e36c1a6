// Stand-in for androidx.appcompat's AppCompatActivity (an AAR no registry here serves): an Activity
// that is a LifecycleOwner and keeps the view models that ViewModelProvider hands out for it.
package androidx.appcompat.app

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

open class AppCompatActivity : Activity(), LifecycleOwner {
    internal val viewModels = HashMap<Class<*>, ViewModel>()
    private val observers = ArrayList<LifecycleObserver>()
    private var state = Lifecycle.State.INITIALIZED

    override val lifecycle: Lifecycle = object : Lifecycle() {
        // In this stub, adding an observer replays no earlier events, unlike the library's
        // LifecycleRegistry, which brings a new observer up to the current state at once.
        override fun addObserver(observer: LifecycleObserver) { observers.add(observer) }
        override fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }
        override val currentState get() = state
    }

    private fun move(event: Lifecycle.Event) {
        state = event.targetState
        observers.toList().forEach { (it as? LifecycleEventObserver)?.onStateChanged(this, event) }
    }

    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); move(Lifecycle.Event.ON_CREATE) }
    override fun onStart() { super.onStart(); move(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); move(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { move(Lifecycle.Event.ON_PAUSE); super.onPause() }
    override fun onStop() { move(Lifecycle.Event.ON_STOP); super.onStop() }
    override fun onDestroy() {
        move(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModels.values.forEach { it.clear() }
        viewModels.clear()
        super.onDestroy()
    }
}
