package com.callavia.android.appsetup.model

/** A push notification topic, and whether the token asked about is subscribed to it */
data class NotificationTopic(val id: String, val title: String, val subscribed: Boolean)
