package com.callavia.android.appsetup.model

/** A section's configuration: its id, title and the url of its feed */
data class Config(val id: String, val title: String, val feed: String)
