/*
 * Implements WeatherRepository with three lookups keyed by a zip code, each sending one GET under
 * baseUrl through the injected RequestQueue. Every method suspends with suspendCoroutine, builds
 * the Uri, and passes the continuation to both the VolleyGetRequest and a listener made from it.
 * The caller resumes only when that continuation is resumed, which must happen exactly once. The
 * hourly and daily forecasts share one path, while alerts use their own.
 */
package com.callavia.android.mainactivity.repository

import android.net.Uri
import com.android.volley.RequestQueue
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.utilities.network.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
): WeatherRepository{

    private val baseUrl = "https://news.example/tncms/webservice/v1"
    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> = suspendCoroutine { continuation ->
        val listener = getHourlyWeatherResponseListener(continuation)

        // Hourly and daily lookups share the forecast path and are told apart by type; the period
        // values are fixed strings sent unchanged, and only the daily request adds a vendor
        // parameter.
        val hourlyWeatherUri =
            Uri.parse("$baseUrl/weather/forecast/")
                .buildUpon()
                .appendQueryParameter("type", "hourly")
                .appendQueryParameter("period", "48")
                .appendQueryParameter("zipcode", zipcode)
                .build()

        val request = VolleyGetRequest(
            url = hourlyWeatherUri,
            continuation = continuation,
            listener = listener
        )
        requestQueue.add(request)

    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> = suspendCoroutine{ continuation ->
        val listener = getDailyWeatherResponseListener(continuation)

        // Parameters appear in the order appended, giving
        // ?vendor=noaa&type=daily&period=7&zipcode= followed by the encoded zip code.
        val dailyWeatherUri =
            Uri.parse("$baseUrl/weather/forecast/")
                .buildUpon()
                .appendQueryParameter("vendor", "noaa")
                .appendQueryParameter("type", "daily")
                .appendQueryParameter("period", "7")
                .appendQueryParameter("zipcode", zipcode)
                .build()

        val request = VolleyGetRequest(
            url = dailyWeatherUri,
            continuation = continuation,
            listener = listener
        )
        requestQueue.add(request)

    }

    override suspend fun getWeatherAlerts(zipcode: String): List<WeatherAlert> = suspendCoroutine{ continuation ->
        val listener = getWeatherAlertsResponseListener(continuation)

        // Alerts take only the zip code; an empty zipcode is still sent, as zipcode= with no
        // value.
        val weatherAlertUri =
            Uri.parse("$baseUrl/weather/alerts/")
                .buildUpon()
                .appendQueryParameter("zipcode", zipcode)
                .build()

        val request = VolleyGetRequest(
            url = weatherAlertUri,
            continuation = continuation,
            listener = listener
        )

        requestQueue.add(request)

    }

}
