package base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.network.AdminApiService
import app.ui.viewmodel.AdminViewModel

/** The builder account's requests; also the factory of the "my apps" view model. adminToken is the raw admin token. */
class AppRepository(val api: AdminApiService) : ViewModelProvider.Factory {

    /** query: skip, limit and search. */
    suspend fun getApps(adminToken: String, query: Map<String, String>) = api.getApps("Bearer $adminToken", query)

    suspend fun logout(adminToken: String) = api.logout("Bearer $adminToken")

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AdminViewModel(this) as T
}
