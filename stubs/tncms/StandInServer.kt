/*
 * Stand-in for the webservice at https://news.example and the address service at https://api.ipify.org,
 * which can't be reached here: an HTTP server on 127.0.0.1 that answers by the rules in ../shared/API.md
 * from a JSON data file, and keeps what callers send in memory.
 */
package tncms

import com.android.volley.toolbox.HurlStack
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

const val DATA_FILE = "stubs/tncms/data.json"

private class Failure(val status: Int, message: String) : Exception(message)

class StandInServer(dataFile: File, port: Int = 0) {

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** authtoken to the seconds of each asset, the latest set last */
    private val markers = HashMap<String, LinkedHashMap<String, Long>>()

    /** "profile token" of each registered token to its topics */
    private val registered = HashMap<String, MutableSet<String>>()

    val address get() = "http://127.0.0.1:${server.address.port}"

    /** Points a HurlStack at this server */
    val rewriter = HurlStack.UrlRewriter { url ->
        url.replaceFirst(Regex("^https://news\\.example"), address)
            .replaceFirst(Regex("^https://api\\.ipify\\.org"), "$address/ipify")
    }

    fun start() = apply {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (status, body) = try {
            synchronized(this) { 200 to answer(path, exchange) }
        } catch (failure: Failure) {
            failure.status to failure.message.orEmpty()
        }
        val bytes = body.toByteArray()
        val type = if (path == "/ipify" || status != 200) "text/plain" else "application/json"
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(path: String, exchange: HttpExchange): String {
        // Answers with the address the request came from, which is the loopback address here,
        // whereas api.ipify.org answers with the public address the request reaches it from.
        if (path == "/ipify") return exchange.remoteAddress.address.hostAddress
        val query = form(exchange.requestURI.rawQuery)
        return when (path.removePrefix("/tncms/webservice/v1")) {
            "/app/config/" -> {
                val versions = versions(query.required("id"))
                val version = query["version"] ?: versions.maxOf { it["version"].asInt }.toString()
                found(versions.find { it["version"].asString == version })["config"]
            }
            "/app/profile_versions/" -> array(versions(query.required("id")).map { version ->
                JsonObject().apply { add("version", version["version"]); add("name", version["name"]) }
            })
            "/app/section/" -> found(entry("sections", query.required("profile_id")).asJsonObject[query.required("id")])
            "/app/notification/" -> notification(query)
            "/editorial/get/" -> {
                val asset = asset(query.required("id"))
                if (query["published_only"] == "true" && !asset["published"].asBoolean) throw Failure(404, "unpublished")
                asset
            }
            "/editorial/search/" -> search(query)
            "/video/set_marker/" -> {
                val body = form(exchange.requestBody.readBytes().decodeToString())
                val seconds = number(body.required("seconds")).toLong()
                val asset = body.required("asset_id").also(::asset)
                markers.getOrPut(body.required("authtoken")) { LinkedHashMap() }.apply { remove(asset); put(asset, seconds) }
                success(true)
            }
            "/video/get_recent_markers/" ->
                array(markers[query.required("authtoken")].orEmpty().entries.reversed().map { (asset, seconds) ->
                    JsonObject().apply { addProperty("asset_id", asset); addProperty("seconds", seconds) }
                })
            "/weather/forecast/" -> {
                val entries = found(weather(query)[query.required("type")]).asJsonArray.toList()
                array(entries.take(query["period"]?.let(::number) ?: entries.size))
            }
            "/weather/alerts/" -> weather(query)["alerts"]
            else -> entry("files", path)
        }.toString()
    }

    private fun entry(name: String, key: String) = found(data[name].asJsonObject[key])

    private fun list(element: JsonElement) = element.asJsonArray.map { it.asJsonObject }

    private fun versions(profile: String) = list(entry("profiles", profile))

    private fun assets() = list(data["assets"])

    private fun asset(id: String) = found(assets().find { it["id"].asString == id })

    private fun weather(query: Map<String, String>) = entry("weather", query.required("zipcode")).asJsonObject

    /** Published assets with the keyword c[], in the collection col and of a type in t; at most l rows */
    private fun search(query: Map<String, String>): JsonObject {
        val types = query["t"]?.split(",")
        val matches = assets().filter { asset ->
            asset["published"].asBoolean &&
                query["c[]"].let { it == null || JsonPrimitive(it) in asset["keywords"].asJsonArray } &&
                query["col"].let { it == null || JsonPrimitive(it) in asset["collections"].asJsonArray } &&
                (types == null || asset["type"].asString in types)
        }
        return JsonObject().apply {
            addProperty("total", matches.size)
            add("rows", array(matches.take(query["l"]?.let(::number) ?: 10)))
        }
    }

    private fun notification(query: Map<String, String>): JsonElement {
        val profile = query.required("profile")
        val topics = list(entry("topics", profile))
        val token = { name: String -> "$profile ${query.required(name)}" }
        return when (val action = query.required("action")) {
            "register" -> {
                registered.getOrPut(token("token")) { mutableSetOf() }
                success(true)
            }
            "token_refresh" -> {
                val newToken = token("new_token")
                val subscriptions = registered.remove(token("old_token"))
                subscriptions?.let { registered[newToken] = it }
                success(subscriptions != null)
            }
            "topics" -> {
                val subscriptions = found(registered[token("token")])
                array(topics.map { topic ->
                    topic.deepCopy().apply { addProperty("subscribed", topic["id"].asString in subscriptions) }
                })
            }
            "subscribe", "unsubscribe" -> {
                val topic = query.required("topic")
                found(topics.find { it["id"].asString == topic })
                val subscriptions = registered[token("token")] ?: return success(false)
                success(if (action == "subscribe") subscriptions.add(topic) else subscriptions.remove(topic))
            }
            else -> throw Failure(400, "unknown action")
        }
    }

    private fun success(value: Boolean) = JsonObject().apply { addProperty("success", value) }

    private fun array(elements: List<JsonElement>) = JsonArray().apply { elements.forEach(::add) }

    private fun number(text: String) = text.toIntOrNull() ?: throw Failure(400, "$text is not a number")

    private fun <T> found(value: T?): T = value ?: throw Failure(404, "not found")

    private fun Map<String, String>.required(key: String) =
        this[key]?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "$key is required")

    private fun form(encoded: String?) = encoded.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
        val (key, value) = (pair.split("=", limit = 2) + "").map { URLDecoder.decode(it, "UTF-8") }
        key to value
    }
}

/** Starts the stand-in on a data file (the shipped one without) and a port (a free one without) */
fun main(args: Array<String>) {
    val server = StandInServer(File(args.getOrElse(0) { DATA_FILE }), args.getOrNull(1)?.toInt() ?: 0).start()
    println("Webservice stand-in listening on ${server.address}")
}
