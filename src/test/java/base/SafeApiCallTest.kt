/*
 * Checks how safeApiCall turns the outcome of a request block into an ApiResult. A returned value
 * becomes Success carrying that value. A Retrofit HttpException becomes a Failure with the HTTP
 * status and a message read from the JSON error body. A SocketTimeoutException is marked as a
 * network error, while any other IOException gives a Failure with no code or body.
 */
package base

import app.network.ApiResult
import base.BaseRepository.Companion.safeApiCall
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

/** The error mapping every request goes through. */
@RunWith(RobolectricTestRunner::class)
class SafeApiCallTest {
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    /**
     * Casts to Failure, so a block that wrongly maps to Success fails the test with a
     * ClassCastException.
     */
    private fun failure(error: Throwable) =
        runBlocking { safeApiCall<Any> { throw error } } as ApiResult.Failure

    @Test
    fun successCarriesTheData() {
        assertEquals("ok", (runBlocking { safeApiCall { "ok" } } as ApiResult.Success).data)
    }

    @Test
    fun httpErrorsTakeTheFirstErrorThenTheMessage() {
        // The body has both a top-level "Invalid" and an errors list, and the first entry of the
        // list wins.
        val first = failure(httpError(422, """{"message":"Invalid","errors":[{"message":"Password too short"}]}"""))
        assertEquals(422, first.code)
        assertEquals("Password too short", first.errorMessage)
        // With no errors list, the top-level message is used and the parsed body stays in
        // errorBody.
        val message = failure(httpError(401, """{"message":"Unauthenticated."}"""))
        assertEquals(401, message.code)
        assertEquals("Unauthenticated.", message.errorMessage)
        assertEquals("Unauthenticated.", message.errorBody?.message)
    }

    @Test
    fun timeoutIsANetworkErrorAndOtherFailuresCarryNothing() {
        val timeout = failure(SocketTimeoutException())
        assertTrue(timeout.isNetworkError)
        // SocketTimeoutException is itself an IOException, so the timeout case is matched ahead of
        // this general one.
        val other = failure(IOException("reset"))
        assertEquals(false, other.isNetworkError)
        assertEquals(null, other.code)
        assertEquals(null, other.errorBody)
    }
}
