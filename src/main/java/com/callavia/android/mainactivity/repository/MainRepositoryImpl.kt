/*
 * Implements MainRepository by turning each suspend call into one network request. Each method
 * suspends with suspendCoroutine, builds a URL or form, and passes the continuation, along with a
 * listener built from that same continuation, to a VolleyGetRequest or VolleyPostRequest. It then
 * adds that request to the shared RequestQueue. The caller stays suspended until that continuation
 * is resumed, and resuming it twice throws IllegalStateException, so the request and listener
 * together must resume it exactly once. Three calls use paths under baseUrl, while getPublicIp
 * goes to a separate public address.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.callavia.android.feed.model.Marker
import com.callavia.android.utilities.network.VolleyGetRequest
import com.callavia.android.utilities.network.VolleyPostRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
): MainRepository{

    /**
     * Shared prefix for the marker and profile endpoints; every path appended to it starts with a
     * slash, so the prefix itself must not end in one.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1"
    override suspend fun setVideoMarker(assetId: String, timestamp: Long, authToken: String): Unit = suspendCoroutine{ continuation ->
        val listener = setVideoMarkerResponseListener(continuation)

        // Sent as a POST form body rather than query parameters; timestamp is only converted to
        // text under the seconds key, with no unit change, so 95L is sent as "95".
        val form = mapOf(
            "authtoken" to authToken,
            "asset_id" to assetId,
            "seconds" to timestamp.toString()
        )

        val request = VolleyPostRequest(
           url = "$baseUrl/video/set_marker/",
            body = form,
            continuation = continuation,
            listener = listener
        )

        requestQueue.add(request)
    }

    override suspend fun getPublicIp(): String  = suspendCoroutine{ continuation ->

        val ipResponseListener = getPublicIpResponseListener(continuation)

        val uri = Uri.parse("https://api.ipify.org").buildUpon().build()

        val request = VolleyGetRequest(
            url = uri,
            continuation = continuation,
            listener = ipResponseListener
        )

        requestQueue.add(request)
    }

    override suspend fun getAppManProfiles(profile: String): List<Pair<Int, String>> = suspendCoroutine{ continuation->
        val listener = getAppManProfilesResponseListener(continuation)

        val uri = Uri.parse("$baseUrl/app/profile_versions/")
            .buildUpon()
            .appendQueryParameter("id", profile)
            .build()

        val request = VolleyGetRequest(
            url = uri,
            continuation = continuation,
            listener = listener
        )

        requestQueue.add(request)
    }

    override suspend fun getRecentMarkers(authToken: String): List<Marker> = suspendCoroutine{ continuation ->
        val listener = getRecentMarkersResponseListener(continuation)

        val url = Uri.parse("$baseUrl/video/get_recent_markers/")
            .buildUpon()
            .appendQueryParameter("authtoken", authToken)
            .build()

        val request = VolleyGetRequest(
            url = url,
            continuation = continuation,
            listener = listener
        )

        requestQueue.add(request)
    }

}
