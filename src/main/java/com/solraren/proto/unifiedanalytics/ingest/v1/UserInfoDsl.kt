/*
 * Fills a UserInfo builder by assigning a user identifier message and a string user id, and
 * returns the message from build. The builder comes from create and receives every write
 * immediately, so the last assignment to a field wins. Reading any property throws.
 */
package com.solraren.proto.unifiedanalytics.ingest.v1

/**
 * DSL builder for [UnifiedAnalyticsContextProtos.UserInfo] messages.
 */
public class UserInfoDsl private constructor(
    private val builder: UnifiedAnalyticsContextProtos.UserInfo.Builder
) {
    /**
     * Factory for [UserInfoDsl] instances.
     */
    public companion object {
        @PublishedApi
        internal fun create(
            builder: UnifiedAnalyticsContextProtos.UserInfo.Builder
        ): UserInfoDsl = UserInfoDsl(builder)
    }

    @PublishedApi
    internal fun build(): UnifiedAnalyticsContextProtos.UserInfo = builder.build()

    /**
     * Identifier of the user; write-only.
     */
    public var userIdentifier: UnifiedAnalyticsCommonProtos.UserIdentifier
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'userIdentifier' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(`value`) {
            // A UserIdentifier built elsewhere, for example through UserIdentifierDsl, is stored
            // whole and replaces any earlier one.
            builder.setUserIdentifier(`value`)
        }
    /**
     * Id of the user; write-only.
     */
    public var userId: kotlin.String
        @JvmSynthetic
        get() = throw UnsupportedOperationException(
            "Reading the 'userId' property from a DSL builder is unsupported."
        )

        @JvmSynthetic
        set(value) {
            builder.setUserId(value)
        }
}
