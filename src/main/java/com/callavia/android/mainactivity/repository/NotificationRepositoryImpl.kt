/*
 * Implements NotificationRepository for push notification setup. Five calls each send one GET to
 * the same notification endpoint, told apart by the action query parameter, and each suspends
 * through suspendCoroutine until the continuation handed to both the VolleyGetRequest and its
 * listener is resumed. getFirebaseToken makes no HTTP request; it waits on the Firebase Messaging
 * token task and resumes through a completion listener. The register, token_refresh, topics,
 * subscribe and unsubscribe requests all carry the same profile parameter and share the injected
 * RequestQueue.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
): NotificationRepository{

    /**
     * Ends with a slash, so every call adds only query parameters onto this endpoint and never a
     * further path segment.
     */
    private val baseUrl = "https://news.example/tncms/webservice/v1/app/notification/"

    override suspend fun registerFirebaseToken(token: String): Boolean = suspendCoroutine{ continuation ->
        val responseListener = registerFirebaseTokenResponseListener(continuation)

        // appendQueryParameter percent-encodes each value, so values containing reserved
        // characters such as ':' or '&' reach the server as one parameter.
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "register")
            .appendQueryParameter("token", token)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(
            url = url,
            continuation = continuation,
            listener = responseListener
        )

        requestQueue.add(request)
    }

    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean = suspendCoroutine { continuation ->
        val listener = updateFirebaseTokenResponseListener(continuation)

        // Both tokens travel in a single request; an empty token is still sent, as a parameter
        // with an empty value such as old_token=.
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "token_refresh")
            .appendQueryParameter("old_token", oldToken)
            .appendQueryParameter("new_token", newToken)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(
            url = url,
            continuation = continuation,
            listener = listener

        )
        requestQueue.add(request)
    }

    override suspend fun getSubscribedTopics(token: String): List<NotificationTopic> = suspendCoroutine{continuation ->
        val listener = getSubscribedTopicsResponseListener(continuation)

        val url = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "topics")
            .appendQueryParameter("token", token)
            .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(
            url = url,
            continuation = continuation,
            listener = listener

        )
        requestQueue.add(request)
    }

    override suspend fun subscribe(token: String, topicId: String): Boolean = suspendCoroutine{ continuation ->
        val listener = subscribeResponseListener(continuation)

        // subscribe and unsubscribe build identical URLs apart from the action value, so a
        // parameter added to one is absent from the other unless added there too.
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "subscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(url = url,
            continuation = continuation,
            listener = listener
        )

        requestQueue.add(request)
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean = suspendCoroutine{ continuation ->
        val listener = unsubscribeResponseListener(continuation)

        val url= Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("action", "unsubscribe")
            .appendQueryParameter("token", token)
            .appendQueryParameter("topic", topicId)
            .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
            .build()

        val request = VolleyGetRequest(url = url,
            continuation = continuation,
            listener = listener)

        requestQueue.add(request)
    }

    /**
     * The completion listener built from the continuation must resume it exactly once, whether the
     * token task succeeds or fails; otherwise the caller stays suspended.
     */
    override suspend fun getFirebaseToken(): String = suspendCoroutine{ continuation ->
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(firebaseTokenCompleteListener(continuation))
    }

}
