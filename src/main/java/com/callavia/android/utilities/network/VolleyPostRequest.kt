package com.callavia.android.utilities.network

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.Continuation

/** A POST request that sends body as its form; otherwise as VolleyGetRequest */
class VolleyPostRequest<T>(
    url: String,
    private val body: Map<String, String>,
    continuation: Continuation<T>,
    listener: Response.Listener<String>
) : StringRequest(Method.POST, url, listener, errorListener(continuation)) {

    override fun getParams(): Map<String, String> = body
}
