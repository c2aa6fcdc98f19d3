/*
 * Runs each repository job once, in order, against a StandInServer started on the shipped data
 * file, and prints what each returns. All jobs share one Volley RequestQueue that reaches the
 * server through its URL rewriter. Later calls take their input from earlier results: the profile
 * names the main and live urls, the section names its feed, and the push token feeds the
 * notification calls. Those run as register, subscribe, refresh, and then the calls that use the
 * refreshed token.
 */
package example

import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.callavia.android.appsetup.ConfigRepositoryImpl
import com.callavia.android.articledetail.ArticleDetailRepositoryImpl
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tncms.DATA_FILE
import tncms.StandInServer
import java.io.File

/** Calls every job once against the webservice stand-in, under Robolectric: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun runEveryJob() = runBlocking {
        val server = StandInServer(File(DATA_FILE)).start()
        // NoCache sends every request on to the server, and the rewriter redirects the
        // news.example and ipify urls there. The queue has to be started before any job runs, or
        // no request is dispatched.
        val queue = RequestQueue(NoCache(), BasicNetwork(HurlStack(server.rewriter))).apply { start() }

        val config = ConfigRepositoryImpl(queue)
        // In the tests, version 0 yields the highest profile version; its "main" and "live" fields
        // are read below.
        val profile = JsonParser.parseString(config.getProfile(0)).asJsonObject
        println("1 profile: $profile")
        println("2 main config: ${config.getMainConfig(profile["main"].asString)}")
        val section = config.getSectionConfig("news")
        println("3 section config: $section")
        println("4 section feed: ${config.getSectionFeed(section.feed)}")
        println("5 live schedule: ${config.getLiveVideoSchedule(profile["live"].asString)}")

        val articles = ArticleDetailRepositoryImpl(queue)
        println("6 article: ${articles.getArticle("a1")}")
        println("7 related: ${articles.getRelatedContent("council", "news", 1)}")

        val main = MainRepositoryImpl(queue)
        // The marker is set before the markers are read, so the recent list starts with a2 at 95.
        main.setVideoMarker("a2", 95L, "viewer")
        println("8 set marker: a2 at 95 seconds")
        println("9 recent markers: ${main.getRecentMarkers("viewer")}")
        println("10 public IP: ${main.getPublicIp()}")
        println("11 profile versions: ${main.getAppManProfiles("YOUR_PROFILE_ID")}")

        val weather = WeatherRepositoryImpl(queue)
        println("12 hourly: ${weather.getHourlyWeather("68102")}")
        println("13 daily: ${weather.getDailyWeather("68102")}")
        println("14 alerts: ${weather.getWeatherAlerts("68102")}")

        val notifications = NotificationRepositoryImpl(queue)
        val token = notifications.getFirebaseToken()
        println("15 push token: $token")
        println("16 register: ${notifications.registerFirebaseToken(token)}")
        println("19 subscribe: ${notifications.subscribe(token, "breaking")}")
        // The refresh moves the token's subscriptions to "$token-new", so the last two calls must
        // use the new token; the old one is no longer registered.
        println("17 refresh: ${notifications.updateFirebaseToken(token, "$token-new")}")
        println("18 topics: ${notifications.getSubscribedTopics("$token-new")}")
        println("19 unsubscribe: ${notifications.unsubscribe("$token-new", "breaking")}")

        // Stops the queue's dispatcher threads and then releases the server's port.
        queue.stop()
        server.stop()
    }
}
