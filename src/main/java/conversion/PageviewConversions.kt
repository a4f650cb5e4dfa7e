/*
 * Builds the Heap message parts of a pageview and its session from what the state keeps: the
 * pageview's id, time, title, view name, properties and URL, and the session's id and start.
 */
package conversion

import app.analytics2.ScreenView
import app.analytics2.SdkUser
import com.solraren.proto.state.v1.State
import io.heap.core.common.proto.CommonProtos.PageviewInfo
import io.heap.core.common.proto.CommonProtos.SessionInfo
import io.heap.core.common.proto.CommonProtos.Value

fun ScreenView.PAPageviewInfo.toPageviewInfo(): PageviewInfo =
    PageviewInfo.newBuilder().apply {
        id = this@toPageviewInfo.id.toString()
        time = this@toPageviewInfo.time
        this@toPageviewInfo.title?.let { title = it }
        componentOrClassName?.let { viewController = it }
        putAllSourceProperties(this@toPageviewInfo.sourceProperties.toCommonValues())
        putAllProperties(this@toPageviewInfo.properties.toCommonValues())
        uri?.let {
            url = PageviewInfo.Url.newBuilder()
                .setDomain(it.host.orEmpty())
                .setPath(it.path.orEmpty())
                .setQuery(it.query.orEmpty())
                .setHash(it.fragment.orEmpty())
                .build()
        }
    }.build()

internal fun SdkUser.PAEnvironment.Session.toSessionInfo(): SessionInfo =
    SessionInfo.newBuilder()
        .setId(sessionId.toString())
        .setStartTime(time)
        .build()

private fun Map<String, State.Value>.toCommonValues(): Map<String, Value> =
    mapValues { Value.newBuilder().setString(it.value.stringValue).build() }
