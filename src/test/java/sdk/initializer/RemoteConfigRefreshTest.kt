package sdk.initializer

import heap.bridge.awaitMain
import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import app.analytics2.SdkState
import app.device.ConfigUrls
import configserver.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import sdk.state.SdkStateManager
import sdk.state.SdkStateObserver
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Remote config from the start: the initializer's refresher downloads on activation and on each later app
 * resume. Its own instrumentation config gives it a sandbox where the SDK is not initialized yet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.remoteconfig"])
class RemoteConfigRefreshTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ConfigServer

    @After
    fun stop() = server.stop()

    /** The app comes to the foreground once: an activity is resumed, then paused and stopped. */
    private fun resumeApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.destroy()
    }

    /** Waits until the SDK has logged the line that ends a download's outcome. */
    private fun awaitLogged(text: String) = awaitMain { ShadowLog.getLogsForTag("CSQ").any { text in it.msg } }

    private fun config(projectId: Int, nestedId: Int = projectId) =
        """{"cs_project_id": $projectId, "project_configurations": {"config": {"project_id": "$nestedId"}}}"""

    @Test
    fun configIsAppliedThenNotModifiedMissingAndInvalidLeaveTheState() {
        val file = File(folder.root, "v2/${app.packageName}.json").apply { parentFile!!.mkdirs() }
        file.writeText(config(4242))
        server = ConfigServer(folder.root).start()
        ConfigUrls.baseUrl = server.baseUrl
        @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
        ProcessLifecycleOwner.init(app)

        val configChanges = AtomicInteger()
        SdkInitializer.initialize(app) { core ->
            core.getStateManager().addObserver(object : SdkStateObserver {
                override fun onConfigChanged(stateManager: SdkStateManager, change: SdkState.Change) {
                    configChanges.incrementAndGet()
                }
            })
        }
        val state = { SdkInitializer.core.getStateManager().getLiveState().persistedState }

        // Activation downloads at once: 200, applied, observers told.
        awaitMain { configChanges.get() == 1 }
        assertEquals(4242L, state().remoteConfiguration.version)
        val eTag = state().configMetadata.configVersion

        // The first resume after activation is swallowed; the next one downloads: 304, marked fresh.
        resumeApp()
        resumeApp()
        awaitMain { server.requests.size == 2 && state().configMetadata.updatedAt != state().configMetadata.createdAt }
        assertEquals(304, server.requests[1].status)
        assertEquals(eTag, server.requests[1].ifNoneMatch)

        // 404, then a file that fails validation: the state stays as it was.
        file.delete()
        resumeApp()
        awaitLogged("could not be retrieved")
        file.writeText(config(4242, nestedId = 7))
        resumeApp()
        awaitLogged("Failed to parse JSON project configuration")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(200, 304, 404, 200), server.requests.map { it.status })
        assertEquals(1, configChanges.get())
        assertEquals(4242L, state().remoteConfiguration.version)
        assertEquals(eTag, state().configMetadata.configVersion)
    }
}
