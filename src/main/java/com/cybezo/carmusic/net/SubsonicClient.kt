/*
 * Talks to a Subsonic-style music server over HTTP. Every request URL is built from the server
 * address and credentials stored in SharedPreferences, fetched as JSON with OkHttp, unwrapped from
 * its "subsonic-response" envelope and mapped into the app's data classes. The suspend methods
 * switch to Dispatchers.IO and return Result, so server-side errors arrive as SubsonicException
 * and network or parse errors as other exceptions. loadLibrary and getAllSongs chain getFolders,
 * getArtists and getDirectory to walk folder, artist, album and song. streamUrl and coverUrl only
 * build signed URLs and make no request.
 */
package com.cybezo.carmusic.net

import android.content.Context
import android.util.Base64
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.cybezo.carmusic.data.Album
import com.cybezo.carmusic.data.Artist
import com.cybezo.carmusic.data.Folder
import com.cybezo.carmusic.data.LibraryTree
import com.cybezo.carmusic.data.LyricItem
import com.cybezo.carmusic.data.LyricLine
import com.cybezo.carmusic.data.Lyrics
import com.cybezo.carmusic.data.Song
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Subsonic / OpenSubsonic 服务端的 Android 原生客户端。
 */
class SubsonicClient private constructor(context: Context) {

    /**
     * The application context is kept so the long-lived singleton does not hold on to whatever
     * Context the first caller passed.
     */
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("carmusic", Context.MODE_PRIVATE)
    /**
     * This single client is used for every request and is also handed out through okHttp(). Reads
     * get 30 seconds because some endpoints return large JSON.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(8, TimeUnit.SECONDS)
        .build()
    private val random = SecureRandom()

    var baseUrl: String
        get() = prefs.getString("base_url", DEFAULT_BASE) ?: DEFAULT_BASE
        private set(v) = prefs.edit().putString("base_url", v.trim().trimEnd('/')).apply()
    var username: String
        get() = prefs.getString("username", "") ?: ""
        private set(v) = prefs.edit().putString("username", v.trim()).apply()
    /**
     * Unlike the username, the password is stored untrimmed, because spaces can be part of it.
     */
    var password: String
        get() = prefs.getString("password", "") ?: ""
        private set(v) = prefs.edit().putString("password", v).apply()
    /**
     * 0 means no limit, and streamUrl then asks for the raw file.
     */
    var maxBitRate: Int
        get() = prefs.getInt("max_bitrate", 0)
        private set(v) = prefs.edit().putInt("max_bitrate", v).apply()

    /**
     * The base URL is not checked here, because it always falls back to a default.
     */
    val isConfigured: Boolean get() = username.isNotBlank() && password.isNotBlank()

    /**
     * Each setter calls its own apply(), so this makes four asynchronous preference writes.
     * Leaving out bitrate keeps the current limit.
     */
    fun saveConfig(base: String, user: String, pass: String, bitrate: Int = maxBitRate) {
        baseUrl = base; username = user; password = pass; maxBitRate = bitrate
    }

    // ---------------- Subsonic 鉴权 ----------------

    private fun newSalt(): String {
        // 12 bytes encode to exactly 16 URL-safe Base64 characters with no padding, so the salt is
        // safe in a query string.
        val b = ByteArray(12); random.nextBytes(b)
        return Base64.encodeToString(b, Base64.NO_WRAP or Base64.URL_SAFE)
    }

    /**
     * Produces 32 lowercase hex characters. The string is encoded as UTF-8, and the Byte formatter
     * prints negative bytes as two unsigned hex digits.
     */
    private fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray())
            .joinToString("") { "%02x".format(it) }

    // ---------------- 请求封装 ----------------

    private fun portOf(base: String): Int {
        val after = base.substringAfter("//").substringAfter(':', "")
        val digits = after.toCharArray().takeWhile { it.isDigit() }.joinToString("")
        return digits.toIntOrNull() ?: 80
    }

    private fun buildUrl(endpoint: String, binary: Boolean = false,
                         params: Map<String, Any?> = emptyMap()): String {
        // A new salt and token are made for every URL, so two URLs for the same request never
        // match.
        val salt = newSalt()
        val t = md5(password + salt)
        val hostPort = baseUrl.substringAfter("//").substringBefore("/")
        // "host:4533" becomes "host". A path after the host, as behind a reverse proxy, goes
        // before "rest".
        val path = baseUrl.substringAfter("//").substringAfter("/", "")
        // Port is stripped here and handled separately through portOf.
        val host = hostPort.substringBefore(":")
        val port = portOf(baseUrl)
        val b = HttpUrl.Builder()
            .scheme(if (baseUrl.startsWith("https")) "https" else "http")
            .host(host)
        // For 80 and 443 no port is set, and the scheme's default port applies.
        if (port != 80 && port != 443) b.port(port)
        b.addPathSegments("$path/rest/$endpoint".trimStart('/'))
            .addQueryParameter("u", username)
            .addQueryParameter("t", t)
            .addQueryParameter("s", salt)
            .addQueryParameter("v", API_VERSION)
            .addQueryParameter("c", CLIENT_ID)
        // Binary endpoints such as stream and getCoverArt return bytes rather than a JSON
        // envelope, so no format is requested.
        if (!binary) b.addQueryParameter("f", "json")
        // Null values are dropped. False booleans are omitted entirely rather than sent.
        // Everything else is sent through toString, so "songCount" to 200 becomes "songCount=200".
        for ((k, v) in params) {
            when {
                v == null -> {}
                v is Boolean -> if (v) b.addQueryParameter(k, "true")
                else -> b.addQueryParameter(k, v.toString())
            }
        }
        return b.build().toString()
    }

    /**
     * This is a blocking call, so it must run off the main thread; every public caller wraps it in
     * withContext(Dispatchers.IO). A non-2xx reply throws, for example "HTTP 404".
     */
    private fun httpGetJson(url: String): JsonObject {
        val req = Request.Builder().url(url.toHttpUrl()).build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val body = resp.body?.string() ?: throw IOException("空响应")
            // asJsonObject throws if the body's top-level value is not a JSON object.
            return JsonParser.parseString(body).asJsonObject
        }
    }

    /**
     * A missing status counts as a failure too. With no error object the code becomes -1 and the
     * message falls back to a default text.
     */
    private fun unwrap(obj: JsonObject): JsonObject {
        val sr = obj.getAsJsonObject("subsonic-response")
            ?: throw IOException("响应格式不对，缺少 subsonic-response")
        if (sr.get("status")?.asString != "ok") {
            val err = sr.getAsJsonObject("error")
            val msg = err?.get("message")?.asString ?: "未知错误"
            val code = err?.get("code")?.asInt ?: -1
            throw SubsonicException(code, translateError(code, msg))
        }
        return sr
    }

    /**
     * Codes 40 to 43 all map to a credentials message and drop the server's text. 70 and 0 keep
     * the server message as a suffix. Any other code, including -1, passes the message through
     * unchanged.
     */
    private fun translateError(code: Int, msg: String): String = when (code) {
        40, 41, 42, 43 -> "用户名或密码错误"
        70 -> "找不到曲目：$msg"
        10 -> "缺少参数"
        0 -> "通用错误：$msg"
        else -> msg
    }

    /**
     * Extends IOException, so a handler for IOException catches both server and transport
     * failures.
     */
    class SubsonicException(val code: Int, message: String) : IOException(message)

    // ---------------- JSON -> 数据类 ----------------

    private fun songOf(e: JsonElement): Song {
        /**
         * Every missing or JSON-null field falls back to "", 0 or false through the helpers below.
         * A field holding an object or array would throw.
         */
        val o = e.asJsonObject
        return Song(
            id = o.str("id"), parent = o.str("parent"), title = o.str("title"),
            album = o.str("album"), artist = o.str("artist"),
            track = o.int("track"), year = o.int("year"), genre = o.str("genre"),
            coverArt = o.str("coverArt"), size = o.long("size"),
            contentType = o.str("contentType"), suffix = o.str("suffix"),
            duration = o.int("duration"), bitRate = o.int("bitRate"),
            path = o.str("path"), isDir = o.bool("isDir"), hasLyrics = o.bool("hasLyrics"),
        )
    }

    private fun albumOf(e: JsonElement): Album {
        val o = e.asJsonObject
        // Entries that have no "name" use "title", which is how getMusicDirectory children can be
        // read as albums.
        return Album(
            id = o.str("id"), name = o.str("name").ifBlank { o.str("title") },
            artist = o.str("artist"), artistId = o.str("artistId"),
            songCount = o.int("songCount"), duration = o.int("duration"),
            coverArt = o.str("coverArt"), year = o.int("year"),
        )
    }

    /**
     * A missing array gives an empty list rather than an error.
     */
    private fun mapSongs(arr: JsonArray?) = arr?.map { songOf(it) } ?: emptyList()
    private fun mapAlbums(arr: JsonArray?) = arr?.map { albumOf(it) } ?: emptyList()

    private fun JsonObject.str(k: String) =
        if (this.has(k) && !this.get(k).isJsonNull) this.get(k).asString else ""

    private fun JsonObject.int(k: String) =
        if (this.has(k) && !this.get(k).isJsonNull) this.get(k).asInt else 0

    private fun JsonObject.long(k: String) =
        if (this.has(k) && !this.get(k).isJsonNull) this.get(k).asLong else 0L

    /**
     * A missing or null flag reads as false.
     */
    private fun JsonObject.bool(k: String) =
        this.has(k) && !this.get(k).isJsonNull && this.get(k).asBoolean

    // ---------------- Subsonic 接口 ----------------

    suspend fun ping(): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val sr = unwrap(httpGetJson(buildUrl("ping")))
            val tech = sr.get("type")?.asString ?: "unknown"
            val ver = sr.get("serverVersion")?.asString ?: "?"
            // The server type, version and OpenSubsonic flag are optional; missing values become
            // "unknown", "?" and false.
            val open = sr.get("openSubsonic")?.asBoolean ?: false
            "$tech $ver" + if (open) " (OpenSubsonic)" else ""
        }
    }

    suspend fun getFolders(): Result<List<Folder>> = withContext(Dispatchers.IO) {
        runCatching {
            // A reply with no musicFolders section is treated as having no folders.
            val sr = unwrap(httpGetJson(buildUrl("getMusicFolders")))
            val arr = sr.getAsJsonObject("musicFolders")?.getAsJsonArray("musicFolder")
                ?: return@runCatching emptyList()
            arr.map { e -> val o = e.asJsonObject
                Folder(o.str("id"), o.str("name"), o.int("songCount"), o.int("albumCount"), o.str("artist")) }
        }
    }

    suspend fun getArtists(folderId: String): Result<List<Artist>> = withContext(Dispatchers.IO) {
        runCatching {
            // Artists arrive grouped by index; the groups are flattened into one list. An index
            // entry without an "artist" array is skipped through continue.
            val sr = unwrap(httpGetJson(buildUrl("getArtists", params = mapOf("musicFolderId" to folderId))))
            val index = sr.getAsJsonObject("artists")?.getAsJsonArray("index") ?: return@runCatching emptyList()
            val out = mutableListOf<Artist>()
            for (idx in index) for (a in idx.asJsonObject.getAsJsonArray("artist") ?: continue) {
                val o = a.asJsonObject
                out += Artist(o.str("id"), o.str("name"), o.int("albumCount"), o.str("coverArt"))
            }
            out
        }
    }

    /** 返回 (专辑列表, 散曲列表)，父 id 可为 Artist.id（=Album）或 Album.id（=Song） */
    suspend fun getDirectory(nodeId: String): Result<Pair<List<Album>, List<Song>>> = withContext(Dispatchers.IO) {
        runCatching {
            val sr = unwrap(httpGetJson(buildUrl("getMusicDirectory", params = mapOf("id" to nodeId))))
            val dir = sr.getAsJsonObject("directory") ?: return@runCatching Pair(emptyList(), emptyList())
            val child = dir.getAsJsonArray("child") ?: return@runCatching Pair(emptyList(), emptyList())
            val albums = mutableListOf<Album>(); val songs = mutableListOf<Song>()
            // Children are split on isDir. Directories become Album through albumOf, and files
            // become Song.
            for (e in child) if (e.asJsonObject.bool("isDir")) albums += albumOf(e) else songs += songOf(e)
            albums to songs
        }
    }

    /** 构建曲库树：文件夹 -> 艺人 -> 专辑，并统计每个文件夹的歌曲数（deep 为 false 时按专辑数累计） */
    suspend fun loadLibrary(deep: Boolean = true): Result<LibraryTree> = withContext(Dispatchers.IO) {
        // Only a getFolders failure fails the whole result. A failed artist list becomes empty,
        // and failed directory lookups are skipped. Requests made: 1 + folders + artists, plus one
        // per album when deep. For 1 folder, 10 artists and 30 albums that is 42 calls when deep
        // and 12 when not.
        runCatching {
            val folders = getFolders().getOrThrow()
            // LinkedHashMap keeps the server's folder order for the tree.
            val artistsByFolder = LinkedHashMap<String, List<Artist>>()
            val albumsByFolder = LinkedHashMap<String, List<Album>>()
            val countByFolder = LinkedHashMap<String, Int>()
            for (f in folders) {
                val artists = getArtists(f.id).getOrElse { emptyList() }
                artistsByFolder[f.id] = artists
                val albums = mutableListOf<Album>(); var count = 0
                for (a in artists) {
                    val (arAlbums, _) = getDirectory(a.id).getOrNull() ?: Pair(emptyList(), emptyList())
                    albums += arAlbums
                    if (deep) for (al in arAlbums) {
                        val (_, ss) = getDirectory(al.id).getOrNull() ?: Pair(emptyList(), emptyList())
                        count += ss.size
                    } else count += a.albumCount
                }
                albumsByFolder[f.id] = albums
                countByFolder[f.id] = count
            }
            LibraryTree(folders, artistsByFolder, albumsByFolder, countByFolder)
        }
    }

    /** 该文件夹下所有歌曲（深拉，慢）。 */
    suspend fun getAllSongs(folderId: String): Result<List<Song>> = withContext(Dispatchers.IO) {
        runCatching {
            val out = mutableListOf<Song>()
            // A failed artist list fails the whole call, while failed directory lookups are
            // skipped. Only songs two levels down are collected; songs sitting directly under an
            // artist are discarded through the unused second value.
            for (a in getArtists(folderId).getOrThrow()) {
                val (albums, _) = getDirectory(a.id).getOrNull() ?: Pair(emptyList(), emptyList())
                for (al in albums) out += getDirectory(al.id).getOrNull()?.second ?: emptyList()
            }
            out
        }
    }

    suspend fun getAlbumSongs(albumId: String): Result<List<Song>> = withContext(Dispatchers.IO) {
        // Missing track numbers read as 0 and sort first. sortedBy is stable, so ties keep the
        // server's order.
        runCatching { getDirectory(albumId).getOrThrow().second.sortedBy { it.track } }
    }

    suspend fun search(query: String, limit: Int = 200): Result<List<Song>> = withContext(Dispatchers.IO) {
        runCatching {
            // Artist and album counts are set to 0 so the server returns only songs, with limit
            // capping how many.
            val sr = unwrap(httpGetJson(buildUrl("search3", params = mapOf(
                "query" to query, "songCount" to limit, "artistCount" to 0, "albumCount" to 0))))
            mapSongs(sr.getAsJsonObject("searchResult3")?.getAsJsonArray("song"))
        }
    }

    /** 取歌词：OpenSubsonic getLyricsBySongId -> lyrics，line.start 为毫秒 */
    suspend fun getLyrics(songId: String): Result<Lyrics> = withContext(Dispatchers.IO) {
        runCatching {
            val sr = unwrap(httpGetJson(buildUrl("getLyricsBySongId", params = mapOf("id" to songId))))
            // A reply without a lyrics object becomes a failed Result rather than an empty Lyrics.
            val root = sr.getAsJsonObject("lyrics") ?: throw IOException("该曲目无歌词")
            val items = mutableListOf<LyricItem>()
            for (it in root.getAsJsonArray("structuredLyrics") ?: JsonArray()) {
                val o = it.asJsonObject
                val lines = o.getAsJsonArray("line")?.mapNotNull { ln ->
                    val lo = ln.asJsonObject
                    // Lines without a start time are dropped. Start is converted from milliseconds
                    // to seconds, so 83500 becomes 83.5.
                    if (lo.has("start")) LyricLine(lo.long("start") / 1000.0, lo.str("value")) else null
                } ?: emptyList()
                items += LyricItem(o.str("displayArtist"), o.str("displayTitle"), o.str("lang"),
                    o.int("offset"), o.bool("synced"), lines, o.str("value"))
            }
            Lyrics(items, root.str("displayArtist"), root.str("displayTitle"))
        }
    }

    // ---------------- 播放 / 封面地址 ----------------

    /** 返回音频流地址。设置了 maxBitRate 才转码为 mp3，否则取原始格式。 */
    fun streamUrl(song: Song): String {
        // With maxBitRate 192 the query carries format=mp3 and maxBitRate=192. Each call yields a
        // different URL because buildUrl salts it anew.
        val params = mutableMapOf<String, Any?>("id" to song.id)
        if (maxBitRate > 0) { params["format"] = "mp3"; params["maxBitRate"] = maxBitRate }
        else params["format"] = "raw"
        return buildUrl("stream", true, params)
    }

    /**
     * A blank cover id returns "" instead of a URL, so callers must check for it.
     */
    fun coverUrl(coverArtId: String, size: Int = 500): String =
        if (coverArtId.isBlank()) "" else buildUrl("getCoverArt", true, mapOf("id" to coverArtId, "size" to size))

    fun coverUrl(song: Song, size: Int = 500) = coverUrl(song.coverArt, size)

    // 供需要共用 OkHttp 客户端的地方使用
    fun okHttp(): OkHttpClient = client

    companion object {
        const val DEFAULT_BASE = "http://192.168.3.110:4533"
        /**
         * Sent on every request as the "v" and "c" query parameters.
         */
        const val API_VERSION = "1.16.1"
        const val CLIENT_ID = "carmusic"

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized ensures only one instance is built. Later callers'
         * contexts are ignored.
         */
        @Volatile private var instance: SubsonicClient? = null
        fun get(context: Context): SubsonicClient =
            instance ?: synchronized(this) {
                instance ?: SubsonicClient(context).also { instance = it }
            }
    }
}
