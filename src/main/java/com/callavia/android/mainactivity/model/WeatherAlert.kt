package com.callavia.android.mainactivity.model

/** A weather alert issued for a zipcode */
data class WeatherAlert(val title: String, val description: String)
