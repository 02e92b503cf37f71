/*
 * Reports the default network to LiveData: start registers this callback, onAvailable posts true,
 * onLost posts false and stop unregisters. networkState stays null until the first callback.
 */
package remote

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.MutableLiveData

/** Watches the device's default network once started; networkState is true while one is up. */
class NetworkManager(context: Context) : ConnectivityManager.NetworkCallback() {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkState = MutableLiveData<Boolean?>()

    /**
     * Uses postValue because the callbacks do not arrive on the main thread.
     */
    override fun onAvailable(network: Network) = networkState.postValue(true)

    override fun onLost(network: Network) = networkState.postValue(false)

    fun start() = connectivityManager.registerDefaultNetworkCallback(this)

    /**
     * Call only after start; unregistering a callback that was never registered throws.
     */
    fun stop() = connectivityManager.unregisterNetworkCallback(this)
}
