package app.pagelist

import app.logging.AppLog
import app.models.MyAppItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every emitted value must be a MyAppItem, otherwise the cast throws.
 */
private class FilterSubmitCollector(
    private val fragment: PageDetailFragment
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        val myApp = value as MyAppItem
        AppLog.log("Inside submit list")
        fragment.getBinding().items.submitList(myApp)
    }
}
