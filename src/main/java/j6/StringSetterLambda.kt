/*
 * Stores each string it receives in AppLog.savedValue, replacing the previous one.
 */
package j6

import app.util.AppLog

object StringSetterLambda : (String) -> Unit {
    override fun invoke(value: String) {
        AppLog.savedValue = value
    }
}
