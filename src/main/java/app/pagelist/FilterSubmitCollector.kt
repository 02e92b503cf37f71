package app.pagelist

import app.util.AppLog
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emitted value must be a GetAllPagesResponseList, otherwise the cast throws.
 */
private class FilterSubmitCollector(
    private val fragment: PageDetailFragment
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        val myApp = value as GetAllPagesResponseList
        AppLog.log("Inside submit list")
        fragment.showContent(myApp)
    }
}
