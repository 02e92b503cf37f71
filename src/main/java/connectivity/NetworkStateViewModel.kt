package connectivity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import remote.NetworkManager

/** The activity's network state: true when a network becomes available, false when it is lost. */
class NetworkStateViewModel(application: Application) : AndroidViewModel(application) {
    private val networkManager = NetworkManager(application).apply { start() }
    val networkState: LiveData<Boolean?> = networkManager.networkState

    override fun onCleared() = networkManager.stop()
}
