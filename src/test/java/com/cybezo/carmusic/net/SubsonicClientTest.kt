package com.cybezo.carmusic.net

import com.cybezo.carmusic.FakeSubsonic
import com.cybezo.carmusic.data.Song
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SubsonicClientTest {
    private val fake = FakeSubsonic()
    private lateinit var client: SubsonicClient

    @Before fun setUp() {
        client = SubsonicClient.get(RuntimeEnvironment.getApplication())
        client.saveConfig(fake.url + "/", " demo ", "secret", 0)
    }

    @After fun tearDown() = fake.server.shutdown()

    @Test fun pingSignsEveryRequest() = runBlocking {
        assertEquals("stub 1.0 (OpenSubsonic)", client.ping().getOrThrow())
        val url = fake.requests.single().requestUrl!!
        assertEquals("/rest/ping", url.encodedPath)
        assertEquals("demo", url.queryParameter("u"))
        val salt = url.queryParameter("s")!!
        assertEquals(16, salt.length)
        assertEquals(FakeSubsonic.md5("secret$salt"), url.queryParameter("t"))
        assertEquals("1.16.1", url.queryParameter("v"))
        assertEquals("carmusic", url.queryParameter("c"))
        assertEquals("json", url.queryParameter("f"))
    }

    @Test fun baseAddressMayLackTheSchemeOrCarryAPath() = runBlocking {
        client.saveConfig(fake.url.removePrefix("http://"), "demo", "secret")
        assertTrue(client.ping().isSuccess)
        client.saveConfig(fake.url + "/music/", "demo", "secret")
        client.ping()
        assertEquals(listOf("/rest/ping", "/music/rest/ping"), fake.requests.map { it.requestUrl!!.encodedPath })
    }

    @Test fun readsTheLibrary() = runBlocking {
        assertEquals(listOf("华语", "空"), client.getFolders().getOrThrow().map { it.name })

        val tree = client.loadLibrary().getOrThrow()
        assertEquals(mapOf("f1" to 2, "f2" to 0), tree.countByFolder)
        assertEquals("周杰伦", tree.artistsByFolder["f1"]!!.single().name)
        assertEquals("范特西", tree.albumsByFolder["f1"]!!.single().name)
        assertEquals(1, client.loadLibrary(deep = false).getOrThrow().countByFolder["f1"])

        assertEquals(listOf("s1", "s2"), client.getAllSongs("f1").getOrThrow().map { it.id })
        assertEquals(listOf("s2", "s1"), client.getAlbumSongs("al1").getOrThrow().map { it.id })
        val song = client.getAllSongs("f1").getOrThrow().first()
        assertEquals(Song(id = "s1", parent = "al1", title = "爱在西元前", album = "范特西", artist = "周杰伦",
            track = 2, suffix = "FLAC", duration = 30, coverArt = "al1", path = "f1/a.flac"), song)
    }

    @Test fun searchesAndReadsLyrics() = runBlocking {
        assertEquals(listOf("s2"), client.search("爱 情", 5).getOrThrow().map { it.id })
        val q = fake.requests.last().requestUrl!!
        assertEquals(listOf("爱 情", "5", "0", "0"),
            listOf("query", "songCount", "artistCount", "albumCount").map { q.queryParameter(it) })

        val item = client.getLyrics("s1").getOrThrow().structuredLyrics.single()
        assertTrue(item.synced)
        assertEquals(listOf(0.0 to "第一句", 1.5 to "第二句"), item.lines.map { it.time to it.text })
    }

    @Test fun reportsServerErrors() = runBlocking {
        fake.password = "other"
        val denied = client.ping().exceptionOrNull() as SubsonicClient.SubsonicException
        assertEquals(40, denied.code)
        assertEquals("用户名或密码错误", denied.message)
        fake.password = "secret"

        assertEquals("找不到曲目：nope", client.getLyrics("nope").exceptionOrNull()!!.message)
        assertTrue(client.getAllSongs("nope").isFailure)

        fake.server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            var n = 0
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                if (n++ == 0) MockResponse().setResponseCode(500) else MockResponse().setBody("""{"other":1}""")
        }
        assertEquals("HTTP 500", client.ping().exceptionOrNull()!!.message)
        assertEquals("响应格式不对，缺少 subsonic-response", client.ping().exceptionOrNull()!!.message)
    }

    @Test fun streamUrlKeepsTheOriginalUnlessABitRateIsSet() {
        val song = Song(id = "s1")
        val raw = client.streamUrl(song).toHttpUrl()
        assertEquals("/rest/stream", raw.encodedPath)
        assertEquals("raw", raw.queryParameter("format"))
        assertNull(raw.queryParameter("maxBitRate"))
        assertNull(raw.queryParameter("f"))

        client.saveConfig(fake.url, "demo", "secret", 192)
        val mp3 = client.streamUrl(song).toHttpUrl()
        assertEquals("mp3", mp3.queryParameter("format"))
        assertEquals("192", mp3.queryParameter("maxBitRate"))
        assertFalse(client.coverUrl("al1").isEmpty())
        assertEquals("", client.coverUrl(""))
    }
}
