package base

import app.k9cineblog.android.network.response.ErrorBody
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.ApiResult
import retrofit2.HttpException
import logging.AppLogger
import java.net.SocketTimeoutException

/**
 * BaseRepository is an abstract class that provides a safe API call wrapper for network requests.
 */
abstract class BaseRepository {
    companion object {
        /**
         * The function is marked as "suspend" because it may be a long-running operation,
         * and it is executed on the IO dispatcher to avoid blocking the calling coroutine.
         * When the function is called, it will suspend the coroutine until the network request is complete,
         * then resume the coroutine with the result.
         */
        suspend fun <T> safeApiCall(apiCall: suspend () -> T): ApiResult<T> {
            // The whole call, including error parsing, runs on the IO dispatcher. The result is
            // delivered back on the caller's context.
            return withContext(Dispatchers.IO) {
                // Every Throwable is turned into an ApiResult, so callers never see an exception
                // from apiCall.
                try {
                    // Make the API call and return the result
                    ApiResult.Success(apiCall())
                } catch (exception: Throwable) {
                    exception.printStackTrace()
                    when (exception) {
                        is HttpException -> {
                            // Any failure reading or parsing the error body lands in the outer
                            // catch below, which keeps the HTTP code.
                            try {
                                // Parse the error body from the response
                                val errorResponseJson = Gson().fromJson(
                                    exception.response()?.errorBody()?.charStream(),
                                    ErrorBody::class.java
                                )
                                // Message precedence is: the first entry of errors, then the
                                // top-level message, then no message.
                                try {
                                    // Check if the first error message is null or empty
                                    if (errorResponseJson.errors?.firstOrNull()?.message
                                            .isNullOrEmpty()
                                    ) {
                                        // If it is, check if the message is not empty
                                        if (errorResponseJson.message.isNotEmpty()) {
                                            // If the message is not empty, return the error response with the message
                                            ApiResult.Failure(
                                                false,
                                                exception.code(),
                                                errorResponseJson,
                                                errorResponseJson.message
                                            )
                                        } else {
                                            // If the message is empty, return the error response without the message
                                            ApiResult.Failure(
                                                false,
                                                exception.code(),
                                                errorResponseJson
                                            )
                                        }
                                    } else {
                                        // Otherwise return the error response with the first error message
                                        ApiResult.Failure(
                                            false,
                                            exception.code(),
                                            errorResponseJson,
                                            errorResponseJson.errors?.firstOrNull()?.message
                                                .orEmpty()
                                        )
                                    }
                                } catch (ex: Exception) {
                                    // If an exception occurs while parsing the errors, return the error response without the message
                                    ApiResult.Failure(false, exception.code(), errorResponseJson)
                                }
                            } catch (ex: Exception) {
                                // The result carries the HTTP code but no body.
                                AppLogger.log("----->", exception.toString())
                                // Return an error response with a null message
                                ApiResult.Failure(false, exception.code(), null)
                            }
                        }

                        is SocketTimeoutException -> {
                            // Return an error response with a timeout exception
                            ApiResult.Failure(true, null, null)
                        }

                        else -> {
                            // Return an error response with a null message
                            AppLogger.log("------->", exception.toString())
                            ApiResult.Failure(false, null, null)
                        }
                    }
                }
            }
        }
    }

}
