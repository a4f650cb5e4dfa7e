/*
 * Checks that calling SdkInitializer.initialize twice hands both callbacks one and the same
 * StartupEvent, which is also SdkInitializer.core, and that both callbacks run on the main
 * looper's thread.
 */
package sdk.initializer

import heap.bridge.awaitMain
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.device.ConfigUrls
import configserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkInitializerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun initializingTwiceDeliversTheSameCoreOnTheMainThread() {
        // A config server over the default folder is started for the initializer's download.
        ConfigUrls.baseUrl = ConfigServer().start().baseUrl
        val cores = CopyOnWriteArrayList<StartupEvent>()
        val threads = CopyOnWriteArrayList<Thread>()
        repeat(2) {
            SdkInitializer.initialize(app) { core ->
                cores += core
                threads += Thread.currentThread()
            }
        }

        // Both callbacks must have run before the identity and thread checks.
        awaitMain { cores.size == 2 }

        assertSame(cores[0], cores[1])
        assertSame(SdkInitializer.core, cores[0])
        assertEquals(listOf(Looper.getMainLooper().thread, Looper.getMainLooper().thread), threads)
    }
}
