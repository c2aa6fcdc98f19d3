package com.callavia.android.feed.model

import com.google.gson.annotations.SerializedName

/** How far into a video asset the viewer got, in seconds */
data class Marker(@SerializedName("asset_id") val assetId: String, val seconds: Long)
