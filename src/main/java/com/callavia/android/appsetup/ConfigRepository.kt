package com.callavia.android.appsetup

import com.callavia.android.appsetup.model.Config
import com.callavia.android.appsetup.model.LiveSchedule

/** The configuration of the app: its profile, main and section configurations, feeds and live schedule */
interface ConfigRepository {
    suspend fun getProfile(versionSelected: Int): String
    suspend fun getMainConfig(suffix: String): String
    suspend fun getLiveVideoSchedule(url: String): List<LiveSchedule>
    suspend fun getSectionFeed(url: String): String
    suspend fun getSectionConfig(id: String): Config
}
