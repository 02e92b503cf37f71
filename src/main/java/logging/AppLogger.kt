/*
 * Thin wrappers over android.util.Log, each taking its tag from the caller; log and logDebug both
 * write at debug level.
 */
package logging

import android.util.Log

object AppLogger {
    fun log(tag: String, msg: String) = Log.d(tag, msg)

    fun logDebug(tag: String, msg: String) = Log.d(tag, msg)

    fun info(tag: String, msg: String) = Log.i(tag, msg)

    fun logError(tag: String, msg: String, e: Throwable) = Log.e(tag, msg, e)
}
