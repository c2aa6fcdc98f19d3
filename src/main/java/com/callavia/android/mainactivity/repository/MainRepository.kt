package com.callavia.android.mainactivity.repository

import com.callavia.android.feed.model.Marker

/** The main screen's video markers, public address and profile versions */
interface MainRepository {
    suspend fun setVideoMarker(assetId: String, timestamp: Long, authToken: String)
    suspend fun getPublicIp(): String
    suspend fun getAppManProfiles(profile: String): List<Pair<Int, String>>
    suspend fun getRecentMarkers(authToken: String): List<Marker>
}
