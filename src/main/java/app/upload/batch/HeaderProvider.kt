/*
 * Supplies the request headers and the query string of a batch upload. The body goes out as
 * gzipped protobuf; the query names the environment and every session the batch holds events of.
 */
package app.upload.batch

import app.analytics2.SdkState
import java.net.URLEncoder

internal class HeaderProvider {
    fun headers(state: SdkState, sessionIds: List<String>): Map<String, String> = buildMap {
        put("Content-Type", "application/x-protobuf")
        put("Content-Encoding", "gzip")
    }

    /**
     * Starts with "?", so the caller appends it to the endpoint as is; with no session ids only
     * the environment is named.
     */
    fun query(state: SdkState, sessionIds: List<String>): String =
        "?env_id=${state.effectiveConfig.getEnvironmentId()}" +
            sessionIds.joinToString("") { "&session_id=" + URLEncoder.encode(it, "UTF-8") }
}
