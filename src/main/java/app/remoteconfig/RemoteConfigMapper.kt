/*
 * Turns a JSON project configuration into the protobuf RemoteConfiguration message in two steps.
 * parseProjectConfig decodes the text into a RootConfig and validates it, returning null when
 * decoding or validation fails. toRemoteConfiguration then copies that RootConfig into nested
 * protobuf builders through the generated Kotlin DSL wrappers, building inner messages first and
 * attaching them to their parents. The two calls share no state besides the Json instance and the
 * logger, so a caller must parse first and pass only a non-null result to the mapping step.
 */
package app.remoteconfig

import com.solraren.proto.state.v1.ApiErrorsDsl
import com.solraren.proto.state.v1.BodyAttributePathDsl
import com.solraren.proto.state.v1.ClientModeDsl
import com.solraren.proto.state.v1.CollectionRuleDsl
import com.solraren.proto.state.v1.CsInAppConfigDsl
import com.solraren.proto.state.v1.CustomHeaderDsl
import com.solraren.proto.state.v1.FeatureFlagDsl
import com.solraren.proto.state.v1.MaskingRulesDsl
import com.solraren.proto.state.v1.MaskingRulesFullMaskingDsl
import com.solraren.proto.state.v1.MaskingRulesImageMaskingDsl
import com.solraren.proto.state.v1.MaskingRulesScreenMaskingDsl
import com.solraren.proto.state.v1.MaskingRulesTextMaskedPatternsDsl
import com.solraren.proto.state.v1.MaskingRulesTextMaskingDsl
import com.solraren.proto.state.v1.MaskingRulesTextMaskingMaskOnlyDsl
import com.solraren.proto.state.v1.ProjectConfigDsl
import com.solraren.proto.state.v1.ProjectConfigurationsDsl
import com.solraren.proto.state.v1.RemoteConfig.ApiErrors
import com.solraren.proto.state.v1.RemoteConfig.BodyAttributePath
import com.solraren.proto.state.v1.RemoteConfig.ClientMode
import com.solraren.proto.state.v1.RemoteConfig.CollectionRule
import com.solraren.proto.state.v1.RemoteConfig.CsInAppConfig
import com.solraren.proto.state.v1.RemoteConfig.CustomHeader
import com.solraren.proto.state.v1.RemoteConfig.FeatureFlag
import com.solraren.proto.state.v1.RemoteConfig.MaskingRules
import com.solraren.proto.state.v1.RemoteConfig.MaskingRulesFullMasking
import com.solraren.proto.state.v1.RemoteConfig.MaskingRulesImageMasking
import com.solraren.proto.state.v1.RemoteConfig.MaskingRulesScreenMasking
import com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskedPatterns
import com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMasking
import com.solraren.proto.state.v1.RemoteConfig.MaskingRulesTextMaskingMaskOnly
import com.solraren.proto.state.v1.RemoteConfig.ProjectConfig
import com.solraren.proto.state.v1.RemoteConfig.RemoteConfiguration
import com.solraren.proto.state.v1.RemoteConfig.RemoteConfiguration.ProjectConfigurations
import com.solraren.proto.state.v1.RemoteConfig.SessionReplayConfig
import com.solraren.proto.state.v1.RemoteConfig.StaticResourceManager
import com.solraren.proto.state.v1.RemoteConfig.Survey
import com.solraren.proto.state.v1.RemoteConfig.SurveyTargeting
import com.solraren.proto.state.v1.RemoteConfig.VersionConstraints
import com.solraren.proto.state.v1.RemoteConfig.VoiceOfCustomer
import com.solraren.proto.state.v1.RemoteConfig.WebviewSettings
import com.solraren.proto.state.v1.RemoteConfigDsl
import com.solraren.proto.state.v1.SessionReplayConfigDsl
import com.solraren.proto.state.v1.StaticResourceManagerDsl
import com.solraren.proto.state.v1.SurveyDsl
import com.solraren.proto.state.v1.SurveyTargetingDsl
import com.solraren.proto.state.v1.VersionConstraintsDsl
import com.solraren.proto.state.v1.VoiceOfCustomerDsl
import com.solraren.proto.state.v1.WebviewSettingsDsl
import config.model.RootConfig
import app.device.Logger
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Holds no per-call state, so one instance can serve any number of parse and map calls.
 */
class RemoteConfigMapper {
    /**
     * Created once per mapper and reused for every decode, so the two options set here apply to
     * every call of parseProjectConfig.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Logger is resolved on first use, which only happens on a failure path in parseProjectConfig.
     */
    private val logger by lazy { Logger }

    /**
     * Returns null instead of throwing for malformed JSON or a configuration rejected by validate,
     * and logs the cause. Exceptions of any other type still propagate to the caller.
     */
    fun parseProjectConfig(jsonString: String): RootConfig? {
        return try {
            // Decoding happens first, so validate in the also block only ever runs on a fully
            // built RootConfig.
            json.decodeFromString(RootConfig.serializer(), jsonString)
                .also {
                    // The project id from the root object is passed into validation of the nested
                    // config, so the nested config is checked against its enclosing root.
                    val projectId = it.csProjectId
                    // Runs inside the try, so an IllegalArgumentException thrown here becomes a
                    // null return, just like a decoding error.
                    it.projectConfigurations.config.validate(projectId)
                }
        } catch (e: SerializationException) {
            logger.error("Failed to parse project configuration as String", e)
            null
        } catch (e: IllegalArgumentException) {
            logger.error("Failed to parse JSON project configuration as String", e)
            null
        }
    }

    /**
     * Builds the whole RemoteConfiguration in one expression. Each nested message is created by
     * wrapping a fresh protobuf builder in its DSL, filled inside apply, and frozen with build()
     * before it is assigned to its parent. Optional source values are copied only when non-null,
     * which leaves the protobuf default in place. Missing optional lists become empty repeated
     * fields, and missing optional booleans become false. The input is expected to come from
     * parseProjectConfig, because this method does no validation of its own.
     */
    @Suppress("ComplexMethod")
    fun toRemoteConfiguration(rootConfig: RootConfig): RemoteConfiguration {
        // The outer builder is only built at the very end, after every nested message has been
        // attached.
        return RemoteConfigDsl.RemoteConfigurationDsl
            .create(RemoteConfiguration.newBuilder()).apply {
                // The root's csProjectId is always written to the version field.
                version = rootConfig.csProjectId.toLong()
                // It is also the data source id that the v3 configuration is fetched by.
                dataSourceId = rootConfig.csProjectId.toLong()
                // configName is set only when environmentId is present; otherwise the field keeps
                // the protobuf default.
                rootConfig.environmentId?.let { environmentId -> configName = environmentId }
                // ProjectConfigurations always gets exactly one ProjectConfig, built from
                // rootConfig.projectConfigurations.config.
                projectConfigurations = ProjectConfigurationsDsl
                    .create(ProjectConfigurations.newBuilder()).apply {
                        // addProjectConfig appends to a repeated field, so calling this block
                        // twice would yield two entries instead of replacing the first.
                        addProjectConfig(
                            ProjectConfigDsl.create(ProjectConfig.newBuilder()).apply {
                                // The shared source object for every field set inside this
                                // ProjectConfig builder.
                                val projectConfig = rootConfig.projectConfigurations.config
                                debugEnabled = projectConfig.debugEnabled
                                versionName = projectConfig.versionName
                                sampleRate = projectConfig.sampleRate
                                retryCount = projectConfig.retryCount
                                recordingEnabled = projectConfig.recordingEnabled
                                batchSize = projectConfig.batchSize
                                featureToggle = projectConfig.featureToggle
                                // clientMode, inAppConfig, sessionReplayConfig, webviewSettings
                                // and staticResourceManager are always set, even when their source
                                // values are defaults. apiErrors and voiceOfCustomerSettings are
                                // set only when their source is non-null.
                                clientMode = ClientModeDsl.create(ClientMode.newBuilder()).apply {
                                    enabled = projectConfig.clientMode.enabled
                                    mode = projectConfig.clientMode.mode
                                }.build()
                                // This builder is obtained through CsInAppConfigDsl.factory, while
                                // ClientModeDsl above is called directly; both forms wrap a
                                // newBuilder() in the same way.
                                inAppConfig = CsInAppConfigDsl.factory.create(CsInAppConfig.newBuilder()).apply {
                                    enabled = projectConfig.inAppConfig.enabled
                                    appKey = projectConfig.inAppConfig.appKey
                                }.build()
                                // The inner sampleRate, recordingEnabled and enabled here resolve
                                // to the SessionReplayConfig builder fields, because apply makes
                                // that builder the nearest receiver, not the enclosing
                                // ProjectConfig builder.
                                sessionReplayConfig = SessionReplayConfigDsl
                                    .create(SessionReplayConfig.newBuilder()).apply {
                                        val sessionReplayConfig = projectConfig.sessionReplay
                                        projectId = sessionReplayConfig.endpoint
                                        sampleRate = sessionReplayConfig.recordingRate.toDouble()
                                        recordingEnabled = sessionReplayConfig.recordViaCellularNetwork
                                        // += appends the whole list to the repeated field; an
                                        // empty source list leaves it empty.
                                        blockedAppVersions += sessionReplayConfig.blockedAppVersions
                                        uploadUrl = sessionReplayConfig.recordingQualityWifi
                                        baseUrl = sessionReplayConfig.recordingQualityCellular
                                        startupEnabled = sessionReplayConfig.srmEnabled
                                        configUrl = sessionReplayConfig.srmEndpoint
                                        debugMode = sessionReplayConfig.userIdentifier
                                        enabled = sessionReplayConfig.etrEnabled
                                        // The masking rules are always built. Each rule list that
                                        // is absent in the source becomes an empty repeated field,
                                        // not a missing message.
                                        maskingRules = MaskingRulesDsl.factory.create(MaskingRules.newBuilder()).apply {
                                            val maskingRules = sessionReplayConfig.maskingRules
                                            // fullMasking itself may be null. Each of its three
                                            // lists falls back to empty, so a null fullMasking
                                            // produces a message with all three lists empty.
                                            fullMasking = MaskingRulesFullMaskingDsl.factory
                                                .create(MaskingRulesFullMasking.newBuilder()).apply {
                                                    val fullMasking = maskingRules.fullMasking
                                                    // apps, sdks and flutterPlugins are appended
                                                    // independently, so a fullMasking with only sdk set
                                                    // yields empty apps and flutterPlugins.
                                                    apps += fullMasking?.app ?: emptyList()
                                                    sdks += fullMasking?.sdk ?: emptyList()
                                                    flutterPlugins += fullMasking?.flutterPlugin ?: emptyList()
                                                }.build()
                                            // Each source entry becomes one
                                            // MaskingRulesTextMasking in the same order. A null
                                            // textMasking list adds nothing.
                                            textMasking += maskingRules.textMasking?.map { textMasking ->
                                                MaskingRulesTextMaskingDsl.factory
                                                    .create(MaskingRulesTextMasking.newBuilder())
                                                    .apply {
                                                        // isEnabled and maskAllText are nullable, so null
                                                        // maps to false. A source entry with maskAllText =
                                                        // null therefore gets strict = false.
                                                        enabled = textMasking.isEnabled ?: false
                                                        apps += textMasking.app
                                                        strict = textMasking.maskAllText ?: false
                                                        // maskOnlyDsl is assigned only when maskOnly is
                                                        // non-null; otherwise the sub-message is left unset
                                                        // on this entry.
                                                        textMasking.maskOnly?.let { maskOnly ->
                                                            this.maskOnly = MaskingRulesTextMaskingMaskOnlyDsl.factory
                                                                .create(MaskingRulesTextMaskingMaskOnly.newBuilder()).apply {
                                                                    // maskInputFields null becomes false. A null
                                                                    // maskedPatterns list adds no patterns but still
                                                                    // keeps the maskOnly message.
                                                                    enabled = maskOnly.maskInputFields ?: false
                                                                    maskedPatterns += maskOnly.maskedPatterns
                                                                        ?.map { maskedPattern ->
                                                                            MaskingRulesTextMaskedPatternsDsl.factory
                                                                                .create(MaskingRulesTextMaskedPatterns.newBuilder())
                                                                                .apply {
                                                                                    // regex is written only when label is non-null,
                                                                                    // while replacement below is always written, since
                                                                                    // the source regex is assigned directly and must be
                                                                                    // non-null.
                                                                                    maskedPattern.label?.let { label ->
                                                                                        regex = label
                                                                                    }
                                                                                    // Unlike the fields around it, this assignment has
                                                                                    // no null guard.
                                                                                    replacement = maskedPattern.regex
                                                                                    maskedPattern.fastLookupRegex
                                                                                        ?.let { fastLookupRegex ->
                                                                                            addPattern(fastLookupRegex)
                                                                                        }
                                                                                }.build()
                                                                        } ?: emptyList()
                                                                }.build()
                                                        }
                                                    }.build()
                                            } ?: emptyList()
                                            // Each image rule keeps its app list. maskAllImages
                                            // null maps to enabled = false.
                                            imageMasking += maskingRules.imageMasking?.map { imageMasking ->
                                                MaskingRulesImageMaskingDsl.factory
                                                    .create(MaskingRulesImageMasking.newBuilder()).apply {
                                                        apps += imageMasking.app
                                                        enabled = imageMasking.maskAllImages ?: false
                                                    }.build()
                                            } ?: emptyList()
                                            // All three screen-masking lists are nullable in the
                                            // source and default to empty, so an entry with only
                                            // maskedTitles still produces a message.
                                            screenMasking += maskingRules.screenMasking?.map { screenMasking ->
                                                MaskingRulesScreenMaskingDsl.factory
                                                    .create(MaskingRulesScreenMasking.newBuilder()).apply {
                                                        // An empty apps list here still produces a
                                                        // screen-masking entry; entries are never dropped
                                                        // for having no apps.
                                                        apps += screenMasking.app ?: emptyList()
                                                        maskedTitles += screenMasking.maskedTitles ?: emptyList()
                                                        unmaskedTitles += screenMasking.unmaskedTitles ?: emptyList()
                                                    }.build()
                                            } ?: emptyList()
                                        }.build()
                                    }.build()
                                // One FeatureFlag is made for each source flag, in order. An empty
                                // source list leaves featureFlags empty.
                                featureFlags += projectConfig.featureFlags.map { featureFlag ->
                                    FeatureFlagDsl.factory.create(FeatureFlag.newBuilder()).apply {
                                        name = featureFlag.name
                                        // minSdkVersion is written only when minVersion is
                                        // non-null; otherwise it stays unset, so the flag needs no
                                        // minimum version, while name is always set.
                                        featureFlag.minVersion?.let {
                                            minSdkVersion = it
                                        }
                                        enabled = featureFlag.enabled
                                        // versionConstraints is attached only when blockedVersions
                                        // is present. When it is absent, the flag has no
                                        // constraints message at all rather than an empty one.
                                        featureFlag.blockedVersions?.let { versionConstraint ->
                                            versionConstraints = VersionConstraintsDsl
                                                .create(VersionConstraints.newBuilder()).apply {
                                                    // Each of the five constraint lists is appended only
                                                    // when non-null, so a blockedVersions with just
                                                    // nativeOs yields four empty repeated fields and one
                                                    // filled one.
                                                    versionConstraint.nativeSdkLegacy?.let {
                                                        nativeSdkLegacy += it
                                                    }
                                                    versionConstraint.nativeSdkCsq?.let {
                                                        nativeSdkCsq += it
                                                    }
                                                    versionConstraint.xpfSdk?.let {
                                                        xpfSdk += it
                                                    }
                                                    versionConstraint.nativeOs?.let {
                                                        nativeOs += it
                                                    }
                                                    versionConstraint.xpfFramework?.let {
                                                        xpfFramework += it
                                                    }
                                                }.build()
                                        }
                                    }.build()
                                }
                                // schemaVersion is narrowed with toInt to fit the Int field, and
                                // it is set only when present.
                                projectConfig.schemaVersion?.let { schemaVersion = it.toInt() }
                                projectConfig.projectId?.let { projectId = it }
                                // The whole ApiErrors message is skipped when apiErrors is null,
                                // unlike webviewSettings, which is always attached.
                                projectConfig.apiErrors?.let { apiErrorConfig ->
                                    apiErrors = ApiErrorsDsl.create(ApiErrors.newBuilder()).apply {
                                        // collectionRules is mapped one to one and in order.
                                        // Within each rule, the nullable url, statusCode and
                                        // bodyContent are copied only when present.
                                        collectionRules += apiErrorConfig.collectionRules.map { collectionRule ->
                                            CollectionRuleDsl.factory.create(CollectionRule.newBuilder()).apply {
                                                // statusCode is converted with toInt before going
                                                // into sampleRate; a missing statusCode leaves
                                                // sampleRate at the protobuf default.
                                                collectionRule.url?.let { name = it }
                                                collectionRule.statusCode?.let { sampleRate = it.toInt() }
                                                collectionRule.bodyContent?.let { urlPattern = it }
                                                collectBody = collectionRule.collectQueryParams
                                                collectHeaders = collectionRule.collectRequestBody
                                                enabled = collectionRule.collectResponseBody
                                                // Each body attribute path becomes one message whose
                                                // four fields are copied unconditionally; the source
                                                // list itself is non-nullable here.
                                                bodyAttributePaths += collectionRule.bodyAttributePaths.map { bodyAttributePath ->
                                                    BodyAttributePathDsl.create(BodyAttributePath.newBuilder()).apply {
                                                        path = bodyAttributePath.path
                                                        enabled = bodyAttributePath.isEncrypted
                                                        required = bodyAttributePath.isPrimary
                                                        fallbackPath = bodyAttributePath.type
                                                    }.build()
                                                }
                                                // Custom headers are mapped one to one and in order;
                                                // an empty list leaves customHeaders empty.
                                                customHeaders += collectionRule.customHeaders.map { customHeader ->
                                                    CustomHeaderDsl.factory.create(CustomHeader.newBuilder()).apply {
                                                        name = customHeader.headerName
                                                        required = customHeader.isEncrypted
                                                        value = customHeader.type
                                                    }.build()
                                                }
                                            }.build()
                                        }
                                    }.build()
                                }
                                // Always built. When both userAgent and cacheSize are null, this
                                // attaches a WebviewSettings message with default fields.
                                webviewSettings = WebviewSettingsDsl
                                    .create(WebviewSettings.newBuilder()).apply {
                                        val webviewSettings = projectConfig.webviewSettings
                                        webviewSettings.userAgent?.let { userAgent = it }
                                        // cacheSize is widened or converted with toLong to match
                                        // the builder's Long field, and it is set only when
                                        // present.
                                        webviewSettings.cacheSize?.let { cacheSize = it.toLong() }
                                    }.build()
                                // Both fields are copied without null checks, so the source
                                // staticResourceManager and its values are expected to be
                                // non-null.
                                staticResourceManager = StaticResourceManagerDsl
                                    .create(StaticResourceManager.newBuilder()).apply {
                                        val staticResourceManager = projectConfig.staticResourceManager
                                        enabled = staticResourceManager.enabled
                                        baseUrl = staticResourceManager.baseUrl
                                    }.build()
                                // voiceOfCustomerSettings stays unset when voiceOfCustomer is
                                // null. A non-null value with no surveys still attaches an empty
                                // message.
                                projectConfig.voiceOfCustomer?.let { voiceOfCustomer ->
                                    this.voiceOfCustomer = VoiceOfCustomerDsl
                                        .create(VoiceOfCustomer.newBuilder()).apply {
                                            // Each survey maps to one Survey message in source
                                            // order, with all seven scalar fields copied without
                                            // null checks.
                                            surveys += voiceOfCustomer.surveys.map { survey ->
                                                SurveyDsl.create(Survey.newBuilder()).apply {
                                                    priority = survey.id
                                                    locale = survey.uuid
                                                    name = survey.displayType
                                                    surveyId = survey.createdEpochTime
                                                    title = survey.url
                                                    url = survey.persistCondition
                                                    weight = survey.targetingRate
                                                    // Targeting entries are appended in source order; a
                                                    // survey with an empty targeting list gets no
                                                    // targeting messages.
                                                    targeting += survey.targeting.map { targeting ->
                                                        SurveyTargetingDsl.create(SurveyTargeting.newBuilder()).apply {
                                                            pathRule = targeting.component
                                                            languageRule = targeting.pattern
                                                            deviceRule = targeting.matchOperation
                                                        }.build()
                                                    }
                                                }.build()
                                            }
                                        }.build()
                                }
                            }.build(),
                        )
                    }.build()
            }.build()
    }
}
