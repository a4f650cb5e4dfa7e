package app.remoteconfig

import app.device.BuildConfigWrapper
import app.device.ConfigUrls
import configserver.ConfigServer
import http.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Download outcomes of ConfigurationDownloader against the stand-in config server. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationDownloaderTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: ConfigServer
    private val downloader = ConfigurationDownloader(HttpClient(), BuildConfigWrapper())

    private fun serve(path: String, text: String) =
        File(folder.root, path).apply { parentFile!!.mkdirs() }.writeText(text)

    @Before
    fun start() {
        server = ConfigServer(folder.root).start()
        ConfigUrls.baseUrl = server.baseUrl + "/"
    }

    @After
    fun stop() = server.stop()

    @Test
    fun successThenConditionalNotModifiedThenChangedFile() {
        serve("v2/com.example.app.json", """{"a":1}""")

        val first = downloader.downloadByPackageName("com.example.app", null) as ConfigurationResult.Success
        assertEquals("""{"a":1}""", first.config)
        assertEquals(ConfigurationResult.NotModified, downloader.downloadByPackageName("com.example.app", null))
        assertEquals(first.eTag, server.requests.last().ifNoneMatch)

        serve("v2/com.example.app.json", """{"a":2}""")
        val changed = downloader.downloadByPackageName("com.example.app", null) as ConfigurationResult.Success
        assertEquals("""{"a":2}""", changed.config)
    }

    @Test
    fun dataSourceIdUsesTheV3Address() {
        serve("v3/4711.json", """{"b":1}""")

        val result = downloader.downloadByDataSourceId(4711L, "uid-1") as ConfigurationResult.Success

        assertEquals("""{"b":1}""", result.config)
        assertEquals("/v3/4711.json", server.requests.single().path)
    }

    @Test
    fun missingFileEmptyBodyAndNoServerAreUnavailable() {
        assertEquals(ConfigurationResult.Unavailable, downloader.downloadByPackageName("absent", null))
        assertEquals(404, server.requests.last().status)

        serve("v2/empty.json", "  ")
        assertEquals(ConfigurationResult.Unavailable, downloader.downloadByPackageName("empty", null))

        server.stop()
        assertEquals(ConfigurationResult.Unavailable, downloader.downloadByPackageName("empty", null))
    }
}
