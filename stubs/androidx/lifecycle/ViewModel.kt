// Stand-in for androidx.lifecycle's ViewModel, viewModelScope and ViewModelProvider (AARs no
// registry here serves): one view model per class and owning activity, whose scope ends with it.
package androidx.lifecycle

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class ViewModel {
    val viewModelScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    protected open fun onCleared() {}

    internal fun clear() {
        viewModelScope.cancel()
        onCleared()
    }
}

class ViewModelProvider(private val owner: AppCompatActivity) {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> get(modelClass: Class<T>): T =
        owner.viewModels.getOrPut(modelClass) { modelClass.getDeclaredConstructor().newInstance() } as T
}
