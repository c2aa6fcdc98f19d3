/*
 * Fetches an article and its related content from the editorial web service as suspend calls over
 * Volley. Each method builds a URI under the shared base URL, pairs it with the coroutine
 * continuation and a listener in a VolleyGetRequest, and queues it. The listener resumes the
 * coroutine with the response body parsed by Gson into Article or Search.
 */
package com.callavia.android.articledetail

import android.net.Uri
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.callavia.android.articledetail.model.Article
import com.callavia.android.search.model.Search
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Repository implementation for retrieving data relating to the article
 */
class ArticleDetailRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) :
    ArticleDetailRepository {

    private val baseUrl = "https://news.example/tncms/webservice/v1"

    /**
     * Retrieves the article
     *
     * @param {String} id The article id
     *
     * @returns {Article}
     */
    override suspend fun getArticle(id: String): Article = suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                // Parsing runs inside the listener, so the caller receives a typed Article rather
                // than raw JSON.
                continuation.resume(Gson().fromJson(response, Article::class.java))
            }
        }

        val uri = Uri.parse("$baseUrl/editorial/get/")
            .buildUpon()
            .appendQueryParameter("id", id)
            .appendQueryParameter("app_content", "true")
            .appendQueryParameter("published_only", "true")
            .build()

        Log.d("url", uri.toString())

        val getRequest =
            VolleyGetRequest(
                uri,
                continuation,
                listener
            )

        // The caller stays suspended until the queued request resumes the continuation.
        requestQueue.add(getRequest)
    }

    /**
     * Retrieves the related articles
     *
     * @param {String} keys The keywords
     * @param {String?} collectionID The id of the collection
     * @param {Int} length Number of returned elements
     *
     * @returns {Search}
     */
    override suspend fun getRelatedContent(keys: String, collectionID: String?, length: Int): Search = suspendCoroutine { continuation ->
        val listener = object : Response.Listener<String> {
            override fun onResponse(response: String) {
                continuation.resume(Gson().fromJson(response, Search::class.java))
            }
        }

        val builder = Uri.parse("$baseUrl/editorial/search/").buildUpon()
        // With a collection id, the search is limited to that collection, and a length of zero or
        // less sends no l parameter.
        if (collectionID != null) {
            builder.appendQueryParameter("col", collectionID)
            if (length > 0) {
                builder.appendQueryParameter("l", length.toString())
            }
        } else {
            // Without a collection, recommendations across the four listed content types are
            // requested instead.
            builder.appendQueryParameter("recommend", "true")
            builder.appendQueryParameter("t", "article,video,audio,collection")
        }
        // An empty keys string adds no c[] parameter; for example, keys "storm" with no collection
        // yields recommend=true&t=...&c%5B%5D=storm once encoded.
        if (keys.isNotEmpty()) {
            builder.appendQueryParameter("c[]", keys)
        }
        val uri = builder.build()

        val getRequest = VolleyGetRequest(uri, continuation, listener)

        requestQueue.add(getRequest)
    }
}
