package net.brirovel.data

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp calls exactly one of these methods, so the continuation is resumed once.
 */
class DomainResponseCallback(private val continuation: Continuation<String>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // The suspended caller receives the IOException itself.
        continuation.resumeWithException(e)
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        // Any HTTP status resumes with the body text; use closes the response afterwards. A failure
        // while reading the body resumes the caller with it, as onFailure does.
        response.use {
            val body = response.body!!
            continuation.resumeWith(runCatching { body.string() })
        }
    }
}
