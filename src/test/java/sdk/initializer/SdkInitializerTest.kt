package sdk.initializer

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
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SdkInitializerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun initializingTwiceDeliversTheSameCoreOnTheMainThread() {
        ConfigUrls.baseUrl = ConfigServer().start().baseUrl
        val cores = CopyOnWriteArrayList<StartupEvent>()
        val threads = CopyOnWriteArrayList<Thread>()
        repeat(2) {
            SdkInitializer.initialize(app) { core ->
                cores += core
                threads += Thread.currentThread()
            }
        }

        awaitOnMain { cores.size == 2 }

        assertSame(cores[0], cores[1])
        assertSame(SdkInitializer.core, cores[0])
        assertEquals(listOf(Looper.getMainLooper().thread, Looper.getMainLooper().thread), threads)
    }
}

/** Runs the main looper until the condition holds (the SDK delivers its work through it). */
internal fun awaitOnMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met within $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
