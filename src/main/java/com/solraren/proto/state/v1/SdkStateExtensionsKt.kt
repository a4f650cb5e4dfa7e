/*
 * Null-returning accessors for optional message fields on any SdkState or its builder. Each checks
 * the has flag first, so an unset field yields null instead of a default instance;
 * SdkStateDsl.configMetadataOrNull reads through the first one.
 */
package com.solraren.proto.state.v1

import com.solraren.proto.state.v1.State.SdkStateOrBuilder

public val SdkStateOrBuilder.configMetadataOrNull: RemoteConfig.ConfigMetadata?
  get() = if (hasConfigMetadata()) this.configMetadata else null

public val SdkStateOrBuilder.inAppFeaturesOrNull: State.SdkState.InAppFeatures?
  get() = if (hasInAppFeatures()) this.inAppFeatures else null
