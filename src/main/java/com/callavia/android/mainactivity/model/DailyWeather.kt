package com.callavia.android.mainactivity.model

/** One day of the forecast */
data class DailyWeather(val date: String, val high: Int, val low: Int, val conditions: String)
