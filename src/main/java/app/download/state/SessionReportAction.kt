/*
 * Pushes the user's identity to the SDK operations along with the environment and user ids as
 * strings. When the user has no identity, the call is skipped entirely.
 */
package app.download.state

import app.analytics2.SdkUser

internal class SessionReportAction(
    private val sdkUser: SdkUser,
    private val sdkFacade: SdkFacade,
    private val paEnvironment: SdkUser.PAEnvironment
) : () -> Unit {

    override fun invoke() {
        sdkUser.identity?.let { id ->
            sdkFacade.accessSdkOperations().updateIdentity(
                environmentId = paEnvironment.environmentId.toString(),
                javascriptCompatibleUserId = sdkUser.javascriptCompatibleUserId.toString(),
                identity = id
            )
        }
    }
}
