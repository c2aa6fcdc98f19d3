package com.callavia.android.mainactivity.repository

import com.android.volley.Response
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mainactivity.model.WeatherAlert
import com.google.android.gms.tasks.OnCompleteListener
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/* The listeners that turn the answers into this package's repositories' results and resume them */

/** Resumes with the JSON array of the answer as a List of T */
private inline fun <reified T> listResponseListener(continuation: Continuation<List<T>>) =
    Response.Listener<String> { response ->
        val type = TypeToken.getParameterized(List::class.java, T::class.java).type
        continuation.resume(Gson().fromJson<List<T>>(response, type))
    }

/** Resumes with the "success" value of the answer */
private fun successResponseListener(continuation: Continuation<Boolean>) =
    Response.Listener<String> { response ->
        continuation.resume(JsonParser.parseString(response).asJsonObject["success"].asBoolean)
    }

fun setVideoMarkerResponseListener(continuation: Continuation<Unit>) =
    Response.Listener<String> { continuation.resume(Unit) }

/** The address service answers with plain text */
fun getPublicIpResponseListener(continuation: Continuation<String>) =
    Response.Listener<String> { response -> continuation.resume(response) }

/** Resumes with the profile's versions, each as its number and name */
fun getAppManProfilesResponseListener(continuation: Continuation<List<Pair<Int, String>>>) =
    Response.Listener<String> { response ->
        continuation.resume(JsonParser.parseString(response).asJsonArray.map {
            val version = it.asJsonObject
            Pair(version["version"].asInt, version["name"].asString)
        })
    }

fun getRecentMarkersResponseListener(continuation: Continuation<List<Marker>>) = listResponseListener(continuation)

fun getHourlyWeatherResponseListener(continuation: Continuation<List<HourlyWeather>>) = listResponseListener(continuation)

fun getDailyWeatherResponseListener(continuation: Continuation<List<DailyWeather>>) = listResponseListener(continuation)

fun getWeatherAlertsResponseListener(continuation: Continuation<List<WeatherAlert>>) = listResponseListener(continuation)

fun registerFirebaseTokenResponseListener(continuation: Continuation<Boolean>) = successResponseListener(continuation)

fun updateFirebaseTokenResponseListener(continuation: Continuation<Boolean>) = successResponseListener(continuation)

fun getSubscribedTopicsResponseListener(continuation: Continuation<List<NotificationTopic>>) = listResponseListener(continuation)

fun subscribeResponseListener(continuation: Continuation<Boolean>) = successResponseListener(continuation)

fun unsubscribeResponseListener(continuation: Continuation<Boolean>) = successResponseListener(continuation)

/**
 * Resumes with the token when the Task succeeds, and with its exception when it fails or is
 * cancelled, so that the caller never stays suspended.
 */
fun firebaseTokenCompleteListener(continuation: Continuation<String>) =
    OnCompleteListener<String> { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            continuation.resumeWithException(
                task.exception ?: CancellationException("The token request was cancelled")
            )
        }
    }
