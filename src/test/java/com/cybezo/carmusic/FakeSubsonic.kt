package com.cybezo.carmusic

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * A mockwebserver that answers as a Subsonic server with a small library: folder f1 (artist ar1,
 * album al1 with songs s1 and s2) and the empty folder f2. Requests are checked as the protocol
 * checks them: u is "demo" and t is md5(password + s).
 */
class FakeSubsonic(var password: String = "secret") {
    val server = MockWebServer()
    val url get() = "http://127.0.0.1:${server.port}"
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()

    private val s1 = """{"id":"s1","parent":"al1","title":"爱在西元前","album":"范特西","artist":"周杰伦","track":2,
        "suffix":"FLAC","duration":30,"coverArt":"al1","path":"f1/a.flac","isDir":false}"""
    private val s2 = """{"id":"s2","parent":"al1","title":"","album":"范特西","artist":"周杰伦","track":1,
        "suffix":"mp3","duration":30,"path":"f1/简单爱.mp3","isDir":false}"""

    /** The JSON inside subsonic-response, by endpoint and id. */
    private val answers = mapOf(
        "ping" to """"type":"stub","serverVersion":"1.0","openSubsonic":true""",
        "getMusicFolders" to """"musicFolders":{"musicFolder":[{"id":"f1","name":"华语"},{"id":"f2","name":"空"}]}""",
        "getArtists:f1" to """"artists":{"index":[{"name":"Z","artist":[{"id":"ar1","name":"周杰伦","albumCount":1}]}]}""",
        "getArtists:f2" to """"artists":{"index":[{"name":"Z"}]}""",
        "getMusicDirectory:ar1" to """"directory":{"child":[{"id":"al1","title":"范特西","artist":"周杰伦","isDir":true}]}""",
        "getMusicDirectory:al1" to """"directory":{"child":[$s1,$s2]}""",
        "search3" to """"searchResult3":{"song":[$s2]}""",
        "getLyricsBySongId:s1" to """"lyrics":{"structuredLyrics":[{"lang":"zh","synced":true,
            "line":[{"start":0,"value":"第一句"},{"start":1500,"value":"第二句"},{"value":"无时间"}]}]}""",
    )

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                val u = request.requestUrl!!
                val endpoint = u.pathSegments.last()
                val token = md5(password + u.queryParameter("s"))
                if (u.queryParameter("u") != "demo" || u.queryParameter("t") != token) {
                    return json(""""status":"failed","error":{"code":40,"message":"Wrong username or password"}""")
                }
                val id = u.queryParameter("id") ?: u.queryParameter("musicFolderId")
                if (endpoint == "stream") return MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(wav()))
                if (endpoint == "getCoverArt") return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(PNG))
                val body = answers[if (id == null) endpoint else "$endpoint:$id"] ?: answers[endpoint]
                    ?: return json(""""status":"failed","error":{"code":70,"message":"$id"}""")
                return json(""""status":"ok",$body""")
            }
        }
        server.start()
    }

    fun calls(endpoint: String) = requests.count { it.requestUrl!!.pathSegments.last() == endpoint }

    private fun json(inner: String) = MockResponse().setBody("""{"subsonic-response":{$inner}}""")

    companion object {
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Thirty seconds of silent 8 kHz mono PCM. */
        fun wav(): ByteArray {
            val n = 8000 * 2 * 30
            return ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(n).array()
        }

        /** A 1x1 PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")
    }
}
