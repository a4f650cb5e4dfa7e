/*
 * Stores the user's sanitized properties through the SDK operations, under the environment and
 * user ids as strings.
 */
package app.download.state

import app.analytics2.SdkUser

internal class UserPropertiesTask(
    private val properties: Map<String, String>,
    private val sdkFacade: SdkFacade,
    private val paEnvironment: SdkUser.PAEnvironment,
    private val sdkUser: SdkUser
) : () -> Unit {

    override fun invoke() {
        sdkFacade.accessSdkOperations().insertOrUpdateUserProperties(
            environmentId = paEnvironment.environmentId.toString(),
            userId = sdkUser.javascriptCompatibleUserId.toString(),
            properties = properties
        )
    }
}
