/*
 * Carries an enabled flag, optionally paired with the Android Configuration it was built from;
 * only the flag is readable outside.
 */
package app.config

import android.content.res.Configuration

class ConfigChangeEvent {
    val enabled: Boolean

    private var configuration: Configuration? = null

    constructor(enabled: Boolean) {
        this.enabled = enabled
    }

    constructor(enabled: Boolean, newConfig: Configuration) {
        this.enabled = enabled
        this.configuration = newConfig
    }
}
