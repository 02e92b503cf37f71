package app.network

import app.k9cineblog.android.network.response.ErrorBody

/**
 * The outcome of a request: its data, or the failure (isNetworkError for a timeout, the HTTP code
 * and error body when the server answered, and the message to show).
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Failure<out T>(
        val isNetworkError: Boolean,
        val code: Int?,
        val errorBody: ErrorBody?,
        val errorMessage: String = ""
    ) : ApiResult<T>()
}
