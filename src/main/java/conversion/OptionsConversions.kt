/*
 * Turns the options of startRecording into the local PA configuration of the environment they
 * record for.
 */
package conversion

import app.analytics2.Environment
import com.solraren.proto.state.v1.State
import io.heap.core.Options

fun Options.toProtoOptions(environmentId: Long): Environment =
    Environment(
        State.SdkState.LocalPaConfig.newBuilder()
            .setEnvironmentId(environmentId)
            .setLookBackWindow(pruningLookBackWindow)
            .putAllInitialSessionMetadata(initialSessionMetadata)
            .build()
    )
