/*
 * Suspending forecast and alert lookups by zipcode; in the tests an empty zipcode reaches the
 * caller as a VolleyError with status 400.
 */
package com.callavia.android.mainactivity.repository

import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mainactivity.model.WeatherAlert

/** The forecast and alerts for a zipcode */
interface WeatherRepository {
    suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>
    suspend fun getDailyWeather(zipcode: String): List<DailyWeather>
    suspend fun getWeatherAlerts(zipcode: String): List<WeatherAlert>
}
