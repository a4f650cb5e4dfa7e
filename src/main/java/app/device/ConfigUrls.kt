/*
 * Builds config file addresses under one base. The base loses one trailing slash and the parts are
 * joined with "/", so application id "x" yields base + "/v2/x.json", and numeric ids use "v3".
 */
package app.device

object ConfigUrls{
    // Settable so a run can point config downloads at another server (the stand-in on 127.0.0.1).
    var baseUrl = "https://config.example/android/config/"

    @JvmStatic
    fun getConfigUrlForApp(applicationId: String): String {
        return joinUrl(baseUrl, "v2", "${applicationId}.json")
    }

    @JvmStatic
    fun getConfigUrlById(configId: Long): String {
        return joinUrl(baseUrl, "v3", "${configId}.json")
    }

    private fun joinUrl(base: String, vararg parts: String): String {
        return listOf(base.removeSuffix("/")).plus(parts).joinToString("/")
    }
}
