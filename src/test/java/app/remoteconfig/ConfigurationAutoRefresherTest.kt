/*
 * Checks what ConfigurationAutoRefresher does when the package-level v2 config turns on
 * enable_ucsq. Each test writes JSON into a TemporaryFolder that a ConfigServer serves, and
 * ConfigUrls.baseUrl points at that server. Each test then activates a refresher over a fresh
 * SdkStateManager and waits on the main looper for the first ConfigurationResult. With a v3 file
 * for project 4242, the test expects success and the v3 environment stored as the config name.
 * Without that file, the test expects Unavailable and no stored configuration.
 */
package app.remoteconfig

import heap.bridge.awaitMain
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.device.BuildConfigWrapper
import app.device.ConfigUrls
import app.device.DeviceInfoProviderImpl
import configserver.ConfigServer
import http.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.StateStore
import sdk.state.SdkStateManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The ENABLE_UCSQ branch: the package config sends the refresher on to the v3 configuration. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationAutoRefresherTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ConfigServer
    /**
     * A CopyOnWriteArrayList lets the callback append from whatever thread it runs on while
     * awaitMain reads the list on the test thread.
     */
    private val results = CopyOnWriteArrayList<ConfigurationResult>()

    /**
     * cs_project_id 4242 is what the v3 path and the data-source id assertion rely on. The
     * environment string lets a test tell which of the two files ended up stored.
     */
    private fun serve(path: String, environment: String) = File(folder.root, path).apply { parentFile!!.mkdirs() }
        .writeText("""{"cs_project_id": 4242, "environment_id": "$environment", "project_configurations":
            {"config": {"feature_flags": [{"name": "enable_ucsq", "enabled": true}]}}}""")

    private fun refresh(): SdkStateManager {
        val stateManager = SdkStateManager(StateStore.StateStoreProvider(app), DeviceInfoProviderImpl.FactoryImpl(app))
        ConfigurationAutoRefresher(
            stateManager,
            ConfigurationDownloader(HttpClient(), BuildConfigWrapper()),
            onDownloadComplete = { results += it },
        ).activate()
        // Runs the main looper until the first result arrives, so the state read afterwards
        // already reflects the download. The tests then require exactly one result.
        awaitMain { results.isNotEmpty() }
        return stateManager
    }

    @Before
    fun start() {
        server = ConfigServer(folder.root).start()
        ConfigUrls.baseUrl = server.baseUrl
        // The v2 path is named after the Robolectric application's package name, and every test
        // starts from this flag-on config.
        serve("v2/${app.packageName}.json", "package")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun ucsqStoresTheV3ConfigurationAndStartsTheHierarchy() {
        serve("v3/4242.json", "data-source")

        val state = refresh().getLiveState()

        assertTrue(results.single() is ConfigurationResult.Success)
        assertEquals("data-source", state.persistedState.remoteConfiguration.configName)
        assertEquals(4242L, state.manualSessionDataSourceId)
    }

    @Test
    fun ucsqWithoutV3ConfigurationStoresNothing() {
        val state = refresh().getLiveState()

        assertEquals(ConfigurationResult.Unavailable, results.single())
        // Requests in order: the v2 file is found (200), then the v3 lookup for project 4242
        // misses (404).
        assertEquals(listOf(200, 404), server.requests.map { it.status })
        assertEquals(-1L, state.persistedState.remoteConfiguration.version)
        assertFalse(state.isManualSession())
    }
}
