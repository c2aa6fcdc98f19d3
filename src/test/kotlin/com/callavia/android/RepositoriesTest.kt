/*
 * Checks each repository job against a StandInServer on the shipped data file, comparing parsed
 * results and HTTP error statuses. JUnit builds a new instance for every test method, so these
 * field initializers start a fresh server and queue each time, and markers or registrations never
 * carry over between tests. Jobs run inside runBlocking, and a failed job's status is read off the
 * VolleyError that errorStatus catches.
 */
package com.callavia.android

import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.callavia.android.appsetup.ConfigRepositoryImpl
import com.callavia.android.appsetup.model.Config
import com.callavia.android.appsetup.model.LiveSchedule
import com.callavia.android.appsetup.model.NotificationTopic
import com.callavia.android.articledetail.ArticleDetailRepositoryImpl
import com.callavia.android.articledetail.model.Article
import com.callavia.android.feed.model.Marker
import com.callavia.android.mainactivity.model.DailyWeather
import com.callavia.android.mainactivity.model.HourlyWeather
import com.callavia.android.mainactivity.model.WeatherAlert
import com.callavia.android.mainactivity.repository.MainRepositoryImpl
import com.callavia.android.mainactivity.repository.NotificationRepositoryImpl
import com.callavia.android.mainactivity.repository.WeatherRepositoryImpl
import com.callavia.android.mainactivity.repository.firebaseTokenCompleteListener
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tncms.DATA_FILE
import tncms.StandInServer
import java.io.File
import kotlin.coroutines.suspendCoroutine

/** Each job, its repository joined to a RequestQueue as the example joins it, against a new stand-in */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    /**
     * Port 0 lets the system pick a free port; requests find it through the rewriter rather than a
     * fixed address.
     */
    private val server = StandInServer(File(DATA_FILE)).start()
    /**
     * Every request skips caching and is rewritten to this server; start() begins dispatching,
     * without which the suspended jobs would never resume.
     */
    private val queue = RequestQueue(NoCache(), BasicNetwork(HurlStack(server.rewriter))).apply { start() }
    private val config = ConfigRepositoryImpl(queue)
    private val articles = ArticleDetailRepositoryImpl(queue)
    private val main = MainRepositoryImpl(queue)
    private val weather = WeatherRepositoryImpl(queue)
    private val notifications = NotificationRepositoryImpl(queue)

    /**
     * Runs after each test, so every test's server port and queue threads are released before the
     * next instance starts its own.
     */
    @After
    fun stopStandIn() {
        queue.stop()
        server.stop()
    }

    /**
     * The config jobs return raw JSON text; this parses it so single fields can be checked,
     * failing if the text is not an object.
     */
    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    /** The HTTP status of the VolleyError that the job hands its caller */
    private fun errorStatus(job: suspend () -> Any) =
        assertThrows(VolleyError::class.java) { runBlocking { job() } }.networkResponse.statusCode

    // ConfigRepositoryImpl

    @Test
    fun profileIsTheHighestVersionOrTheOneAskedFor() = runBlocking {
        // Version 0 gives the highest version, whose main is a full url; version 1's main is a
        // path on the site.
        assertEquals("https://news.example/app/main/v2", json(config.getProfile(0))["main"].asString)
        assertEquals("app/main/v1", json(config.getProfile(1))["main"].asString)
    }

    @Test
    fun mainConfigTakesAPathOnTheSiteOrAFullUrl() = runBlocking {
        // Both forms reach the server: a path gives v1's main configuration with one section, and
        // a full url gives v2's with two.
        assertEquals(1, json(config.getMainConfig("app/main/v1"))["sections"].asJsonArray.size())
        assertEquals(2, json(config.getMainConfig("https://news.example/app/main/v2"))["sections"].asJsonArray.size())
    }

    @Test
    fun sectionConfigThenItsFeed() = runBlocking {
        // The section's feed url is fetched next, which for sports yields two items.
        val section = config.getSectionConfig("sports")
        assertEquals(Config("sports", "Sports", "https://news.example/app/feeds/sports.json"), section)
        assertEquals(2, json(config.getSectionFeed(section.feed))["items"].asJsonArray.size())
    }

    @Test
    fun liveScheduleIsParsed() = runBlocking {
        val schedule = config.getLiveVideoSchedule("https://news.example/app/live.json")
        // Index 1 is the schedule's second entry; its times stay Strings exactly as the data holds
        // them.
        assertEquals(LiveSchedule("Evening News", "2026-12-18T18:00", "2026-12-18T18:30"), schedule[1])
    }

    // ArticleDetailRepositoryImpl

    @Test
    fun articleIsParsed() = runBlocking {
        assertEquals(Article("a1", "Budget passes", "<p>The council voted 5-2.</p>"), articles.getArticle("a1"))
    }

    @Test
    fun unknownAndUnpublishedArticlesReachTheCallerAsVolleyErrors() {
        // An id that is not in the data and the unpublished a3 both end in a 404 VolleyError
        // thrown out of the suspended call.
        assertEquals(404, errorStatus { articles.getArticle("missing") })
        assertEquals(404, errorStatus { articles.getArticle("a3") })
    }

    @Test
    fun relatedContentInACollectionIsLimitedToLength() = runBlocking {
        // total counts every matching asset (two), while rows holds at most length of them, here
        // one.
        val search = articles.getRelatedContent("council", "news", 1)
        assertEquals(2, search.total)
        assertEquals(listOf("a1"), search.rows.map { it.id })
    }

    @Test
    fun relatedContentWithoutACollectionRecommendsTheListedTypes() = runBlocking {
        // With no collection, only a4 comes back for football, even though length allows five.
        assertEquals(listOf("a4"), articles.getRelatedContent("football", null, 5).rows.map { it.id })
    }

    // MainRepositoryImpl

    @Test
    fun markerSetIsTheFirstRecentMarker() = runBlocking {
        main.setVideoMarker("a2", 30L, "viewer")
        main.setVideoMarker("a4", 12L, "viewer")
        // Setting a2 again replaces its seconds and moves it to the newest place. The list
        // therefore runs newest first with one entry per asset: a2 at 95, then a4 at 12.
        main.setVideoMarker("a2", 95L, "viewer")
        assertEquals(listOf(Marker("a2", 95L), Marker("a4", 12L)), main.getRecentMarkers("viewer"))
    }

    @Test
    fun publicIpIsTheCallersAddress() = runBlocking {
        // The server answers with the caller's address, which over loopback is 127.0.0.1.
        assertEquals("127.0.0.1", main.getPublicIp())
    }

    @Test
    fun profileVersionsAreNumberAndName() = runBlocking {
        // Versions come back as number-to-name pairs in the data's order.
        assertEquals(listOf(1 to "Launch", 2 to "Election"), main.getAppManProfiles("YOUR_PROFILE_ID"))
    }

    // WeatherRepositoryImpl

    @Test
    fun hourlyWeatherIsParsed() = runBlocking {
        val hourly = weather.getHourlyWeather("68102")
        // Index 2 is the third hour in the data.
        assertEquals(HourlyWeather("2026-12-18T09:00", 29, "Cloudy"), hourly[2])
    }

    @Test
    fun dailyWeatherIsParsed() = runBlocking {
        assertEquals(
            listOf(DailyWeather("2026-12-18", 34, 19, "Cloudy"), DailyWeather("2026-12-19", 28, 12, "Snow")),
            weather.getDailyWeather("68102")
        )
    }

    @Test
    fun alertsAreParsedAndAnEmptyZipcodeIsAVolleyError() {
        assertEquals(
            listOf(WeatherAlert("Winter Storm Watch", "Snow possible Saturday.")),
            runBlocking { weather.getWeatherAlerts("68102") }
        )
        // The server treats an empty value as missing and refuses the request with 400.
        assertEquals(400, errorStatus { weather.getWeatherAlerts("") })
    }

    // NotificationRepositoryImpl

    @Test
    fun pushTokenIsTheMessagingToken() = runBlocking {
        // Reading result directly needs the Task to be complete already; the job must return that
        // same token.
        assertEquals(FirebaseMessaging.getInstance().token.result, notifications.getFirebaseToken())
    }

    @Test
    fun failedTokenTaskResumesWithItsException() {
        // This drives the listener with an already failed Task instead of a repository call.
        val failure = IllegalStateException("no network")
        val thrown = assertThrows(IllegalStateException::class.java) {
            runBlocking {
                // suspendCoroutine hands the continuation to the listener. The failed Task calls
                // the listener, whose resumeWithException makes runBlocking rethrow the failure.
                suspendCoroutine<String> { continuation ->
                    Tasks.forException<String>(failure).addOnCompleteListener(firebaseTokenCompleteListener(continuation))
                }
            }
        }
        // assertSame checks that the very exception object arrives, not a wrapper.
        assertSame(failure, thrown)
    }

    @Test
    fun registeredTokenListsTopicsWithItsSubscriptions() = runBlocking {
        // Registration comes first; every topic in the data is then listed, with subscribed set
        // for this token.
        assertTrue(notifications.registerFirebaseToken("device"))
        assertTrue(notifications.subscribe("device", "breaking"))
        assertEquals(
            listOf(NotificationTopic("breaking", "Breaking news", true), NotificationTopic("weather", "Weather", false)),
            notifications.getSubscribedTopics("device")
        )
    }

    @Test
    fun refreshKeepsSubscriptionsAndRefusesAnUnknownToken() = runBlocking {
        notifications.registerFirebaseToken("old")
        notifications.subscribe("old", "weather")
        // The refresh moves old's subscriptions to new, so weather is the only subscribed topic.
        assertTrue(notifications.updateFirebaseToken("old", "new"))
        assertEquals(listOf("weather"), notifications.getSubscribedTopics("new").filter { it.subscribed }.map { it.id })
        // The first refresh removed old, so a second refresh from it gives false.
        assertFalse(notifications.updateFirebaseToken("old", "newer"))
    }

    @Test
    fun subscribeAndUnsubscribeAreTrueOnlyWhenTheSubscriptionChanges() = runBlocking {
        // An unregistered token gives false rather than an error.
        assertFalse(notifications.subscribe("unregistered", "breaking"))
        notifications.registerFirebaseToken("device")
        notifications.subscribe("device", "breaking")
        // The second subscribe gives false because the token already holds the topic.
        assertFalse(notifications.subscribe("device", "breaking"))
        assertTrue(notifications.unsubscribe("device", "breaking"))
        // Unsubscribing a topic the token no longer holds gives false.
        assertFalse(notifications.unsubscribe("device", "breaking"))
    }
}
