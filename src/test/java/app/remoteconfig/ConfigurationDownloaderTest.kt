/*
 * Covers the two outcomes of ConfigurationDownloader.downloadByPackageName that mean Unavailable:
 * a served v2 file whose body is only whitespace, and a server that no longer answers because it
 * has been stopped.
 */
package app.remoteconfig

import app.device.BuildConfigWrapper
import app.device.ConfigUrls
import configserver.ConfigServer
import http.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Download outcomes of ConfigurationDownloader that the refresh test does not reach. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationDownloaderTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun emptyBodyAndNoServerAreUnavailable() {
        val downloader = ConfigurationDownloader(HttpClient(), BuildConfigWrapper())
        // A body that exists but holds only blanks must still count as Unavailable rather than as
        // a parsed configuration.
        File(folder.root, "v2/empty.json").apply { parentFile!!.mkdirs() }.writeText("  ")
        val server = ConfigServer(folder.root).start()
        ConfigUrls.baseUrl = server.baseUrl + "/"
        assertEquals(ConfigurationResult.Unavailable, downloader.downloadByPackageName("empty", null))

        server.stop()
        // The same call after stop cannot connect, and the downloader reports that as Unavailable
        // instead of throwing.
        assertEquals(ConfigurationResult.Unavailable, downloader.downloadByPackageName("empty", null))
    }
}
