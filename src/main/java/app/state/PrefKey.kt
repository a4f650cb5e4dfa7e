package app.state

internal enum class PrefKey(private val key: String? = null) {
    USER_ID,
    SESSION_ID,
    SCREEN_NUMBER,
    SCREEN_TIMESTAMP,
    IS_OPT_OUT,
    LAST_APP_VERSION_NUMBER,
    CS_OPT_OUT("dacf8be919a342da6b9726a3c3e6ab27"),
    ;

    internal fun getKey(): String = key ?: name
}
