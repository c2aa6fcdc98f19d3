package com.callavia.android.mainactivity.model

/** One hour of the forecast */
data class HourlyWeather(val time: String, val temperature: Int, val conditions: String)
