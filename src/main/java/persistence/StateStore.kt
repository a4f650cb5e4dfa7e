/*
 * Keeps the persisted part of the SDK state in one protobuf file in the app's files directory. Every
 * save replaces the file through a temporary one, so a reader never sees half a state. Saves and
 * loads run one after another on a single shared thread, so a load always sees the last save. The
 * first load, when no file exists yet, takes the state that InitialStateLoader migrates from the
 * legacy SDKs and saves it, so the migration runs only once.
 */
package persistence

import android.content.Context
import app.analytics2.SdkState
import app.device.DeviceInfoProviderImpl
import app.device.Logger
import app.state.InitialStateLoader
import com.solraren.proto.state.v1.State
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class StateStore(private val context: Context) {

    private val file: File
        get() = File(context.filesDir, FILE_NAME)

    /** The stored state, or the migrated legacy state on the first load, or null. */
    fun load(): SdkState? = executor.submit<SdkState?> {
        val stored = readFile()
        if (stored != null) {
            SdkState(stored, DeviceInfoProviderImpl.FactoryImpl(context).appInfoProvider)
        } else {
            InitialStateLoader(context).loadInitialState()?.also { writeFile(it.persistedState) }
        }
    }.get()

    /** Schedules the write of the state's persisted part. */
    fun save(state: SdkState) {
        val persisted = state.persistedState
        executor.execute { writeFile(persisted) }
    }

    private fun readFile(): State.SdkState? {
        if (!file.exists()) return null
        return try {
            file.inputStream().use { State.SdkState.parseFrom(it) }
        } catch (e: IOException) {
            Logger.error("StateStore: the stored state could not be read.", e)
            null
        }
    }

    private fun writeFile(state: State.SdkState) {
        try {
            val temporary = File(context.filesDir, "$FILE_NAME.tmp")
            temporary.outputStream().use { state.writeTo(it) }
            if (!temporary.renameTo(file)) Logger.error("StateStore: the state could not be saved.")
        } catch (e: IOException) {
            Logger.error("StateStore: the state could not be saved.", e)
        }
    }

    /** Creates the store of the given context. */
    class StateStoreProvider(private val context: Context) {
        fun get(): StateStore = StateStore(context)
    }

    companion object {
        private const val FILE_NAME = "sdk-state.pb"

        private val executor = Executors.newSingleThreadExecutor { Thread(it, "sdk-state-store").apply { isDaemon = true } }
    }
}
