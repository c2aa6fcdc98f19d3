package com.callavia.android.appsetup.model

/** A live video item, with its start and end times as the schedule gives them */
data class LiveSchedule(val title: String, val start: String, val end: String)
