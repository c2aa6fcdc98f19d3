package com.callavia.android.appsetup

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callavia.android.appsetup.model.Config
import com.callavia.android.appsetup.model.LiveSchedule
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The implementation of the configuration of the app
 */
class ConfigRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : ConfigRepository {

    private val baseUrl = "https://news.example/tncms/webservice/v1"

    /**
     * Queries the profile
     *
     * @param {Int} versionSelected The version to request, or 0 for the default one
     *
     * @returns {String}
     */
    override suspend fun getProfile(versionSelected: Int): String =
        suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(response)
            }
        }

        val builder =
            Uri.parse("$baseUrl/app/config/").buildUpon()
        builder.appendQueryParameter("id", "YOUR_PROFILE_ID")
        builder.appendQueryParameter("platform", "android")
        // Zero leaves the version parameter out entirely, so the server picks its default profile
        // version. Any other value, including a negative one, is sent as given.
        if (versionSelected != 0) {
            builder.appendQueryParameter("version", versionSelected.toString())
        }
        val uri = builder.build()

        // The continuation goes to the request as well as the listener. Between them it must be
        // resumed only once, because suspendCoroutine throws on a second resume.
        val getRequest = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(getRequest)

    }

    /**
     * Queries a profile configuration
     *
     * @param {String} suffix The profile configuration path or full url
     *
     * @returns {String}
     */
    override suspend fun getMainConfig(suffix: String): String = suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(response)
            }
        }

        // Relative paths are resolved against the site host
        val host = if (suffix.contains("http")) "" else "https://news.example/"

        // "/index.json" is appended in both cases, so a suffix must not already end with it or
        // with a slash.
        val uri =
            Uri.parse("$host$suffix/index.json").buildUpon().build()

        val getRequest = VolleyGetRequest(uri, continuation, listener)

        requestQueue.add(getRequest)
    }

    /**
     * Queries for live video item in the app's configuration
     *
     * @param {String} url The url that queries the live video
     *
     * @return {List<LiveSchedule>}
     */
    override suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule> =
        suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // A TypeToken keeps the List element type, which erasure would otherwise drop.
                // Without it, Gson would not build LiveSchedule elements.
                val type = object : TypeToken<List<LiveSchedule>>() {}.type
                continuation.resume(Gson().fromJson<List<LiveSchedule>>(response, type))
            }
        }

        val uri = Uri.parse(url).buildUpon().build()

        val getRequest = VolleyGetRequest(uri, continuation, listener)

        requestQueue.add(getRequest)
    }

    /**
     * Querys the section feed
     *
     * @param {String} url The url that queries the section feed
     *
     * @returns {String}
     */
    override suspend fun getSectionFeed(url: String): String = suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(response)
            }
        }

        val uri = Uri.parse(url).buildUpon().build()

        val getRequest = VolleyGetRequest(uri, continuation, listener)

        requestQueue.add(getRequest)
    }

    /**
     * Queries for section configuration
     *
     * @param {String} id The configuration id
     *
     * @returns {Config}
     */
    override suspend fun getSectionConfig(id: String): Config = suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(Gson().fromJson(response, Config::class.java))
            }
        }

        // appendQueryParameter percent-encodes the caller's id, so reserved characters in it
        // cannot break the query string.
        val builder = Uri.parse("$baseUrl/app/section/").buildUpon()
        builder.appendQueryParameter("profile_id", "YOUR_PROFILE_ID")
        builder.appendQueryParameter("platform", "android")
        builder.appendQueryParameter("id", id)
        val uri = builder.build()

        val getRequest = VolleyGetRequest(uri, continuation, listener)

        requestQueue.add(getRequest)

    }
}
