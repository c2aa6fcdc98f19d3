package com.callavia.android.utilities.network

import android.net.Uri
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * A GET request whose answer goes to the listener as a String. Volley calls the listener or the
 * error listener, so the continuation is resumed once: there, or here with the VolleyError.
 */
class VolleyGetRequest<T>(
    url: Uri,
    continuation: Continuation<T>,
    listener: Response.Listener<String>
) : StringRequest(Method.GET, url.toString(), listener, errorListener(continuation))

/** Resumes the continuation with the request's VolleyError */
internal fun <T> errorListener(continuation: Continuation<T>) =
    Response.ErrorListener { error -> continuation.resumeWithException(error) }
